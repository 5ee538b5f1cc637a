/*
 * Shows a paged list of training entries fetched from a server and filtered by an optional title
 * keyword. getData posts fn=queryTrains with the city id, page and keyword, decodes the GBK reply
 * as PeixunBean JSON, and either replaces mDataBean or appends to it, depending on isLoadMore.
 * Pull-to-refresh and load-more set the shared page and isLoadMore fields before each call, and
 * the response handlers read and reset them. Tapping the search bar opens
 * PeixunXinxiSearchActivity with request code 20001. The returned keyword restarts loading at page
 * 1. Each row shows a state badge, title and training time, and opens the detail screen with its
 * tid.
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
import cn.torrevia.bean.PeixunBean;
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

public class PeixunxinxiActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton back;
    private TextView maintenancesearchEt;
    private CustomListView mListView;
    private MyAdapter adapter;
    /**
     * Stays null until the first successful reply; getCount reports 0 until then.
     */
    private PeixunBean mDataBean;
    /**
     * Example: a refresh sets 1, and two load-mores make it 3; if that third-page request fails,
     * it drops back to 2, so the next load-more asks for page 3 again.
     */
    private int page = 1;
    //添加标识，区分是加载更多还是加载刷新的点击事件
    private boolean isLoadMore = false;

    private void assignViews(){
        back = (ImageButton) findViewById(R.id.back);
        maintenancesearchEt = (TextView) findViewById(R.id.maintenancesearchEt);
        mListView = (CustomListView) findViewById(R.id.mListView);
        back.setOnClickListener(this);
        maintenancesearchEt.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_peixunxinxi);
        ActivityManager.getInstance().addActivity(this);
        assignViews();
        adapter = new MyAdapter();
        mListView.setAdapter(adapter);
        // The first request runs with page 1 and isLoadMore false, so its reply becomes mDataBean.
        getData();
        //下拉刷新监听
        mListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //下拉刷新的时候重置为1
                page = 1;
                isLoadMore = false;
                getData();
            }
        });
        //加载更多监听
        mListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                //上拉加载的时候+1
                page += 1;
                isLoadMore = true;
                getData();
            }
        });
        mListView.setCanRefresh(true);
        //点击加载更多是否开启
        mListView.setCanLoadMore(true);
        //自动加载(是否在到底部的时候自动加载更多，true则是，false则是需要点击加载更多才加载)
        mListView.setAutoLoadMore(true);
    }

    /**
     * Sent as the title filter; it is empty until the search screen returns a keyword.
     */
    private String keywords = "";
    private void getData(){
        RequestParams params = new RequestParams();
        params.put("fn", "queryTrains");
        // The city id is read from stored preferences under SharedPreUtil.CITYINFO, key "cid".
        params.put("cityid", SharedPreUtil.getValue(this,SharedPreUtil.CITYINFO,"cid"));
        params.put("page",page);
        params.put("title",keywords);
        MyHttpUtil.getInstance().getClient().post("http://app1.service.example:8082/EntInterface/servletLogin", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // This progress dialog is closed in both onSuccess and onFailure.
                DialogUtil.showProgressDialog(PeixunxinxiActivity.this,"请稍等...",true);
            }
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                DialogUtil.dismissProgressDialog();
                try {
                    // The reply is decoded as GBK before JSON parsing; an empty body shows a busy
                    // toast instead of parsing.
                    String result = new String(bytes, "GBK");
                    Log.e("result", result);
                    if(TextUtils.isEmpty(result)){
                        DialogUtil.showToast(PeixunxinxiActivity.this, "服务器正忙，请重试");
                    }else{
                        Gson gson = new Gson();
                        PeixunBean tempList = gson.fromJson(result, PeixunBean.class);
                        // A code of 0 marks success; any other code shows the server's msg as a
                        // toast.
                        if (tempList.getCode() == 0) {
                            // On load-more, the page's rows are added to the list built by earlier
                            // loads. Otherwise, the reply replaces the list entirely.
                            if(isLoadMore){
                                mDataBean.getResult().addAll(tempList.getResult());
                            }else{
                                mDataBean = tempList;
                            }
                            // This checks the rows of this page: a page of fewer than 10 (a first
                            // page of 7, or a second page of 2) calls setFootText.
                            if(tempList.getResult().size()<10){
                                mListView.setFootText();
                            }
                            adapter.notifyDataSetChanged();
                        }else{
                            // On a failed refresh or search, the old rows are cleared so results
                            // for an earlier keyword are not left on screen. On load more they are
                            // kept and the page is asked again next time.
                            if(!isLoadMore && mDataBean != null){
                                mDataBean.getResult().clear();
                                adapter.notifyDataSetChanged();
                            }else if(isLoadMore){
                                page--;
                            }
                            DialogUtil.showToast(PeixunxinxiActivity.this, tempList.getMsg()+"");
                        }
                    }
                } catch (Exception e) {
                    DialogUtil.showToast(PeixunxinxiActivity.this, "服务器正忙，请重试");
                    e.printStackTrace();
                }finally {
                    //重置列表状态
                    if(isLoadMore){
                        mListView.onLoadMoreComplete();
                    }else{
                        mListView.onRefreshComplete();
                    }
                    isLoadMore = false;
                }
            }
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                //重置列表状态
                if(isLoadMore){
                    // A network failure also ends the matching animation and closes the progress
                    // dialog opened in onStart; the page is asked again next time.
                    page--;
                    mListView.onLoadMoreComplete();
                }else{
                    mListView.onRefreshComplete();
                }
                isLoadMore = false;
                DialogUtil.dismissProgressDialog();
                DialogUtil.showToast(PeixunxinxiActivity.this, "服务器正忙，请重试");
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back:
                ActivityManager.getInstance().removeActivity(this);
                break;
            case R.id.maintenancesearchEt:
                Intent intent1 = new Intent(this, PeixunXinxiSearchActivity.class);
                // Request code 20001 is the one onActivityResult matches to read the returned
                // keyword.
                startActivityForResult(intent1, 20001);
                break;
            case R.id.shaixuan_tv:
                Intent intent = new Intent(this, PeixunXinxiSearchActivity.class);
                startActivityForResult(intent, 20001);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so leaving the search screen with back, which sets no result,
        // keeps the current list and keyword.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case 20001:// 搜索页传过来的结果
                    // Resetting page and isLoadMore makes the reply replace the rows of the
                    // earlier keyword instead of being appended to them. Example: cancel returns
                    // "", which clears the filter and reloads page 1.
                    page = 1;
                    isLoadMore = false;
                    keywords = data.getStringExtra("keyword");
                    maintenancesearchEt.setText(data.getStringExtra("keyword"));
                    getData();
                    break;
            }
        }
    }

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns 0 while mDataBean or its result list is null, so the list can render before
            // any data arrives.
            return mDataBean != null && mDataBean.getResult() != null ? mDataBean.getResult().size(): 0;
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
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // A new row view is inflated only when no recycled one is supplied; otherwise its
            // ViewHolder is taken back from the tag.
            if (view == null) {
                view = LayoutInflater.from(PeixunxinxiActivity.this).inflate(R.layout.item_peixunxinxi, null);
                holder = new ViewHolder();
                holder.item_zhuangtai_tv = (TextView) view.findViewById(R.id.item_zhuangtai_tv);
                holder.item_name_Tv = (TextView) view.findViewById(R.id.item_name_Tv);
                holder.item_shijian_tv = (TextView) view.findViewById(R.id.item_shijian_tv);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // States "1", "2" and "3" select distinct badges; any other value reuses the "3"
            // badge.
            if (mDataBean.getResult().get(i).getState().equals("1")) {
//                报名中
                holder.item_zhuangtai_tv.setBackgroundResource(R.drawable.peixunbaomingzhong);
            } else if (mDataBean.getResult().get(i).getState().equals("2")){
//                已满员
                holder.item_zhuangtai_tv.setBackgroundResource(R.drawable.peixunyiman);
            } else if (mDataBean.getResult().get(i).getState().equals("3")){
//                已结束
                holder.item_zhuangtai_tv.setBackgroundResource(R.drawable.peixunjieshu);
            } else {
                holder.item_zhuangtai_tv.setBackgroundResource(R.drawable.peixunjieshu);
            }
            holder.item_name_Tv.setText(mDataBean.getResult().get(i).getTitle());
            // The time text is prefixed with a fixed label before the value from getTrasdt.
            holder.item_shijian_tv.setText("培训时间：" + mDataBean.getResult().get(i).getTrasdt());
            // The listener is set again on every bind and captures the final position i, so a
            // recycled view opens the row it currently shows, passing that row's tid.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent it = new Intent();
                    it.putExtra("tid",mDataBean.getResult().get(i).getTid());
                    ActivityManager.getInstance().startNextActivityWithParam(it, PeixunxinxiActivity.this,PeixunXinxiDetialActivity.class);
                }
            });
            return view;
        }
    }

    /**
     * Caches the three text views of one row so getView skips findViewById on recycled views.
     */
    class ViewHolder {
        TextView item_zhuangtai_tv;
        TextView item_name_Tv;
        TextView item_shijian_tv;
    }
    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(this,getResources().getColor(R.color.colorPrimaryDark),0);
    }
}
