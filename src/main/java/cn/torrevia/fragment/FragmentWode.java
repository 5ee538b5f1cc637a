/*
 * Builds the personal-center screen: it inflates the layout, binds its views, and on every resume
 * redraws the header from stored city and user values. When the application reports a logged-in
 * user, it shows four counter labels and posts a count query carrying the session token, then
 * fills the counters from the JSON reply; otherwise it hides them. All taps go through one switch
 * on view id, which sends a logged-out user to the login screen for the gated rows. Views must be
 * bound in onCreateView before onResume reads them.
 */
package cn.torrevia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.torrevia.R;
import cn.torrevia.activity.AboutActivity;
import cn.torrevia.activity.CitySelectActivity;
import cn.torrevia.activity.LoginActivity;
import cn.torrevia.activity.SettingActivity;
import cn.torrevia.activity.WodeHangyeActivity;
import cn.torrevia.activity.WodeJishuActivity;
import cn.torrevia.activity.WodePeijianActivity;
import cn.torrevia.activity.WodePeijianShangActivity;
import cn.torrevia.bean.WodeShoucangshuBean;
import cn.torrevia.common.ActivityManager;
import cn.torrevia.common.MyApplication;
import cn.torrevia.utils.BitmapCache;
import cn.torrevia.utils.DialogUtil;
import cn.torrevia.utils.MyHttpUtil;
import cn.torrevia.utils.SharedPreUtil;
import cn.torrevia.view.CircleNetImageView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * Implements the click listener itself so that one onClick serves every registered view; the
 * fields hold view references that are looked up once per created view.
 */
public class FragmentWode extends BaseFragment implements View.OnClickListener {
    private ImageView imageView;
    private ImageButton back;
    private TextView chengshiTv;
    private CircleNetImageView wodeTouxiangCiv;
    private TextView yonghumingTv;
    private RelativeLayout wodeDaohang01Rl;
    private ImageView wodeDaohang01Iv;
    private TextView wodePeijianTv01;
    private TextView wodeShuliang01Tv;
    private RelativeLayout wodeDaohang02Rl;
    private ImageView wodeDaohang02Iv;
    private TextView wodePeijianTv02;
    private TextView wodeShuliang02Tv;
    private RelativeLayout wodeDaohang03Rl;
    private ImageView wodeDaohang03Iv;
    private TextView wodePeijianTv03;
    private TextView wodeShuliang03Tv;
    private RelativeLayout wodeDaohang04Rl;
    private ImageView wodeDaohang04Iv;
    private TextView wodePeijianTv04;
    private TextView wodeShuliang04Tv;
    private RelativeLayout wodeXitongRl;
    private ImageView wodeXitongIv;
    private RelativeLayout wodeGuanyuRl;
    private ImageView wodeGuanyuiv;
    /**
     * Holds the last parsed count reply; each successful response overwrites it, and it is read
     * only inside the success callback.
     */
    private WodeShoucangshuBean mDataBean;

