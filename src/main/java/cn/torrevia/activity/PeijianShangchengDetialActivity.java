/*
 * Parts detail screen for one item identified by the "pjid" intent extra. onCreate builds a header
 * view (image carousel, title, brand, model, price) above a list of introduction images, then
 * getData posts a queryPjApplyInfo request. A successful reply is decoded as GBK text, parsed with
 * Gson into mDataBean and applied to the views by loadSuccess. mDataBean is null until that reply
 * arrives, so the phone and favorite handlers check it first, and the carousel is only shown after
 * a reply with images. The favorite button posts submitCollect or cancelCollect depending on the
 * cached issc flag, then updates that flag and its icon locally on success.
 */
package cn.torrevia.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.torrevia.R;
import cn.torrevia.bean.CommonBean;
import cn.torrevia.bean.PeijianShangchengDetialBean;
import cn.torrevia.common.ActivityManager;
import cn.torrevia.common.MyApplication;
import cn.torrevia.exmpleui.BaseActivity;
import cn.torrevia.library.StatusBarUtil;
import cn.torrevia.utils.BitmapCache;
import cn.torrevia.utils.DialogUtil;
import cn.torrevia.utils.MyHttpUtil;
import cn.torrevia.view.CustomListView;
import cn.torrevia.view.TupianLunboShowView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;

import org.apache.http.Header;

/**
 * 配件商店-配件详情
 */
