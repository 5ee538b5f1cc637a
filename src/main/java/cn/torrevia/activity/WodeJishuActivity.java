/*
 * Shows a paged, pull-to-refresh list of records fetched with the "queryCommunions" call, and
 * opens a detail screen for a tapped row. The refresh and load-more listeners set the shared page
 * number and isLoadMore flag and then call getData. The response handler reads that flag to decide
 * whether to replace mDataBean or append to it, and which list animation to end. onResume restarts
 * at page 1, so the list is fetched again each time the screen returns to the front. The adapter
 * reads straight from mDataBean, so each change to it is followed by notifyDataSetChanged.
 */
package cn.torrevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.torrevia.R;
import cn.torrevia.bean.JishuJiaoliuBean;
import cn.torrevia.common.ActivityManager;
import cn.torrevia.common.MyApplication;
import cn.torrevia.exmpleui.BaseActivity;
import cn.torrevia.library.StatusBarUtil;
import cn.torrevia.utils.DialogUtil;
import cn.torrevia.utils.MyHttpUtil;
import cn.torrevia.view.CustomListView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;


import org.apache.http.Header;

public class WodeJishuActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton back;
    //搜索
    private TextView sousuoTv;
    //发布
    private TextView fabuTv;
    //页数
    private int page = 1;
    //自定义listview
    private CustomListView mListView;
    //适配器
    private MyAdapter adapter;
    //数据bean
    private JishuJiaoliuBean mDataBean;
    //是否加载更多
    private boolean isLoadMore = false;

    /**
     * Must run after setContentView, because findViewById only finds views once the layout is set.
     * All three views share this activity as their click listener, and onClick tells them apart by
     * id.
     */
    private void assignViews() {
        back = (ImageButton) findViewById(R.id.back);
        sousuoTv = (TextView) findViewById(R.id.sousuo_tv);
        fabuTv = (TextView) findViewById(R.id.fabu_tv);
        mListView = (CustomListView) findViewById(R.id.mListView);

        back.setOnClickListener(this);
        sousuoTv.setOnClickListener(this);
        fabuTv.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wode_jishu);
        // Adds this screen to the shared ActivityManager, and the back button's handler later
        // passes the same instance to removeActivity.
        ActivityManager.getInstance().addActivity(this);
        assignViews();
        adapter = new MyAdapter();
        mListView.setAdapter(adapter);
        mListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-down refresh restarts from the first page and clears isLoadMore, so the
                // response replaces the data instead of appending to it.
                page = 1;
                isLoadMore = false;
                getData();
            }
        });

        mListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is advanced before the request. On a failure or a non-zero code the
                // handlers step it back, so the next load-more asks for the same page again. For
                // example, if page 3 fails, page returns to 2 and the next attempt requests 3.
                page++;
                isLoadMore = true;
                getData();
            }
        });
        mListView.setCanRefresh(true);
        mListView.setCanLoadMore(true);
        mListView.setAutoLoadMore(true);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on every return to the screen, for example after the publish
        // screen opened from onClick closes, so the list is refetched from the start.
        page = 1;
        getData();
    }

    /**
     * Posts one page request with a fixed empty title, aid "0" and the current page. The callbacks
     * share page, isLoadMore and mDataBean with the listeners above.
     */
    private void getData() {
        RequestParams params = new RequestParams();
        params.put("fn", "queryCommunions");
        params.put("token", MyApplication.getInstance(this).getToken());
        params.put("title", "");
        params.put("aid", "0");
        params.put("page", page);
        MyHttpUtil.getInstance().getClient().post("http://app1.carservice.example:8082/EntInterface/servletLogin", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The dialog opened here is dismissed in both onSuccess and onFailure.
                DialogUtil.showProgressDialog(WodeJishuActivity.this, "请稍等...", true);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                DialogUtil.dismissProgressDialog();
                try {
                    // The body is decoded as GBK rather than the platform default. An empty body
                    // is reported as a busy server.
                    String result = new String(bytes, "GBK");
                    DialogUtil.e("queryCommunions", result);
                    if (TextUtils.isEmpty(result)) {
                        DialogUtil.showToast(WodeJishuActivity.this, "服务器正忙，请重试");
                    } else {
                        Gson gson = new Gson();
                        JishuJiaoliuBean tempList = gson.fromJson(result, JishuJiaoliuBean.class);
                        // Code 0 means the page arrived. In load-more mode its rows are appended
                        // to the current list; otherwise the whole bean is replaced.
                        if (tempList.getCode() == 0) {
                            if (isLoadMore) {
                                mDataBean.getResult().addAll(tempList.getResult());
                            } else {
                                mDataBean = tempList;

                            }
                            // A page with fewer than 10 rows is taken as the last one, so the
                            // footer text is set. For example, 7 rows on page 2 set it; exactly 10
                            // rows do not.
                            if (tempList.getResult() != null && tempList.getResult().size() < 10) {
                                mListView.setFootText();
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            // For a refresh with a non-zero code, the shown rows are cleared only
                            // when there are fewer than 10 of them. For a load-more, only the page
                            // counter is rolled back. The server's msg is shown in both cases.
                            if (!isLoadMore) {
                                if (mDataBean != null && mDataBean.getResult() != null &&
                                        mDataBean.getResult().size() < 10) {
                                    mDataBean.getResult().clear();
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                page--;
                            }
                            DialogUtil.showToast(WodeJishuActivity.this, "" + tempList.getMsg());
                        }
                    }
                } catch (Exception e) {
                    // Malformed JSON or a decoding error ends here; the finally block still stops
                    // the list's animation.
                    DialogUtil.showToast(WodeJishuActivity.this, "服务器正忙，请重试");
                    e.printStackTrace();
                } finally {
                    // Ends whichever animation the request started and clears the flag, so the
                    // next fetch from onResume counts as a refresh.
                    if (isLoadMore) {
                        mListView.onLoadMoreComplete();

                    } else {
                        mListView.onRefreshComplete();
                    }
                    isLoadMore = false;
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // A network failure rolls back the page only for load-more; a failed refresh keeps
                // the rows already shown.
                if (isLoadMore) {
                    page--;
                    mListView.onLoadMoreComplete();

                } else {
                    mListView.onRefreshComplete();
                }
                isLoadMore = false;
                DialogUtil.dismissProgressDialog();
                DialogUtil.showToast(WodeJishuActivity.this, "服务器正忙，请重试");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Back goes through ActivityManager, and publish opens JishuFabuActivity. Any other id
        // falls through the switch with no action.
        switch (v.getId()) {
            case R.id.back:
                ActivityManager.getInstance().removeActivity(this);
                break;
            case R.id.fabu_tv:
                ActivityManager.getInstance().startNextActivity(WodeJishuActivity.this, JishuFabuActivity.class);
                break;
        }
    }

    /**
     * Holds a row's five TextViews so that a recycled row skips the findViewById lookups.
     */
    class ViewHolder {
        TextView item_name_Tv;
        TextView item_huifushu_tv;
        TextView item_zuozhe_tv;
        TextView item_shijian_tv;
        TextView item_zhuangtai_tv;
    }

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Stays zero until the first successful response sets mDataBean.
            return mDataBean != null && mDataBean.getResult() != null ?
                    mDataBean.getResult().size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup parent) {
            final ViewHolder holder;
            // A row is inflated only when the list offers no recycled view; otherwise the holder
            // stored in its tag is reused.
            if (view == null) {
                view = LayoutInflater.from(WodeJishuActivity.this).inflate(R.layout.item_jishujiaoliu, null);
                holder = new ViewHolder();
                holder.item_zhuangtai_tv = (TextView) view.findViewById(R.id.item_zhuangtai_tv);//状态
                holder.item_name_Tv = (TextView) view.findViewById(R.id.item_name_Tv);//名字
                holder.item_zuozhe_tv = (TextView) view.findViewById(R.id.item_zuozhe_tv);//作者
                holder.item_shijian_tv = (TextView) view.findViewById(R.id.item_shijian_tv);//时间
                holder.item_huifushu_tv = (TextView) view.findViewById(R.id.item_huifushu_tv);//回复数
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }


            // The aid values "1" to "4" each pick their own badge background; any other value gets
            // the same badge as "1".
            if (mDataBean.getResult().get(i).getAid().equals("1")) {
                holder.item_zhuangtai_tv.setBackgroundResource(R.drawable.jishuqiu);
            } else if (mDataBean.getResult().get(i).getAid().equals("2")) {
                holder.item_zhuangtai_tv.setBackgroundResource(R.drawable.jishufen);

            } else if (mDataBean.getResult().get(i).getAid().equals("3")) {
                holder.item_zhuangtai_tv.setBackgroundResource(R.drawable.jishutao);

            } else if (mDataBean.getResult().get(i).getAid().equals("4")) {
                holder.item_zhuangtai_tv.setBackgroundResource(R.drawable.jishujiao);

            } else {
                holder.item_zhuangtai_tv.setBackgroundResource(R.drawable.jishuqiu);

            }

            holder.item_name_Tv.setText(mDataBean.getResult().get(i).getTitle());
            holder.item_zuozhe_tv.setText(mDataBean.getResult().get(i).getName());
            holder.item_shijian_tv.setText(mDataBean.getResult().get(i).getCreated_at());
            holder.item_huifushu_tv.setText(mDataBean.getResult().get(i).getAnum());


            // The listener keeps the position and reads that row when clicked. The row object
            // itself goes to the detail screen under "jishu", which needs its type to be
            // Serializable or Parcelable for putExtra.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent it = new Intent();
                    it.putExtra("jishu", mDataBean.getResult().get(i));
                    ActivityManager.getInstance().startNextActivityWithParam(it, WodeJishuActivity.this, JishujiaoliuDetialActivity.class);

                }
            });
            return view;
        }
    }

    @Override
    protected void setStatusBar() {
        // Overrides the BaseActivity hook to color the status bar with colorPrimaryDark.
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimaryDark), 0);

    }
}
