/*
 * Loads a paged list of entries from a server and shows them in a pull-to-refresh list that can
 * also load more. Pull-to-refresh, load more, initData and a returned search all set page,
 * isLoadMore and keywords first and then call getData. The response handler reads those same
 * fields to decide whether to replace or extend mDataBean, and MyAdapter draws rows straight from
 * mDataBean. Tapping a row records its index and bean before the detail screen opens, so onResume
 * can write a count back into that row.
 */
package cn.torrevia.fragment;

import android.app.Activity;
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
import cn.torrevia.activity.JishuFabuActivity;
import cn.torrevia.activity.JishuSearchActivity;
import cn.torrevia.activity.JishujiaoliuDetialActivity;
import cn.torrevia.activity.LoginActivity;
import cn.torrevia.bean.JishuJiaoliuBean;
import cn.torrevia.common.ActivityManager;
import cn.torrevia.common.Common;
import cn.torrevia.common.MyApplication;
import cn.torrevia.utils.DialogUtil;
import cn.torrevia.utils.MyHttpUtil;
import cn.torrevia.view.CustomListView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;


import org.apache.http.Header;

public class FragmentJishu extends BaseFragment implements View.OnClickListener {


    private ImageButton back;
    private TextView sousuoTv;
    private TextView fabuTv;
    private CustomListView mListView;


    /**
     * Page sent to the server. Refresh, search and initData reset it to 1, and load more raises
     * it. A failed load more lowers it again, so the retry asks for the same page.
     */
    private int page = 1;// 用来控制页数
    /**
     * Must be set before each getData call. The callbacks read it to decide between appending and
     * replacing, and between the two list completion calls. Every answer or failure resets it to
     * false.
     */
    private boolean isLoadMore = false;

    /**
     * Sent as the title parameter. It stays empty until a search returns a keyword.
     */
    private String keywords = "";// 搜索关键字

    /**
     * Holds every row on screen. A refresh replaces the whole bean and load more appends to its
     * result list. Until the first successful answer it is null and getCount returns 0.
     */
    private JishuJiaoliuBean mDataBean;
    private MyAdapter adapter;

    /**
     * Index and bean of the last tapped row. The pair -1 and null means no row is waiting for
     * onResume to update it.
     */
    private int tempIndex = -1;
    private JishuJiaoliuBean.ResultEntity tempBean = null;

    /**
     * Binds the header and list views and registers this fragment as the click listener, so all
     * header taps go through onClick.
     */
    private void assignViews(View v) {
        back = (ImageButton) v.findViewById(R.id.back);
        sousuoTv = (TextView) v.findViewById(R.id.sousuo_tv);
        fabuTv = (TextView) v.findViewById(R.id.fabu_tv);
        mListView = (CustomListView) v.findViewById(R.id.mListView);

        back.setOnClickListener(this);
        sousuoTv.setOnClickListener(this);
        fabuTv.setOnClickListener(this);

    }


    /**
     * The adapter is attached before any data exists, so the list starts empty. Both list
     * callbacks end in getData once page and mode are set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.fragment_jishu, container, false);
        assignViews(contentView);

        adapter = new MyAdapter();
        mListView.setAdapter(adapter);

        mListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh starts over at page 1 and replaces the current rows.
                page = 1;
                isLoadMore = false;
                getData();
            }
        });
        mListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Sets isLoadMore before getData so the response is appended, not swapped in. For
                // example, page 2 becomes 3.
                page++;
                isLoadMore = true;
                getData();
            }
        });
        mListView.setCanRefresh(true);
        mListView.setCanLoadMore(true);
        mListView.setAutoLoadMore(true);

        return contentView;
    }

    /**
     * Returns null because the view is built in onCreateView instead.
     */
    @Override
    public View initView() {
        return null;
    }

    /**
     * Clears paging and any pending row update, then loads page 1 with the current keywords.
     */
    @Override
    public void initData() {
        Log.e("123", "initData");
        page = 1;
        isLoadMore = false;
        tempIndex = -1;
        tempBean = null;
        getData();
    }