public class PeijianShangchengDetialActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton back;
    private CustomListView mListView;
    private TextView maintenancesearchEt, shoucangTv;
    private RelativeLayout baomingdianhuaRl;

    private int page = 1;
    private boolean isLoadMore = false;

    /**
     * Read from the intent in assignViews. getData and both favorite requests send it, so it must
     * be set before getData runs in onCreate.
     */
    private String pjid = ""; // 配件商城id

    private View headView;
    private RelativeLayout mRelativeLayout;
    private TupianLunboShowView mSlideShowView;
    /**
     * Used only to initialise the carousel in onCreate. loadSuccess builds its own local array of
     * the same name from the response.
     */
    private String[] imageUrls = new String[]{""}; // 轮播图url
    private TextView itemBiaotiTv, itemPinpaiTv, itemChexingTv, itemJiageTv;
    private TupianAdapter adapter;

    /**
     * Introduction image URLs, split from the comma-separated pjjj field. It stays null until
     * loadSuccess, which keeps the image list empty.
     */
    private String[] jianjietupian;
    /**
     * Parsed detail reply, shared by loadSuccess, the click handlers and the collect callbacks. It
     * is null until the first reply is parsed.
     */
    private PeijianShangchengDetialBean mDataBean;
    /**
     * Copy of the "issp" extra. A value of 1 hides the brand and model rows; any other value,
     * including the default 0, shows them.
     */
    private int isShipin = 0;

    /**
     * Header views are looked up on headView rather than the activity, because the header is not
     * yet attached to the list when this runs.
     */
    private void assignViews(View headView) {
        back = (ImageButton) findViewById(R.id.back);
        maintenancesearchEt = (TextView) findViewById(R.id.maintenancesearchEt);
        shoucangTv = (TextView) findViewById(R.id.shoucang_tv);
        mListView = (CustomListView) findViewById(R.id.mListView);
        baomingdianhuaRl = (RelativeLayout) findViewById(R.id.baomingdianhua_rl);

        itemBiaotiTv = (TextView) headView.findViewById(R.id.item_biaoti_Tv);
        itemPinpaiTv = (TextView) headView.findViewById(R.id.item_pinpai_tv);
        itemChexingTv = (TextView) headView.findViewById(R.id.item_chexing_tv);
        itemJiageTv = (TextView) headView.findViewById(R.id.item_jiage_tv);

        shoucangTv.setOnClickListener(this);

        pjid = getIntent().getStringExtra("pjid");

        baomingdianhuaRl.setOnClickListener(this);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityManager.getInstance().removeActivity(PeijianShangchengDetialActivity.this);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_peijian_shangcheng_detial);
        ActivityManager.getInstance().addActivity(this);

        // Inflated without a parent so it can be added as a list header. The carousel container
        // inside it stays hidden until loadSuccess finds images.
        headView = LayoutInflater.from(this).inflate(R.layout.head_peijianxiangqing, null);
        assignViews(headView);

        mRelativeLayout = (RelativeLayout) headView.findViewById(R.id.rel_viewpager);
        mSlideShowView = new TupianLunboShowView(mRelativeLayout, this);
        mSlideShowView.init(imageUrls, null);
        mRelativeLayout.setVisibility(View.GONE);

        adapter = new TupianAdapter();
        // The header is added before setAdapter, so the detail fields scroll together with the
        // image list as its first row.
        mListView.addHeaderView(headView);
        mListView.setAdapter(adapter);

        isShipin = getIntent().getIntExtra("issp", 0);
        // issp 为 1 时隐藏品牌和车型
        if (isShipin == 1) {
            itemPinpaiTv.setVisibility(View.GONE);
            itemChexingTv.setVisibility(View.GONE);
        } else {
            itemPinpaiTv.setVisibility(View.VISIBLE);
            itemChexingTv.setVisibility(View.VISIBLE);
        }

        // The request starts only after pjid has been read and all views bound, because the
        // response handler writes straight into them.
        getData();
        // 轮播图点击事件
        mSlideShowView.setOnClickLinstener(new TupianLunboShowView.OnMyClickLinstener() {
            @Override
            public void setClick(int position) {
                // Any slide opens the full photo list from the reply; the tapped position is not
                // passed on.
                Intent it = new Intent();
                it.putExtra("list", (Serializable) mDataBean.getResult().getXqlbtp());
                ActivityManager.getInstance().startNextActivityWithParam(it, PeijianShangchengDetialActivity.this, ShowAllPhohosActivity.class);
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                ActivityManager.getInstance().removeActivity(this);
                break;
            case R.id.baomingdianhua_rl:
                // The phone chooser opens only once a reply with a non-empty teleno has been
                // parsed.
                if (mDataBean != null && mDataBean.getResult() != null && !TextUtils.isEmpty(mDataBean.getResult().getTeleno())) {
                    ShowChoise();
                }
                break;
            case R.id.shoucang_tv: // 点击收藏或者取消收藏
                // If not logged in, LoginActivity is opened with request code 10001 instead of
                // toggling. If logged in, issc "1" means the part is already a favorite, so
                // removal asks for confirmation while adding is sent at once.
                if (MyApplication.getInstance(PeijianShangchengDetialActivity.this).isLogin()) {
                    if (mDataBean == null || mDataBean.getResult() == null) {
                        break;
                    }
                    if (mDataBean.getResult().getIssc().equals("1")) {
                        DialogUtil.showDialog(PeijianShangchengDetialActivity.this, "确定取消收藏？", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                cancelCollect();
                            }
                        });
                    } else {
                        submitCollect();
                    }
                } else {
                    startActivityForResult(new Intent(this, LoginActivity.class), 10001);
                }
                break;
        }
    }

    /**
     * 显示选择的客服电话
     */
    private void ShowChoise() {
        AlertDialog.Builder builder = new AlertDialog.Builder(PeijianShangchengDetialActivity.this);
        builder.setTitle("客服电话");
        // Splitting on commas gives one dialog entry per number. For example, "a,b" yields two
        // items, and the tapped index picks the number to dial.
        final String[] phones = mDataBean.getResult().getTeleno().split(",");
        builder.setItems(phones, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                // ACTION_CALL places the call directly without the dialer's confirmation step,
                // which on Android needs the CALL_PHONE permission.
                intent.setAction(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + phones[which]));
                startActivity(intent);
            }
        });
        builder.show();
    }

    /**
     * 获取网络数据，配件详情
     */
    private void getData() {
        // The same endpoint serves the detail, collect and cancel requests; only the fn value
        // tells them apart.
        RequestParams params = new RequestParams();
        params.put("fn", "queryPjApplyInfo");
        params.put("pjid", pjid); // 配件商城id
        params.put("token", MyApplication.getInstance(this).getToken());
        MyHttpUtil.getInstance().getClient().post("http://api.example:8082/EntInterface/servletLogin", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The progress dialog opened here is dismissed first thing in both onSuccess and
                // onFailure, so it closes whatever the outcome.
                DialogUtil.showProgressDialog(PeijianShangchengDetialActivity.this, "请稍等...", true);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                DialogUtil.dismissProgressDialog();
                // Any exception in this block, whether from decoding, JSON parsing or inside
                // loadSuccess, ends in the same busy toast.
                try {
                    // The body is decoded as GBK. An empty body shows the busy toast and leaves
                    // the page as it was.
                    String result = new String(bytes, "GBK");
                    Log.e("result", result);
                    if (TextUtils.isEmpty(result)) {
                        DialogUtil.showToast(PeijianShangchengDetialActivity.this, "服务器正忙，请重试");
                        return;
                    } else {
                        Gson gson = new Gson();
                        // mDataBean is replaced before the code check, so a reply with a non-zero
                        // code is still stored. Only code 0 refreshes the page; otherwise the
                        // server msg is shown, and a null msg appears as the text null through the
                        // + "" concatenation.
                        mDataBean = gson.fromJson(result, PeijianShangchengDetialBean.class);
                        if (mDataBean.getCode() == 0) {
                            loadSuccess();
                        } else {
                            DialogUtil.showToast(PeijianShangchengDetialActivity.this, mDataBean.getMsg() + "");
                        }
                    }
                } catch (Exception e) {
                    DialogUtil.showToast(PeijianShangchengDetialActivity.this, "服务器正忙，请重试");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                DialogUtil.dismissProgressDialog();
                DialogUtil.showToast(PeijianShangchengDetialActivity.this, "服务器正忙，请重试");
            }
        });
    }

    /**
     * 获取网络数据成功，刷新页面显示
     */
    private void loadSuccess() {

        // The favorite icon is set only for a logged-in user; otherwise it keeps the layout's
        // default.
        if (MyApplication.getInstance(PeijianShangchengDetialActivity.this).isLogin()) {
            // 收藏状态
            if (mDataBean.getResult().getIssc().equals("1")) {
                shoucangTv.setBackgroundResource(R.drawable.shoucangicon02);
            } else {
                shoucangTv.setBackgroundResource(R.drawable.shoucangicon01);
            }
        }
        // 轮播图
        if (mDataBean.getResult() != null && mDataBean.getResult().getXqlbtp() != null && mDataBean.getResult().getXqlbtp().size() > 0) {
            mRelativeLayout.setVisibility(View.VISIBLE);
            String[] imageUrls = new String[mDataBean.getResult().getXqlbtp().size()];
            for (int i = 0; i < mDataBean.getResult().getXqlbtp().size(); i++) {
                imageUrls[i] = mDataBean.getResult().getXqlbtp().get(i).getImage();
            }
            mSlideShowView.setNewDate(imageUrls, null);
        } else {
            mRelativeLayout.setVisibility(View.GONE);
        }

        itemBiaotiTv.setText(mDataBean.getResult().getPjmc());
        itemPinpaiTv.setText("品牌：" + mDataBean.getResult().getPp());
        itemChexingTv.setText("车型：" + mDataBean.getResult().getSycx());
        // Concatenating with "" turns the price into text whatever its type.
        itemJiageTv.setText("" + mDataBean.getResult().getCsjg());

        // pjjj is split on commas, so "u1,u2" gives two image rows. notifyDataSetChanged then
        // makes getCount report the new length.
        jianjietupian = mDataBean.getResult().getPjjj().split(",");

        adapter.notifyDataSetChanged();

    }

    /**
     * 收藏网络请求
     */
    private void submitCollect() {
        RequestParams params = new RequestParams();
        params.put("fn", "submitCollect");
        // pkid carries the same parts id as pjid, and type "1" is sent for both the collect and
        // cancel requests.
        params.put("pkid", pjid);
        params.put("type", "1");
        params.put("token", MyApplication.getInstance(this).getToken());
        MyHttpUtil.getInstance().getClient().post("http://api.example:8082/EntInterface/servletLogin", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                DialogUtil.showProgressDialog(PeijianShangchengDetialActivity.this, "请稍等...", true);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                DialogUtil.dismissProgressDialog();
                try {
                    String result = new String(bytes, "GBK");
                    Log.e("result", result);
                    if (TextUtils.isEmpty(result)) {
                        DialogUtil.showToast(PeijianShangchengDetialActivity.this, "服务器正忙，请重试");
                        return;
                    } else {
                        Gson gson = new Gson();
                        CommonBean mBean = gson.fromJson(result, CommonBean.class);
                        if (mBean.getCode() == 0) {
                            // On success only the cached flag and the icon change, with no reload.
                            // Setting issc to "1" sends the next tap down the cancel path.
                            mDataBean.getResult().setIssc("1");
                            shoucangTv.setBackgroundResource(R.drawable.shoucangicon02);

                            DialogUtil.showToast(PeijianShangchengDetialActivity.this, mBean.getMsg() + "");
                        } else {
                            DialogUtil.showToast(PeijianShangchengDetialActivity.this, mBean.getMsg() + "");
                        }
                    }
                } catch (Exception e) {
                    DialogUtil.showToast(PeijianShangchengDetialActivity.this, "服务器正忙，请重试");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                DialogUtil.dismissProgressDialog();
                DialogUtil.showToast(PeijianShangchengDetialActivity.this, "服务器正忙，请重试");
            }
        });
    }

    /**
     * 取消收藏网络请求
     */
    private void cancelCollect() {
        RequestParams params = new RequestParams();
        params.put("fn", "cancelCollect");
        params.put("pkid", pjid);
        params.put("type", "1");
        params.put("token", MyApplication.getInstance(this).getToken());
        MyHttpUtil.getInstance().getClient().post("http://api.example:8082/EntInterface/servletLogin", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                DialogUtil.showProgressDialog(PeijianShangchengDetialActivity.this, "请稍等...", true);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                DialogUtil.dismissProgressDialog();
                try {
                    String result = new String(bytes, "GBK");
                    Log.e("result", result);
                    if (TextUtils.isEmpty(result)) {
                        DialogUtil.showToast(PeijianShangchengDetialActivity.this, "服务器正忙，请重试");
                        return;
                    } else {
                        Gson gson = new Gson();
                        CommonBean mBean = gson.fromJson(result, CommonBean.class);
                        if (mBean.getCode() == 0) {
                            // Mirrors submitCollect: issc "0" makes the next tap add the favorite
                            // again.
                            mDataBean.getResult().setIssc("0");
                            shoucangTv.setBackgroundResource(R.drawable.shoucangicon01);
                            DialogUtil.showToast(PeijianShangchengDetialActivity.this, mBean.getMsg() + "");
                        } else {
                            DialogUtil.showToast(PeijianShangchengDetialActivity.this, mBean.getMsg() + "");
                        }
                    }
                } catch (Exception e) {
                    DialogUtil.showToast(PeijianShangchengDetialActivity.this, "服务器正忙，请重试");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                DialogUtil.dismissProgressDialog();
                DialogUtil.showToast(PeijianShangchengDetialActivity.this, "服务器正忙，请重试");
            }
        });
    }


    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimaryDark), 0);
    }

    /**
     * 简介图片适配器
     */
    private class TupianAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Zero rows until loadSuccess fills jianjietupian.
            return jianjietupian != null && jianjietupian.length > 0 ? jianjietupian.length : 0;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            TViewHolder viewHolder;
            // Recycled rows reuse their TViewHolder from the view tag, so findViewById runs only
            // when a row is first inflated.
            if (view == null) {
                view = LayoutInflater.from(PeijianShangchengDetialActivity.this).inflate(R.layout.item_peijian_xiangqing_tupian, null);
                viewHolder = new TViewHolder();

                viewHolder.item_tupian_niv = (NetworkImageView) view.findViewById(R.id.item_tupian_niv);

                view.setTag(viewHolder);
            } else {
                viewHolder = (TViewHolder) view.getTag();
            }

            // Only entries containing "http" are loaded through the shared image loader from
            // BitmapCache. Any other entry, such as an empty piece between two commas, is given an
            // empty URL instead of its own text.
            if (!TextUtils.isEmpty(jianjietupian[position]) && jianjietupian[position].contains("http")) {
                viewHolder.item_tupian_niv.setImageUrl(jianjietupian[position], BitmapCache.getImageloader(PeijianShangchengDetialActivity.this));
            } else {
                viewHolder.item_tupian_niv.setImageUrl("", BitmapCache.getImageloader(PeijianShangchengDetialActivity.this));
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            return view;
        }
    }

    /**
     * Holds a row's NetworkImageView so a recycled row can be rebound without another lookup.
     */
    class TViewHolder {
        NetworkImageView item_tupian_niv;
    }

}
