/*
 * Shows a paged, pull-to-refresh list of parts fetched from a server, narrowed by a keyword and by
 * filter values chosen on two child screens. The list's refresh and load-more callbacks set page
 * and isLoadMore and then call getData. getData posts the current page, keyword and filters, and
 * its response handler either replaces mDataBean or appends to it before notifying the adapter,
 * which reads mDataBean directly. onActivityResult copies the values returned by the search screen
 * (20001) and the filter screen (20002) into those fields, resets page to 1 and reloads. Tapping a
 * row opens a detail screen with that row's pjid.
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
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.torrevia.R;
import cn.torrevia.bean.SanyuanCuihuaBean;
import cn.torrevia.common.ActivityManager;
import cn.torrevia.exmpleui.BaseActivity;
import cn.torrevia.library.StatusBarUtil;
import cn.torrevia.utils.DialogUtil;
import cn.torrevia.utils.MyHttpUtil;
import cn.torrevia.utils.SharedPreUtil;
import cn.torrevia.view.CustomListView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**********************************************
 * 类 名：SanyuanCuihuaActivity
 * 描 述：三元催化活动界面
 ***********************************************/

public class SanyuanCuihuaActivity extends BaseActivity
        implements View.OnClickListener {

    private ImageButton back;
    private TextView maintenancesearchEt;//输入框
    private TextView shaixuan;//筛选
    private CustomListView mListView;//自定义上下拉刷新的ListView
    /**
     * Refresh and new queries reset it to 1 and load-more increments it; a failed or rejected
     * load-more decrements it again, so the same page is asked for next time.
     */
    private int page = 1;//刷新的页数
    /**
     * Tells getData's handlers whether to append rows or replace them, and which completion method
     * to call on the list; each response path sets it back to false.
     */
    private boolean isLoadMore = false;//是否为加载更多
    /**
     * Holds every row shown so far; it stays null until the first response with code 0.
     */
    private SanyuanCuihuaBean mDataBean;//数据Bean对象
    private MyAdapter adapter;//适配器
    private PopupWindow popupWindow;//筛选框
    /**
     * These four start empty, so requests send empty strings until the search or filter screen
     * returns values; keyword and filters are kept independently and always sent together.
     */
    private String keywords = "";//配件搜索关键字
    private String sytype = "";//类型筛选
    private String plid = "";//品类id
    private String cpid = "";//车品牌id

    /**
     * Registers this activity as the click handler for the back button, the search box and the
     * filter label, all of which onClick dispatches by view id.
     */
    private void assignViews() {
        back = (ImageButton) findViewById(R.id.back);
        maintenancesearchEt = (TextView) findViewById(R.id.maintenancesearchEt);
        shaixuan = (TextView) findViewById(R.id.shaixuan_tv);
        mListView = (CustomListView) findViewById(R.id.mListView);
        back.setOnClickListener(this);
        maintenancesearchEt.setOnClickListener(this);
        shaixuan.setOnClickListener(this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sanyuan_cuihua);
        ActivityManager.getInstance().addActivity(this);
        assignViews();
        // The adapter must exist before getData runs, because the response handler calls
        // adapter.notifyDataSetChanged.
        adapter = new MyAdapter();
        mListView.setAdapter(adapter);
        // The first load runs with page 1 and isLoadMore false, so its response replaces
        // mDataBean.
        getData();
        mListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull-down starts again from page 1 and replaces the list.
                page = 1;
                isLoadMore = false;
                getData();
            }
        });

        mListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // After page 2 is shown, the next automatic load asks for page 3; if that request
                // fails, page drops back to 2.
                page++;
                isLoadMore = true;
                getData();

            }
        });

        //设置能刷新
        mListView.setCanRefresh(true);
        //设置能自动加载更多数据
        mListView.setCanLoadMore(true);
        //设置能自动加载更多
        mListView.setAutoLoadMore(true);

    }

    private void getData() {
        RequestParams params = new RequestParams();
        // fn names the server function to call; cityid is read from the city stored in shared
        // preferences.
        params.put("fn", "querySYCHPjApplys");
        params.put("type", "2");
        params.put("cityid", SharedPreUtil.getValue(this, SharedPreUtil.CITYINFO, "cid"));
        params.put("title", keywords);
        params.put("page", page);
        params.put("sytype", sytype);
        params.put("plid", plid);
        params.put("cpid", cpid);
        MyHttpUtil.getInstance().getClient()
                .post("http://app1.api.example:8082/EntInterface/servletLogin", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // The progress dialog is shown for every request, including refreshes and
                        // load-more.
                        DialogUtil.showProgressDialog(SanyuanCuihuaActivity.this, "请稍等...", true);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        DialogUtil.dismissProgressDialog();
                        try {
                            // The body is decoded as GBK before JSON parsing; an empty body only
                            // shows a toast and leaves the list unchanged.
                            String result = new String(responseBody, "GBK");
                            Log.e("result", "querySYCHPjApplys" + result);
                            if (TextUtils.isEmpty(result)) {
                                Toast.makeText(SanyuanCuihuaActivity.this, "暂无信息！", Toast.LENGTH_SHORT).show();
                            } else {
                                Gson gson = new Gson();
                                // A parse error or a missing result list ends in the catch block,
                                // which shows the same toast as an empty body.
                                SanyuanCuihuaBean tempList = gson.fromJson(result, SanyuanCuihuaBean.class);
                                if (tempList.getCode() == 0) {
                                    // Example: page 1 returns 10 rows and page 2 returns 4, so the
                                    // list holds 14 rows and the footer is switched to no-more
                                    // because 4 is less than 10.
                                    if (isLoadMore) {
                                        mDataBean.getResult().addAll(tempList.getResult());
                                    } else {
                                        mDataBean = tempList;
                                    }
                                    //判断所返回的数据是否为10条，如果小于10条，加脚步局设置为没有更多！
                                    if (tempList.getResult().size() < 10) {
                                        mListView.setFootText();
                                    }
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // A non-zero code clears the list on a refresh or new query.
                                    // On load-more the rows already shown are kept and the page is
                                    // asked again next time.
                                    if (!isLoadMore && mDataBean != null) {
                                        mDataBean.getResult().clear();
                                        adapter.notifyDataSetChanged();
                                    } else if (isLoadMore) {
                                        page--;
                                    }
                                    // The empty-string concatenation turns a null message into the
                                    // text "null" rather than throwing.
                                    DialogUtil.showToast(SanyuanCuihuaActivity.this, "" + tempList.getMsg());
                                }
                            }
                        } catch (Exception e) {
                            Toast.makeText(SanyuanCuihuaActivity.this, "暂无信息！", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        } finally {
                            // Runs on every success path, so the list always learns which
                            // operation finished and stops its header or footer spinner.
                            if (isLoadMore) {
                                mListView.onLoadMoreComplete();
                            } else {
                                mListView.onRefreshComplete();
                            }
                            isLoadMore = false;
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // Mirrors the finally block for network failures, and also undoes the page
                        // increment so a retry requests the same page.
                        if (isLoadMore) {
                            page--;
                            mListView.onLoadMoreComplete();
                        } else {
                            mListView.onRefreshComplete();
                        }
                        isLoadMore = false;
                        DialogUtil.dismissProgressDialog();
                        Toast.makeText(SanyuanCuihuaActivity.this, "暂无信息！", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Search and filter are started for a result, with request codes that onActivityResult
        // matches.
        switch (v.getId()) {
            case R.id.back://返回
                ActivityManager.getInstance().removeActivity(this);
                break;
            case R.id.maintenancesearchEt://三元催化搜索
                ActivityManager.getInstance().startNextActivityForResult(this, SanyuanCuihuaSearchActivity.class, 20001);
                break;
            case R.id.shaixuan_tv://三元筛选
                ActivityManager.getInstance().startNextActivityForResult(this, SanyuanShaixuanActivity.class, 20002);
                break;
        }

    }

    /**
     * 自定义适配器
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns 0 before the first successful load, so the list renders empty.
            return (mDataBean != null && mDataBean.getResult() != null) ? mDataBean.getResult().size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Rows are read from mDataBean by position inside getView, not through getItem.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // New row views are inflated only when there is no recycled view; recycled ones reuse
            // the holder stored in their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(SanyuanCuihuaActivity.this).inflate(R.layout.item_sanyuancuihua, null);
                holder = new ViewHolder();
                holder.item_name_Tv = (TextView) convertView.findViewById(R.id.item_name_Tv);
                holder.item_jiage_tv = (TextView) convertView.findViewById(R.id.item_jiage_tv);
                holder.item_zhuangtai_tv = (TextView) convertView.findViewById(R.id.item_zhuangtai_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A sytype of "1" selects the sanyuantong background; any other value gets
            // sanyuanzong.
            if (mDataBean.getResult().get(position).getSytype().equals("1")) {
                holder.item_zhuangtai_tv.setBackgroundResource(R.drawable.sanyuantong);
            } else {
                holder.item_zhuangtai_tv.setBackgroundResource(R.drawable.sanyuanzong);
            }
            holder.item_name_Tv.setText(mDataBean.getResult().get(position).getPjmc());
            holder.item_jiage_tv.setText(mDataBean.getResult().get(position).getCsjg());

            // The listener is set again on every bind, so a recycled view opens the row it
            // currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent();
                    it.putExtra("pjid", mDataBean.getResult().get(position).getPjid());
                    ActivityManager.getInstance().startNextActivityWithParam(it, SanyuanCuihuaActivity.this, PeijianShangchengDetialActivity.class);
                }
            });

            return convertView;
        }
    }

    /**
     * Caches the three TextViews of a row, so findViewById runs only when a row is inflated.
     */
    class ViewHolder {

        TextView item_name_Tv;
        TextView item_jiage_tv;
        TextView item_zhuangtai_tv;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is applied; a cancelled search or filter keeps the current query and
        // list.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 20001:
                    keywords = data.getStringExtra("keyword");
                    maintenancesearchEt.setText(data.getStringExtra("keyword"));
                    // Page is reset to 1 so the response replaces the list instead of appending to
                    // it.
                    page = 1;
                    getData();
                    break;
                case 20002:
                    // The filters change without clearing keywords, and a later search keeps these
                    // filters.
                    sytype = data.getStringExtra("sytype");
                    plid = data.getStringExtra("plid");
                    cpid = data.getStringExtra("cpid");
                    page = 1;
                    getData();
                    break;
            }
        }

    }

    @Override
    protected void setStatusBar() {
        // Colors the status bar with colorPrimaryDark at zero alpha.
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimaryDark), 0);
    }
}