    private void assignViews(View view) {
        back = (ImageButton) view.findViewById(R.id.back);
        chengshiTv = (TextView) view.findViewById(R.id.chengshi_tv);
        wodeTouxiangCiv = (CircleNetImageView) view.findViewById(R.id.wode_touxiang_civ);
        yonghumingTv = (TextView) view.findViewById(R.id.yonghuming_tv);
        wodeDaohang01Rl = (RelativeLayout) view.findViewById(R.id.wode_daohang01_rl);
        wodeDaohang01Iv = (ImageView) view.findViewById(R.id.wode_daohang01_iv);
        wodePeijianTv01 = (TextView) view.findViewById(R.id.wode_peijian_tv01);
        wodeShuliang01Tv = (TextView) view.findViewById(R.id.wode_shuliang01_tv);
        wodeDaohang02Rl = (RelativeLayout) view.findViewById(R.id.wode_daohang02_rl);
        wodeDaohang02Iv = (ImageView) view.findViewById(R.id.wode_daohang02_iv);
        wodePeijianTv02 = (TextView) view.findViewById(R.id.wode_peijian_tv02);
        wodeShuliang02Tv = (TextView) view.findViewById(R.id.wode_shuliang02_tv);
        wodeDaohang03Rl = (RelativeLayout) view.findViewById(R.id.wode_daohang03_rl);
        wodeDaohang03Iv = (ImageView) view.findViewById(R.id.wode_daohang03_iv);
        wodePeijianTv03 = (TextView) view.findViewById(R.id.wode_peijian_tv03);
        wodeShuliang03Tv = (TextView) view.findViewById(R.id.wode_shuliang03_tv);
        wodeDaohang04Rl = (RelativeLayout) view.findViewById(R.id.wode_daohang04_rl);
        wodeDaohang04Iv = (ImageView) view.findViewById(R.id.wode_daohang04_iv);
        wodePeijianTv04 = (TextView) view.findViewById(R.id.wode_peijian_tv04);
        wodeShuliang04Tv = (TextView) view.findViewById(R.id.wode_shuliang04_tv);
        wodeXitongRl = (RelativeLayout) view.findViewById(R.id.wode_xitong_rl);
        wodeXitongIv = (ImageView) view.findViewById(R.id.wode_xitong_iv);
        imageView = (ImageView) view.findViewById(R.id.imageView);
        wodeGuanyuRl = (RelativeLayout) view.findViewById(R.id.wode_guanyu_rl);
        wodeGuanyuiv = (ImageView) view.findViewById(R.id.wode_guanyuiv);
        // Only these nine views react to taps; the counter TextViews are bound so that onResume
        // and the request callback can update them later.
        chengshiTv.setOnClickListener(this);
        wodeTouxiangCiv.setOnClickListener(this);
        yonghumingTv.setOnClickListener(this);
        wodeDaohang01Rl.setOnClickListener(this);
        wodeDaohang02Rl.setOnClickListener(this);
        wodeDaohang03Rl.setOnClickListener(this);
        wodeDaohang04Rl.setOnClickListener(this);
        wodeXitongRl.setOnClickListener(this);
        wodeGuanyuRl.setOnClickListener(this);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with attachToRoot false, because the fragment manager adds the returned view to
        // the container itself.
        View view = inflater.inflate(R.layout.fragment_wode, container, false);
        // Binding has to happen here, before onResume runs, because onResume uses the bound views
        // without null checks.
        assignViews(view);
        return view;
    }
    @Override
    public View initView() {
        return null;
    }
    @Override
    public void initData() {

    }
    /**
     * Runs each time this fragment comes back to the foreground, so changes made in the login or
     * city selection screens show up here once those screens close.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.e("222", "Wode onResume");

        // The city name is read from the stored city info under the cname key and is shown whether
        // or not the user is logged in.
        chengshiTv.setText(SharedPreUtil.getValue(getActivity(), SharedPreUtil.CITYINFO, "cname"));
        if (MyApplication.getInstance(getActivity()).isLogin()) {
            // Both fallback images are set before any URL, so a failed or pending load shows the
            // default icon.
            wodeTouxiangCiv.setErrorImageResId(R.drawable.user_icon);
            wodeTouxiangCiv.setDefaultImageResId(R.drawable.user_icon);
            // The avatar URL is loaded only when it is non-empty and contains http; any other
            // stored value leaves the default icon in place. The value is read from storage three
            // times: twice for the checks and once for the load.
            if (!TextUtils.isEmpty(SharedPreUtil.getValue(getActivity(), SharedPreUtil.USERINFO,
                    "headurl")) && SharedPreUtil.getValue(getActivity(), SharedPreUtil.USERINFO,
                    "headurl").contains("http")) {
                wodeTouxiangCiv.setImageUrl(SharedPreUtil.getValue(getActivity(), SharedPreUtil.USERINFO,
                        "headurl"), BitmapCache.getImageloader(getActivity()));
            }
            yonghumingTv.setText(SharedPreUtil.getValue(getActivity(), SharedPreUtil.USERINFO, "name"));
            // The counters become visible before the request finishes, so they keep showing their
            // previous text until the reply fills them.
            wodeShuliang01Tv.setVisibility(View.VISIBLE);
            wodeShuliang02Tv.setVisibility(View.VISIBLE);
            wodeShuliang03Tv.setVisibility(View.VISIBLE);
            wodeShuliang04Tv.setVisibility(View.VISIBLE);
            // A new count request is posted on every resume while the user is logged in.
            getCollCount();
        } else {
            // The logged-out branch sets only the default image, with no URL, and hides all four
            // counters.
            wodeTouxiangCiv.setDefaultImageResId(R.drawable.user_icon);
            yonghumingTv.setText("未登录");
            wodeShuliang01Tv.setVisibility(View.GONE);
            wodeShuliang02Tv.setVisibility(View.GONE);
            wodeShuliang03Tv.setVisibility(View.GONE);
            wodeShuliang04Tv.setVisibility(View.GONE);
        }
    }

    /**
     * 请求收藏数目
     */
    private void getCollCount() {
        // Posts form fields that name the query and carry the session token; the server address is
        // fixed in code.
        RequestParams requestParams = new RequestParams();
        requestParams.put("fn", "queryCollCount");
        requestParams.put("token", MyApplication.getInstance(getActivity()).getToken());
        MyHttpUtil.getInstance().getClient().post("http://app1.api.example:8082/EntInterface/servletLogin", requestParams, new
                AsyncHttpResponseHandler() {
                    // Shows a progress dialog as the request starts; each of the two callbacks
                    // below dismisses it first, before handling the reply.
                    @Override
                    public void onStart() {
                        super.onStart();
                        DialogUtil.showProgressDialog(getActivity(), "请稍等...", true);
                    }
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        DialogUtil.dismissProgressDialog();
                        try {
                            // The body is decoded as GBK before JSON parsing; a null body throws
                            // here and ends in the catch below.
                            String result = new String(responseBody, "GBK");
                            Log.e("result", result);
                            if (TextUtils.isEmpty(result))
                                DialogUtil.showToast(getActivity(), "服务器正忙，请重试");
                            else {
                                Gson gson = new Gson();
                                mDataBean = gson.fromJson(result, WodeShoucangshuBean.class);
                                // Code 0 means success, and PjNum, PjsNum, NewNum and CommNum fill
                                // counter rows one to four in that order.
                                if (mDataBean.getCode() == 0) {
                                    wodeShuliang01Tv.setText(mDataBean.getResult().getPjNum());
                                    wodeShuliang02Tv.setText(mDataBean.getResult().getPjsNum());
                                    wodeShuliang03Tv.setText(mDataBean.getResult().getNewNum());
                                    wodeShuliang04Tv.setText(mDataBean.getResult().getCommNum());
                                } else {
                                    // Any other code shows the server message; the empty-string
                                    // prefix turns a null message into the text null rather than
                                    // throwing.
                                    DialogUtil.showToast(getActivity(), "" + mDataBean.getMsg());
                                }
                            }
                        } catch (Exception e) {
                            // Malformed JSON, a missing result object or a decoding failure all
                            // end here and show the same busy toast as an empty reply.
                            DialogUtil.showToast(getActivity(), "服务器正忙，请重试");
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable
                            error) {
                        // Network and HTTP errors get the same toast as a bad reply; the status
                        // code and the error are not used.
                        DialogUtil.dismissProgressDialog();
                        DialogUtil.showToast(getActivity(), "服务器正忙，请重试");
                    }
                });
    }
    /**
     * Dispatches taps by view id. Settings and the four counter rows open their screen when logged
     * in, and otherwise start login with request code 10001; city selection and about open
     * regardless of login state.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wode_xitong_rl:
                if (MyApplication.getInstance(getActivity()).isLogin()) {
                    ActivityManager.getInstance().startNextActivity(getActivity(), SettingActivity.class);
                } else {
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), 10001);
                }
                break;
            // When logged out, the avatar opens login with a plain start rather than for a result;
            // when logged in, it opens settings.
            case R.id.wode_touxiang_civ: // 登录的逻辑
                if (!MyApplication.getInstance(getActivity()).isLogin()) {
                    ActivityManager.getInstance().startNextActivity(getActivity(), LoginActivity.class);
                } else {
                    ActivityManager.getInstance().startNextActivity(getActivity(), SettingActivity.class);
                }
                break;
            // City selection has no login check, which matches onResume showing the stored city in
            // both states.
            case R.id.chengshi_tv: // 进入城市选择界面
                ActivityManager.getInstance().startNextActivity(getActivity(), CitySelectActivity.class);
                break;
            case R.id.wode_daohang01_rl: // 我的配件
                if (MyApplication.getInstance(getActivity()).isLogin()) {
                    ActivityManager.getInstance().startNextActivity(getActivity(), WodePeijianActivity.class);
                } else {
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), 10001);
                }
                break;
            case R.id.wode_daohang02_rl:// 我的配件商
                if (MyApplication.getInstance(getActivity()).isLogin()) {
                    ActivityManager.getInstance().startNextActivity(getActivity(), WodePeijianShangActivity.class);
                } else {
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), 10001);
                }
                break;
            case R.id.wode_daohang03_rl:// 我的行业
                if (MyApplication.getInstance(getActivity()).isLogin()) {
                    ActivityManager.getInstance().startNextActivity(getActivity(), WodeHangyeActivity.class);
                } else {
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), 10001);
                }
                break;
            case R.id.wode_daohang04_rl:// 我的技术
                if (MyApplication.getInstance(getActivity()).isLogin()) {
                    ActivityManager.getInstance().startNextActivity(getActivity(), WodeJishuActivity.class);
                } else {
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), 10001);
                }
                break;
            // The about screen opens without any login check.
            case R.id.wode_guanyu_rl:
                ActivityManager.getInstance().startNextActivity(getActivity(), AboutActivity.class);
                break;
        }
    }
}
