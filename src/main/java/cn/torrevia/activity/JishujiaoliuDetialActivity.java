/*
 * Shows one technical-exchange post with its paged list of answers. onCreate inflates a header
 * view for the post, wires it and the activity's own buttons in assignViews, and attaches the
 * header and MyAdapter to a CustomListView with pull-to-refresh and auto load-more. Every load
 * goes through getData, which posts the page number and the post id from the launching intent. Its
 * callback either replaces mDataBean or appends answers to it, rebuilds the header in initView and
 * refreshes the adapter. The caller sets page and isLoadMore before getData, and the callback
 * reads and then resets them, so the two must always change together.
 */
package cn.torrevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.torrevia.R;
import cn.torrevia.bean.JishuJiaoliuBean;
import cn.torrevia.bean.JishujiaoliuDetialBean;
import cn.torrevia.common.ActivityManager;
import cn.torrevia.common.Common;
import cn.torrevia.common.MyApplication;
import cn.torrevia.exmpleui.BaseActivity;
import cn.torrevia.library.StatusBarUtil;
import cn.torrevia.utils.BitmapCache;
import cn.torrevia.utils.DialogUtil;
import cn.torrevia.utils.MyHttpUtil;
import cn.torrevia.view.CustomListView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * 技术交流详情
 */
public class JishujiaoliuDetialActivity extends BaseActivity implements View.OnClickListener {
    private CustomListView mListView;
    private MyAdapter myAdapter;
    private TextView huifuTv;
    private ImageButton back;
    private NetworkImageView touxiangNiv;
    private TextView zhuangtaiTv;
    private TextView nameTv;
    private TextView zuozheTv;
    private TextView shijianTv;
    private TextView itemHuifushuTv;
    private TextView neirongTv;
    /**
     * Five fixed image slots in the header; initView fills one slot per comma-separated path, in
     * order, and leaves the remaining slots as the layout set them.
     */
    private NetworkImageView[] headtupianNiv = new NetworkImageView[5];
    private View headView;
    /**
     * Holds the latest post plus all answers loaded so far; it stays null until the first
     * successful response, so MyAdapter reports zero rows until then.
     */
    private JishujiaoliuDetialBean mDataBean;
    /**
     * The list entry passed in under the key "jishu"; its cid picks the post to load, and it is
     * handed on unchanged to the reply screen.
     */
    private JishuJiaoliuBean.ResultEntity mUpData;
    /**
     * One-based answer page sent with each request; load-more raises it before the request, and a
     * failed load-more lowers it again so the next attempt asks for the same page.
     */
    private int page = 1;
    private boolean isLoadMore = false; // 是否加载更多
    private String[] mImagePaths; // 图片路径集合

