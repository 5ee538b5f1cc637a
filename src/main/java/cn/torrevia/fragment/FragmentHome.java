/*
 * Shows the home screen: onCreateView binds the views, builds the slideshow and wires the news
 * ticker, and initData starts refreshHomedata, which posts a firstPageInfo request with the city
 * id and login token. A response with code 0 is parsed into mDataBean, and loadSuccess then fills
 * the slideshow, the four icons, the ticker, the header image and the recommendation grid from it.
 * loadSuccess uses views assigned in onCreateView, so the request has to finish after the view
 * exists. Taps on the four navigation tiles and the "more" text start other activities through
 * ActivityManager.
 */
package cn.torrevia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.torrevia.R;
import cn.torrevia.activity.MZshenqingActivity;
import cn.torrevia.activity.PeijianMallActivity;
import cn.torrevia.activity.PeixunxinxiActivity;
import cn.torrevia.activity.QiyeshenbanActivity;
import cn.torrevia.activity.ShowWebActivity;
import cn.torrevia.activity.ToutiaoActivity;
import cn.torrevia.adapter.MTuijianAdapter;
import cn.torrevia.adapter.OnAdapterClickListener;
import cn.torrevia.bean.HomeBean;
import cn.torrevia.common.ActivityManager;
import cn.torrevia.common.MyApplication;
import cn.torrevia.utils.BitmapCache;
import cn.torrevia.utils.DialogUtil;
import cn.torrevia.utils.MyHttpUtil;
import cn.torrevia.utils.SharedPreUtil;
import cn.torrevia.view.MyGridView;
import cn.torrevia.view.ScrollTopView;
import cn.torrevia.view.SlideShowView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class FragmentHome extends BaseFragment implements View.OnClickListener {

    private SlideShowView mSlideShowView;
    private RelativeLayout mRelativeLayout;
    private ImageView fhToutiaoIv, fhToutiao1Iv;

    private TextView fhGengduoTv;

    private ImageView fhToutiao2Iv;

    private TextView toutiaoneirongTv;

    private ScrollTopView mytaobao;

    private RelativeLayout homeDaohang1Rl;

    private RelativeLayout homeDaohang2Rl;

    private RelativeLayout homeDaohang3Rl;

    private RelativeLayout homeDaohang4Rl;

    private MyGridView homeMtuijianGv;

    private NetworkImageView homehead_niv;
    private MTuijianAdapter mTuijianAdapter;
    private NetworkImageView mainheadIv;
    private NetworkImageView mainheadIv1;

    private NetworkImageView mainheadIv2;

    private NetworkImageView mainheadIv3;
    /**
     * Filled by assignViews; slot i pairs with defaultimages[i] and with the i-th icon of the
     * response.
     */
    private NetworkImageView[] mainimageviews = new NetworkImageView[4];
    // 图标默认id数组
    private int[] defaultimages = new int[] {R.drawable.home_icon_01,R.drawable.home_icon_02,
                                             R.drawable.home_icon_03,R.drawable.home_icon_04};

    private HomeBean mDataBean;
    /**
     * One-entry fallback list given to the slideshow when it is created, and again when a response
     * carries no ads.
     */
    private String[] imageUrls = new String[] {""};

    /**
     * 设置控件
     */
    private void assignViews(View mview) {
        fhToutiaoIv = (ImageView) mview.findViewById(R.id.fh_toutiao_iv);
        fhToutiao1Iv = (ImageView) mview.findViewById(R.id.fh_toutiao1_iv);
        fhGengduoTv = (TextView) mview.findViewById(R.id.fh_gengduo_tv);
        fhToutiao2Iv = (ImageView) mview.findViewById(R.id.fh_toutiao2_iv);
        toutiaoneirongTv = (TextView) mview.findViewById(R.id.toutiaoneirong_tv);

        mytaobao = (ScrollTopView) mview.findViewById(R.id.mytaobao);

        homeDaohang1Rl = (RelativeLayout) mview.findViewById(R.id.home_daohang1_rl);
        homeDaohang2Rl = (RelativeLayout) mview.findViewById(R.id.home_daohang2_rl);
        homeDaohang3Rl = (RelativeLayout) mview.findViewById(R.id.home_daohang3_rl);
        homeDaohang4Rl = (RelativeLayout) mview.findViewById(R.id.home_daohang4_rl);


        homeMtuijianGv = (MyGridView) mview.findViewById(R.id.home_Mtuijian_gv);
        homehead_niv = (NetworkImageView) mview.findViewById(R.id.homehead_niv);


        mainimageviews[0] = (NetworkImageView) mview.findViewById(R.id.mainheadIv);
        mainimageviews[1] = (NetworkImageView) mview.findViewById(R.id.mainheadIv1);
        mainimageviews[2] = (NetworkImageView) mview.findViewById(R.id.mainheadIv2);
        mainimageviews[3] = (NetworkImageView) mview.findViewById(R.id.mainheadIv3);

        // The fragment handles these taps itself in onClick, choosing the target by view id.
        homeDaohang1Rl.setOnClickListener(this);
        homeDaohang2Rl.setOnClickListener(this);
        homeDaohang3Rl.setOnClickListener(this);
        homeDaohang4Rl.setOnClickListener(this);

        fhGengduoTv.setOnClickListener(this);

        // Each icon shows its local drawable while loading and when loading fails, so the row is
        // filled before any response arrives.
        for (int i = 0; i < mainimageviews.length; i++) {
            mainimageviews[i].setDefaultImageResId(defaultimages[i]);
            mainimageviews[i].setErrorImageResId(defaultimages[i]);
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mview = inflater.inflate(R.layout.fragment_home, container, false);
        Log.e("222", "Home onCreateView");
        assignViews(mview);
        mRelativeLayout = (RelativeLayout) mview.findViewById(R.id.rel_viewpager);
        // The slideshow is built inside rel_viewpager and starts with the fallback list and no
        // link targets.
        mSlideShowView = new SlideShowView(mRelativeLayout, getActivity());
        mSlideShowView.init(imageUrls, null);


        fhGengduoTv.setFocusable(true);
        fhGengduoTv.setFocusableInTouchMode(true);
        fhGengduoTv.requestFocus();

        mytaobao.setClickListener(new OnAdapterClickListener<HomeBean.ResultEntity.NewsEntity>() {

            @Override
            public void onAdapterClick(View v, HomeBean.ResultEntity.NewsEntity t) {
                // Opens the web page only for a non-null item whose URL contains "http"; the
                // item's nid and url go along as extras with those keys.
                if (t != null && !TextUtils.isEmpty(t.getUrl()) && t.getUrl().contains("http")) {
                    Intent it = new Intent();
                    it.putExtra("nid", t.getNid());
                    it.putExtra("url", t.getUrl());
                    ActivityManager.getInstance().startNextActivityWithParam(it, getActivity(), ShowWebActivity.class);

                }

            }
        });


        return mview;
    }


    @Override
    public View initView() {

        // Returns null because the layout is inflated in onCreateView instead.
        return null;
    }

    @Override
    public void initData() {
        // Loading the home data is started here rather than in onCreateView.
        refreshHomedata();
    }


    @Override
    public void onClick(View v) {
        // 头条更多
        switch (v.getId()) {
            case R.id.fh_gengduo_tv:
                ActivityManager.getInstance().startNextActivity(getActivity(), ToutiaoActivity.class);
                break;
            case R.id.home_daohang1_rl:
                ActivityManager.getInstance().startNextActivity(getActivity(), MZshenqingActivity.class);
                break;
            // 配件商城
            case R.id.home_daohang2_rl:
                ActivityManager.getInstance().startNextActivity(getActivity(), PeijianMallActivity.class);
                break;
            case R.id.home_daohang3_rl:
                ActivityManager.getInstance().startNextActivity(getActivity(), PeixunxinxiActivity.class);
                break;
            case R.id.home_daohang4_rl:
                ActivityManager.getInstance().startNextActivity(getActivity(), QiyeshenbanActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("222", "Home onResume");
    }

    /**
     * ******************************************* 【 网 络 请 求 】
     * *******************************
     */

    private void refreshHomedata() {
        String cityid = SharedPreUtil.getValue(getActivity(), SharedPreUtil.CITYINFO, "cid");
        // With no stored cid, city 320100 is requested instead.
        if (cityid.isEmpty()) {
            cityid = "320100";
        }
        RequestParams params = new RequestParams();
        params.put("fn", "firstPageInfo");
        params.put("cityid", cityid);
        params.put("token", MyApplication.getInstance(getActivity()).getToken());
        MyHttpUtil.getInstance().getClient().post("http://api.example:8082/EntInterface/servletLogin", params, new AsyncHttpResponseHandler() {

            /**
             * 请求开始
             */
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The body is decoded as GBK for logging and parsing; an empty body shows the
                    // busy toast instead of being parsed.
                    String result = new String(responseBody, "GBK");
                    Log.e("result", "result:" + result);
                    if (TextUtils.isEmpty(new String(responseBody))) {
                        DialogUtil.showToast(getActivity(), "服务器正忙，请重试");
                    } else {
                        Gson gson = new Gson();
                        mDataBean = gson.fromJson(result, HomeBean.class);
                        // Only code 0 fills the screen; any other code shows the server's msg. A
                        // parse error or a null bean drops into the catch below and shows the busy
                        // toast.
                        if (mDataBean.getCode() == 0) {// 0 正常请求
                            loadSuccess();
                        } else {
                            DialogUtil.showToast(getActivity(), "" + mDataBean.getMsg());
                        }

                    }

                } catch (Exception e) {
                    DialogUtil.showToast(getActivity(), "服务器正忙，请重试");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Network or HTTP failures show the same busy toast as an empty body.
                DialogUtil.showToast(getActivity(), "服务器正忙，请重试");
            }
        });

    }

    /**
     * Each section runs in its own try block, so an exception in one, such as a null result,
     * leaves the sections after it to still run.
     */
    private void loadSuccess() {
        try {
            if (mDataBean.getResult() != null && mDataBean.getResult().getAds() != null
                        && mDataBean.getResult().getAds().size() > 0) {
                // Builds two parallel arrays from the ads, image and link at the same index; for
                // example, three ads give two arrays of length 3, where imageForUrls[1] is the
                // link of the ad whose picture is imageUrls[1].
                String[] imageUrls = new String[mDataBean.getResult().getAds().size()];
                String[] imageForUrls = new String[mDataBean.getResult().getAds().size()];
                for (int i = 0; i < mDataBean.getResult().getAds().size(); i++) {
                    imageUrls[i] = mDataBean.getResult().getAds().get(i).getImage();
                    imageForUrls[i] = mDataBean.getResult().getAds().get(i).getUrl();
                }
                mSlideShowView.setNewDate(imageUrls, imageForUrls);
            } else {
                // Here imageUrls is the fallback field, because the local array of the same name
                // exists only in the branch above.
                mSlideShowView.setNewDate(imageUrls, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            if (mDataBean != null && mDataBean.getResult() != null && mDataBean.getResult().getIcons() != null && mDataBean.getResult().getIcons().size() > 0) {
                // The loop runs once per returned icon and uses i to index the four views and
                // defaults as well, so a fifth icon throws, and the catch below ends the loop with
                // the first four already set.
                for (int i = 0; i < mDataBean.getResult().getIcons().size(); i++) {
                    mainimageviews[i].setDefaultImageResId(defaultimages[i]);
                    mainimageviews[i].setErrorImageResId(defaultimages[i]);
                    // Only URLs containing "http:" are loaded; any other icon keeps its default
                    // drawable.
                    if (!TextUtils.isEmpty(mDataBean.getResult().getIcons().get(i).getImageurl()) && mDataBean.getResult().getIcons().get(i).getImageurl().contains("http:")) {
                        mainimageviews[i].setImageUrl(mDataBean.getResult().getIcons().get(i).getImageurl(), BitmapCache.getImageloader(getActivity()));
                    }

                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // 头条
            mytaobao.setData(mDataBean.getResult().getNews());
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // 猜你喜欢
            homehead_niv.setDefaultImageResId(R.drawable.homehead);
            homehead_niv.setErrorImageResId(R.drawable.homehead);

            if (!TextUtils.isEmpty(mDataBean.getResult().getMtjImg()) && mDataBean.getResult().getMtjImg().contains("http:")) {
                homehead_niv.setImageUrl(mDataBean.getResult().getMtjImg(), BitmapCache.getImageloader(getActivity()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // 猜你喜欢
            if (mDataBean != null && mDataBean.getResult() != null && mDataBean.getResult().getPjs() != null) {
                // A new adapter is built on each successful load, replacing the grid's earlier
                // contents with the returned pjs list.
                mTuijianAdapter = new MTuijianAdapter(getActivity(), mDataBean.getResult().getPjs());
                homeMtuijianGv.setAdapter(mTuijianAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