    @Override
    public void onResume() {
        super.onResume();

        // Rows opened from the list come back here with the reply count left in Common.HUIFUSHU.
        // tempBean is the same object that sits in the list at tempIndex, so the set() call puts
        // it back in place with its updated count and the row is redrawn; both are then cleared.
        if(tempBean!=null && tempIndex!=-1){
            tempBean.setAnum(Common.HUIFUSHU);
            mDataBean.getResult().set(tempIndex,tempBean);
            adapter.notifyDataSetChanged();
            tempIndex = -1;
            tempBean = null;
        }
    }

    /**
     * 查询列表
     */
    private void getData() {
        // fn names the server operation, aid is fixed at "0", and title and page carry the current
        // search and page.
        final RequestParams params = new RequestParams();
        params.put("fn", "queryCommunions");
        params.put("title", keywords);
        params.put("aid", "0");
        params.put("page", page);

        // The request is asynchronous. The callbacks read page and isLoadMore as they are when the
        // answer arrives.
        MyHttpUtil.getInstance().getClient().post("http://app1.service.example:8082/EntInterface/servletLogin", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                // The progress dialog shown here is dismissed on both success and failure.
                DialogUtil.showProgressDialog(getActivity(), "请稍等...", true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                DialogUtil.dismissProgressDialog();
                try {
                    // The body is decoded as GBK. An empty string shows the busy message instead
                    // of being parsed.
                    String respStr = new String(responseBody, "GBK");
                    DialogUtil.e("queryCommunions", respStr);
                    if (TextUtils.isEmpty(respStr)) {
                        DialogUtil.showToast(getActivity(), "服务器正忙，请重试");
                    } else {
                        Gson gson = new Gson();
                        JishuJiaoliuBean tempList = gson.fromJson(respStr, JishuJiaoliuBean.class);
                        // Code 0 means success. On a refresh the parsed bean replaces mDataBean
                        // outright, and on load more only its result list is added to the existing
                        // one.
                        if (tempList.getCode() == 0) {
                            if(isLoadMore){
                                mDataBean.getResult().addAll(tempList.getResult());
                            }else{
                                mDataBean = tempList;
                            }
                            // The size checked is that of the page just answered: a page of fewer
                            // than 10 rows (a first page of 7, or 10 rows and then 3) is the last.
                            if (tempList.getResult() != null && tempList.getResult().size() < 10) {
                                mListView.setFootText();
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            // A non-zero code on a refresh empties the list, so rows from an
                            // earlier search do not stay on screen under the new keyword. A failed
                            // load more keeps the rows already shown.
                            if(!isLoadMore && mDataBean != null && mDataBean.getResult() != null) {
                                mDataBean.getResult().clear();
                                adapter.notifyDataSetChanged();
                            } else if (isLoadMore) {
                                page--;
                            }
                            DialogUtil.showToast(getActivity(), ""+tempList.getMsg());
                        }
                    }
                } catch (Exception e) {
                    DialogUtil.showToast(getActivity(), "服务器正忙，请重试");
                    e.printStackTrace();
                } finally {
                    // Runs after every path through onSuccess, so the list always leaves its
                    // refreshing or loading state and the mode flag is cleared.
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
                // A network or HTTP failure during load more steps the page back, for example 3 to
                // 2, so the next load more asks for page 3 again.
                if (isLoadMore) {
                    page--;
                    mListView.onLoadMoreComplete();
                } else {
                    mListView.onRefreshComplete();
                }
                isLoadMore = false;
                DialogUtil.dismissProgressDialog();
                DialogUtil.showToast(getActivity(), "服务器正忙，请重试");
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fabu_tv:
                // Publishing needs a logged-in user. Otherwise the login screen opens with request
                // code 10001, which onActivityResult sends to its default branch.
                if (MyApplication.getInstance(getActivity()).isLogin()) {
                    //发布
                    ActivityManager.getInstance().startNextActivity(getActivity(), JishuFabuActivity.class);
                } else {
                    //登录
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), 10001);
                }
                break;
            case R.id.sousuo_tv:
                // The search screen's answer comes back to onActivityResult under 20001.
                startActivityForResult(new Intent(getActivity(), JishuSearchActivity.class), 20001);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK answers are handled. For 20001 the returned keyword becomes both the
        // filter and the search bar text, and page 1 is reloaded, replacing the list.
        if (resultCode == Activity.RESULT_OK) {//判断结果码
            switch (requestCode) {//判断请求码，requestCode
                case 20001:
                    // 搜索结果
                    page = 1;
                    isLoadMore = false;
                    keywords = data.getStringExtra("keyword");
                    sousuoTv.setText(data.getStringExtra("keyword"));
                    getData();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reads mDataBean directly instead of holding its own copy. notifyDataSetChanged must follow
     * every change to mDataBean.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return (mDataBean != null && mDataBean.getResult() != null) ? mDataBean.getResult().size() : 0;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                // A new row is inflated only when no recycled view is offered. Its holder is
                // stored as the tag so later binds skip the findViewById calls.
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_jishujiaoliu, null);
                holder = new ViewHolder();
                holder.item_zhuangtai_tv = (TextView) convertView.findViewById(R.id.item_zhuangtai_tv);
                holder.item_name_Tv = (TextView) convertView.findViewById(R.id.item_name_Tv);
                holder.item_zuozhe_tv = (TextView) convertView.findViewById(R.id.item_zuozhe_tv);
                holder.item_shijian_tv = (TextView) convertView.findViewById(R.id.item_shijian_tv);
                holder.item_huifushu_tv = (TextView) convertView.findViewById(R.id.item_huifushu_tv);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // aid picks the badge. Any value outside "1" to "4" gets the same badge as "1".
            if(mDataBean.getResult().get(position).getAid().equals("1")){//1 求助 2 分享 3 讨论 4 交流
                holder.item_zhuangtai_tv.setBackgroundResource(R.drawable.jishuqiu);
            }else if(mDataBean.getResult().get(position).getAid().equals("2")){//1 求助 2 分享 3 讨论 4 交流
                holder.item_zhuangtai_tv.setBackgroundResource(R.drawable.jishufen);
            }else if(mDataBean.getResult().get(position).getAid().equals("3")){//1 求助 2 分享 3 讨论 4 交流
                holder.item_zhuangtai_tv.setBackgroundResource(R.drawable.jishutao);
            }else if(mDataBean.getResult().get(position).getAid().equals("4")){//1 求助 2 分享 3 讨论 4 交流
                holder.item_zhuangtai_tv.setBackgroundResource(R.drawable.jishujiao);
            }else{
                holder.item_zhuangtai_tv.setBackgroundResource(R.drawable.jishuqiu);
            }

            holder.item_name_Tv.setText(mDataBean.getResult().get(position).getTitle());
            holder.item_zuozhe_tv.setText(mDataBean.getResult().get(position).getName());
            holder.item_shijian_tv.setText(mDataBean.getResult().get(position).getCreated_at());
            // The count is shown after a leading space. It is the field that onResume overwrites
            // after a detail visit.
            holder.item_huifushu_tv.setText(" "+mDataBean.getResult().get(position).getAnum());

            // The listener is replaced on each bind so it captures the current position of a
            // recycled row. The index and bean are stored before the detail screen starts, so they
            // are in place when onResume runs.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tempIndex = position;
                    tempBean = mDataBean.getResult().get(position);
                    Intent it = new Intent();
                    it.putExtra("jishu", mDataBean.getResult().get(position));
                    ActivityManager.getInstance().startNextActivityWithParam(it, getActivity(), JishujiaoliuDetialActivity.class);
                }
            });

            return convertView;
        }


    }

    /**
     * Caches a row's five text views so a recycled row can be rebound without looking them up
     * again.
     */
    class ViewHolder {
        TextView item_zhuangtai_tv;
        TextView item_name_Tv;
        TextView item_zuozhe_tv;
        TextView item_shijian_tv;
        TextView item_huifushu_tv;

    }
}