    /**
     * Looks up the back button, reply button and list from the activity's content view, and the
     * post widgets from the header view v; setContentView must have run first or the first three
     * lookups return null.
     */
    private void assignViews(View v) {
        back = (ImageButton)findViewById(R.id.back);
        huifuTv = (TextView)findViewById(R.id.huifu_tv);
        mListView = (CustomListView)findViewById(R.id.mListView);


        zhuangtaiTv = (TextView) v.findViewById(R.id.zhuangtai_tv);
        touxiangNiv = (NetworkImageView) v.findViewById(R.id.touxiang_niv);
        nameTv = (TextView) v.findViewById(R.id.name_Tv);
        zuozheTv = (TextView) v.findViewById(R.id.zuozhe_tv);
        shijianTv = (TextView) v.findViewById(R.id.shijian_tv);
        itemHuifushuTv = (TextView) v.findViewById(R.id.item_huifushu_tv);
        neirongTv = (TextView) v.findViewById(R.id.neirong_tv);
        headtupianNiv[0] = (NetworkImageView) v.findViewById(R.id.headtupian1Niv);
        headtupianNiv[1] = (NetworkImageView) v.findViewById(R.id.headtupian2Niv);
        headtupianNiv[2] = (NetworkImageView) v.findViewById(R.id.headtupian3Niv);
        headtupianNiv[3] = (NetworkImageView) v.findViewById(R.id.headtupian4Niv);
        headtupianNiv[4] = (NetworkImageView) v.findViewById(R.id.headtupian5Niv);

        back.setOnClickListener(this);
        huifuTv.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jishujiaoliu_ditial);
        ActivityManager.getInstance().addActivity(this);
        // The header is inflated without a parent and added to the list before setAdapter is
        // called, so it sits above the answer rows.
        headView = LayoutInflater.from(this).inflate(R.layout.head_jishujiaoliudetial, null);
        assignViews(headView);
        mListView.addHeaderView(headView);
        mUpData = (JishuJiaoliuBean.ResultEntity)getIntent().getSerializableExtra("jishu");
        myAdapter = new MyAdapter();
        mListView.setAdapter(myAdapter);
        mListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-down restarts from page 1 and marks the load as a replace, not an append.
                page = 1;
                isLoadMore = false;
                getData();
            }
        });
        mListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // Asks for the next page; the callback appends its answers to those already shown.
                page += 1;
                isLoadMore = true;
                getData();
            }
        });

        // 设置是否支持下拉刷新，加载更多。以及设置是否自动加载更多.
        mListView.setCanRefresh(true);
        mListView.setCanLoadMore(true);
        mListView.setAutoLoadMore(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads page 1 each time the screen returns to the front, including right after
        // onCreate, so the list reflects any change made while the user was away.
        page = 1;
        isLoadMore = false;
        getData();
    }

    /**
     * Fills the header from mDataBean; it runs after every successful load, load-more included, so
     * it must not be called while mDataBean is null.
     */
    private void initView() {
        // 1技术球，2技术分，3技术桃，4技术椒
        if (mDataBean.getResult().getAid().equals("1")) {
            zhuangtaiTv.setBackgroundResource(R.drawable.jishuqiu);
        } else if (mDataBean.getResult().getAid().equals("2")) {
            zhuangtaiTv.setBackgroundResource(R.drawable.jishufen);
        } else if (mDataBean.getResult().getAid().equals("3")) {
            zhuangtaiTv.setBackgroundResource(R.drawable.jishutao);
        } else if (mDataBean.getResult().getAid().equals("4")) {
            zhuangtaiTv.setBackgroundResource(R.drawable.jishujiao);
        } else {
            // Any aid other than 1 to 4 falls back to the same badge as 1.
            zhuangtaiTv.setBackgroundResource(R.drawable.jishuqiu);
        }
        // Publishes the answer count through a static field in Common, where other screens can
        // read it.
        Common.HUIFUSHU = mDataBean.getResult().getAnum();
        nameTv.setText(mDataBean.getResult().getTitle());
        zuozheTv.setText(mDataBean.getResult().getName());
        shijianTv.setText(mDataBean.getResult().getCreated_at());
        itemHuifushuTv.setText(" " + mDataBean.getResult().getAnum());
        neirongTv.setText(mDataBean.getResult().getContent());
        touxiangNiv.setDefaultImageResId(R.drawable.ic_stub);
        touxiangNiv.setErrorImageResId(R.drawable.ic_stub);
        // The avatar URL is set only when it is non-empty and contains "http"; otherwise no URL is
        // given and the stub set just above applies.
        if (!TextUtils.isEmpty(mDataBean.getResult().getFavicon()) && mDataBean.getResult().getFavicon().contains("http")) {
            touxiangNiv.setImageUrl(mDataBean.getResult().getFavicon(), BitmapCache.getImageloader(this));
        }
        // 初始化是图片
        if (mImagePaths != null) {
            // Each path fills the matching slot, makes it visible and opens that path full screen
            // on tap; i is copied into a final local so each listener keeps its own position.
            for (int i = 0; i < mImagePaths.length; i++) {
                headtupianNiv[i].setVisibility(View.VISIBLE);
                headtupianNiv[i].setDefaultImageResId(R.drawable.tupianloading);
                headtupianNiv[i].setErrorImageResId(R.drawable.tupianloading);
                headtupianNiv[i].setImageUrl(mImagePaths[i], BitmapCache.getImageloader(this));
                final int index = i;
                headtupianNiv[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent it = new Intent();
                        it.putExtra("path", mImagePaths[index]);
                        ActivityManager.getInstance().startNextActivityWithParam(it, JishujiaoliuDetialActivity.this,
                            ShowFullImageActivity.class);
                    }
                });
            }
        }
    }

    /**
     * 圈子基本的详情
     *
     */
    private void getData() {
        // Sends form parameters: the function name, the login token held by MyApplication, the
        // post id and the current page.
        RequestParams params = new RequestParams();
        params.put("fn", "queryCommunionInfo");
        params.put("token", MyApplication.getInstance(this).getToken());
        Log.e("123", "page:" + page);
        params.put("cid", mUpData.getCid());
        params.put("page", page);
        MyHttpUtil.getInstance().getClient().post("http://app1.carservice.example:8082/EntInterface/servletLogin", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The progress dialog opened here is dismissed on both the success and the failure
                // path.
                DialogUtil.showProgressDialog(JishujiaoliuDetialActivity.this, "请稍等...", true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                DialogUtil.dismissProgressDialog();
                try {
                    // The body is decoded as GBK before Gson parses it as JSON.
                    String result = new String(bytes, "GBK");
                    Log.e("result", "queryCommunionInfo:" + result);
                    if (TextUtils.isEmpty(result)) {
                        DialogUtil.showToast(JishujiaoliuDetialActivity.this, "服务器正忙，请重试");
                    } else {
                        Gson gson = new Gson();
                        JishujiaoliuDetialBean tempList = gson.fromJson(result, JishujiaoliuDetialBean.class);
                        // A code of 0 means success; any other code is treated as an error whose
                        // msg is shown as a toast.
                        if (tempList.getCode() == 0) {
                            // 如果是加载更多时候返回，需要把整个集合放进原集合
                            if (isLoadMore) {
                                // On load-more only the new answers are appended; the post fields
                                // in mDataBean keep the values from the first page.
                                mDataBean.getResult().getAnsList().addAll(tempList.getResult().getAnsList());
                            } else {
                                mDataBean = tempList;
                            }
                            // Paths are re-read only when the response carries a non-empty value,
                            // so an empty path leaves mImagePaths as it was.
                            if(!TextUtils.isEmpty(mDataBean.getResult().getPath())){
                                mImagePaths = mDataBean.getResult().getPath().split(",");
                            }
                            initView();
                            // The size checked is that of the page just received, not the merged
                            // total; for example 3 answers on page 2 is fewer than 10 and triggers
                            // setFootText on the list.
                            if (tempList.getResult().getAnsList().size() < 10) {
                                mListView.setFootText();
                            }
                            myAdapter.notifyDataSetChanged();
                        } else {
                            // An error code on a refresh empties the shown answers, while one on
                            // load-more undoes the page step; on the very first refresh mDataBean
                            // is still null, so only the toast appears.
                            if (!isLoadMore && mDataBean != null) {
                                mDataBean.getResult().getAnsList().clear();
                                myAdapter.notifyDataSetChanged();
                            } else if (isLoadMore) {
                                page--;
                            }
                            DialogUtil.showToast(JishujiaoliuDetialActivity.this, "" + tempList.getMsg());
                        }

                    }
                } catch (Exception e) {
                    DialogUtil.showToast(JishujiaoliuDetialActivity.this, "服务器正忙，请重试");
                    e.printStackTrace();
                } finally {
                    // Whatever the outcome, the list's matching refresh or load-more state is
                    // completed and isLoadMore is reset, so a later refresh is not handled as an
                    // append.
                    if (isLoadMore) {
                        mListView.onLoadMoreComplete();
                    } else {
                        mListView.onRefreshComplete();
                    }
                    isLoadMore = false;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // 服务器出错，下载更新重置
                if (isLoadMore) {
                    // A network or HTTP failure on load-more gives back its page number, as in the
                    // error-code case above.
                    page--;
                    mListView.onLoadMoreComplete();
                } else {
                    mListView.onRefreshComplete();
                }
                isLoadMore = false;
                DialogUtil.dismissProgressDialog();
                DialogUtil.showToast(JishujiaoliuDetialActivity.this, "服务器正忙，请重试");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.huifu_tv:
                // Logged-in users go to the reply screen with the same post entry; others are sent
                // to LoginActivity with request code 10001.
                if (MyApplication.getInstance(JishujiaoliuDetialActivity.this).isLogin()) {
                    Intent it1 = new Intent();
                    it1.putExtra("jishu",mUpData);
                    ActivityManager.getInstance().startNextActivityWithParam(it1, JishujiaoliuDetialActivity.this, JishuHuifuActivity.class);
                } else {
                    Intent it = new Intent(JishujiaoliuDetialActivity.this, LoginActivity.class);
                    startActivityForResult(it, 10001);
                }
                break;
            case R.id.back:
                // Back is handed to ActivityManager.removeActivity rather than calling finish
                // here.
                ActivityManager.getInstance().removeActivity(JishujiaoliuDetialActivity.this);
                break;
            default:
                break;
        }

    }

    @Override
    protected void setStatusBar() {
        // Colours the status bar with colorPrimaryDark through StatusBarUtil.
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimaryDark), 0);
    }

    /**
     * 用来填充评论内容
     *
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns zero whenever the bean, its result or its answer list is missing, so the
            // list can be drawn before the first response arrives.
            return mDataBean != null && mDataBean.getResult() != null && mDataBean.getResult().getAnsList() != null
                && mDataBean.getResult().getAnsList().size() > 0 ? mDataBean.getResult().getAnsList().size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return fixed values; getView reads each row straight from
            // mDataBean by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            HViewHolder holder;
            // A recycled convertView brings its HViewHolder in the tag, so the four findViewById
            // lookups run once per inflated row.
            if (convertView == null) {
                convertView = LayoutInflater.from(JishujiaoliuDetialActivity.this).inflate(R.layout.item_jishujiaoliu_detial_huifu, null);
                holder = new HViewHolder();

                holder.item_xingming_tv = (TextView)convertView.findViewById(R.id.item_xingming_tv);
                holder.item_biaoti_Tv = (TextView)convertView.findViewById(R.id.item_biaoti_Tv);
                holder.item_shijian_tv = (TextView)convertView.findViewById(R.id.item_shijian_tv);
                holder.item_touxiang_niv = (NetworkImageView)convertView.findViewById(R.id.item_touxiang_niv);
                convertView.setTag(holder);
            } else {
                holder = (HViewHolder)convertView.getTag();
            }

            // Position maps directly to the answer index because the list subtracts the header row
            // before asking this adapter.
            holder.item_biaoti_Tv.setText(mDataBean.getResult().getAnsList().get(position).getContent());
            holder.item_xingming_tv.setText(mDataBean.getResult().getAnsList().get(position).getName());
            holder.item_shijian_tv.setText(mDataBean.getResult().getAnsList().get(position).getDate());

            holder.item_touxiang_niv.setDefaultImageResId(R.drawable.ic_stub);
            holder.item_touxiang_niv.setErrorImageResId(R.drawable.ic_stub);
            if (!TextUtils.isEmpty(mDataBean.getResult().getAnsList().get(position).getFavicon())
                && mDataBean.getResult().getAnsList().get(position).getFavicon().contains("http")) {
                holder.item_touxiang_niv.setImageUrl(mDataBean.getResult().getAnsList().get(position).getFavicon(),
                    BitmapCache.getImageloader(JishujiaoliuDetialActivity.this));
            } else {
                // An empty URL is set explicitly so a recycled row drops the previous row's avatar
                // and shows the stub.
                holder.item_touxiang_niv.setImageUrl("", BitmapCache.getImageloader(JishujiaoliuDetialActivity.this));
            }
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {}
            });

            return convertView;
        }

    }

    /**
     * Caches one row's widgets; it is stored as the row view's tag.
     */
    class HViewHolder {
        TextView item_xingming_tv;
        TextView item_biaoti_Tv;  //这里是内容
        TextView item_shijian_tv;
        NetworkImageView item_touxiang_niv;
    }
}
