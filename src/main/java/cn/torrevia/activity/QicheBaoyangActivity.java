/*
 * Shows a paged list of maintenance parts for the saved city, optionally filtered by a search
 * keyword. getData posts the page number and keyword and decodes the GBK reply with Gson. It then
 * either replaces mDataBean or appends to it, depending on isLoadMore. The pull-to-refresh and
 * load-more listeners set page and isLoadMore before each request, and the response handlers reset
 * isLoadMore afterwards. MyAdapter draws its rows straight from mDataBean. The search screen is
 * started for a result, and the keyword it returns restarts the list at page 1.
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
import android.widget.Toast;

import cn.torrevia.R;
import cn.torrevia.bean.QichebaoyangBean;
import cn.torrevia.common.ActivityManager;
import cn.torrevia.exmpleui.BaseActivity;
import cn.torrevia.library.StatusBarUtil;
import cn.torrevia.utils.BitmapCache;
import cn.torrevia.utils.DialogUtil;
import cn.torrevia.utils.MyHttpUtil;
import cn.torrevia.utils.SharedPreUtil;
import cn.torrevia.view.CustomListView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * 汽车保养
 */
public class QicheBaoyangActivity extends BaseActivity implements View.OnClickListener{

    private ImageButton back;
    private TextView maintenancesearchEt, shaixuan;
    private CustomListView mListView;
    private MyAdapter adapter;
    private QichebaoyangBean mDataBean;
    /**
     * One-based page number sent to the server; load-more raises it before the request and lowers
     * it again if the request fails.
     */
    private int page = 1;
    /**
     * True only while a load-more request is in flight; tells the response handler to append rows
     * instead of replacing them.
     */
    private boolean isLoadMore = false;
    /**
     * Sent as the title filter; starts empty and is replaced by whatever keyword the search screen
     * returns.
     */
    private String keywords = "";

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
        setContentView(R.layout.activity_qiche_baoyang);
        ActivityManager.getInstance().addActivity(this);
        assignViews();

        // The adapter is attached before the first request, so getCount reports 0 until mDataBean
        // is filled.
        adapter = new MyAdapter();
        mListView.setAdapter(adapter);

        getData();

        mListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always goes back to the first page, and isLoadMore false makes the
                // reply replace mDataBean.
                page = 1;
                isLoadMore = false;
                getData();
            }
        });

        mListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Example: after pages 1 and 2, this asks for page 3; on failure page drops back
                // to 2, so the next scroll asks for page 3 again.
                page++;
                isLoadMore = true;
                getData();
            }
        });

        mListView.setCanRefresh(true);
        mListView.setCanLoadMore(true);
        mListView.setAutoLoadMore(true);
    }

    private void getData() {
        RequestParams params = new RequestParams();
        String fn = "queryQBPjApplys";
        params.put("fn", fn);
        // City id comes from the shared preferences stored under CITYINFO.
        params.put("cityid", SharedPreUtil.getValue(this, SharedPreUtil.CITYINFO, "cid"));
        params.put("title", keywords);
        params.put("page", page);

        MyHttpUtil.getInstance().getClient().post("http://app1.autoservice.example:8082/EntInterface/servletLogin", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                DialogUtil.showProgressDialog(QicheBaoyangActivity.this, "请稍等...", true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                DialogUtil.dismissProgressDialog();
                try {
                    // The reply is decoded as GBK before it is checked for emptiness and parsed.
                    String result = new String(responseBody, "GBK");
                    Log.e("result", fn + result);
                    if (TextUtils.isEmpty(result)) {
                        Toast.makeText(QicheBaoyangActivity.this, "暂无信息！", Toast.LENGTH_SHORT).show();
                    } else {
                        Gson gson = new Gson();
                        QichebaoyangBean tempList = gson.fromJson(result, QichebaoyangBean.class);
                        // Only code 0 counts as success; any other code takes the error branch and
                        // shows the server's msg.
                        if (tempList.getCode() == 0) {
                            if (isLoadMore) {
                                // Appending requires mDataBean to exist already, which holds once
                                // a first page has arrived and been stored below.
                                mDataBean.getResult().addAll(tempList.getResult());
                            } else {
                                mDataBean = tempList;
                            }
                            // The count is taken over the page just answered: a page of fewer
                            // than 10 (a first page of 7, or 10 + 10 + 3) is the last one.
                            if (tempList.getResult().size() < 10) {
                                mListView.setFootText();
                            }
                            adapter.notifyDataSetChanged();

                        } else {
                            // On a refresh, an error code empties the list so rows from an earlier
                            // query do not stay visible. On load-more, the rows already shown are
                            // kept and the page is asked again next time.
                            if (!isLoadMore && mDataBean != null) {
                                mDataBean.getResult().clear();
                                adapter.notifyDataSetChanged();
                            } else if (isLoadMore) {
                                page--;
                            }
                            DialogUtil.showToast(QicheBaoyangActivity.this, tempList.getMsg() + "");
                        }
                    }

                } catch (Exception e) {
                    Toast.makeText(QicheBaoyangActivity.this, "暂无信息！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                } finally {
                    // Whatever the outcome, the list's matching spinner is stopped and isLoadMore
                    // is cleared. A later request is therefore treated as a refresh unless the
                    // load-more listener sets the flag again.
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
                // Network failure rolls back the page increment made by load-more; a failed
                // refresh leaves page at 1.
                if (isLoadMore) {
                    page--;
                    mListView.onLoadMoreComplete();
                } else {
                    mListView.onRefreshComplete();
                }
                isLoadMore = false;
                DialogUtil.dismissProgressDialog();
                Toast.makeText(QicheBaoyangActivity.this, "暂无信息！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                ActivityManager.getInstance().removeActivity(this);
                break;
            case R.id.maintenancesearchEt:
                // Request code 20001 is matched in onActivityResult to pick up the chosen keyword.
                startActivityForResult(new Intent(this, QicheBaoyangSearchActivity.class), 20001);
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The search screen's cancel action also returns RESULT_OK, with an empty keyword, so the
        // list reloads without a title filter.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 20001:
                    keywords = data.getStringExtra("keyword");
                    maintenancesearchEt.setText(data.getStringExtra("keyword"));
                    // A new keyword always restarts at page 1. isLoadMore is already false after
                    // the last response, so the reply replaces the old rows.
                    page = 1;
                    getData();
                    break;
            }
        }

    }

    /**
     * Holds a row's child views so findViewById runs only when a row is first inflated.
     */
    class HViewHolder {
        NetworkImageView item_touxiang_niv;
        TextView item_biaoti_Tv, item_jianjie_tv, item_jiage_tv;
    }

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns 0 before the first successful reply or when the parsed result list is null.
            return mDataBean != null && mDataBean.getResult() != null ? mDataBean.getResult().size() : 0;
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
            HViewHolder holder = null;
            // A null convertView means a new row must be inflated; otherwise the recycled row's
            // holder is reused from its tag.
            if (view == null) {
                view = LayoutInflater.from(QicheBaoyangActivity.this).inflate(R.layout.item_peijianlist, null);
                holder = new HViewHolder();
                holder.item_biaoti_Tv = (TextView) view.findViewById(R.id.item_biaoti_Tv);
                holder.item_jianjie_tv = (TextView) view.findViewById(R.id.item_jianjie_tv);
                holder.item_jiage_tv = (TextView) view.findViewById(R.id.item_jiage_tv);

                holder.item_touxiang_niv = (NetworkImageView) view.findViewById(R.id.item_touxiang_niv);
                view.setTag(holder);
            } else {
                holder = (HViewHolder) view.getTag();
            }

            // Rows are read from mDataBean by position i rather than through getItem.
            holder.item_biaoti_Tv.setText(mDataBean.getResult().get(i).getPjmc());
            holder.item_jianjie_tv.setText(mDataBean.getResult().get(i).getPjjj());
            holder.item_jiage_tv.setText(mDataBean.getResult().get(i).getCsjg());

            holder.item_touxiang_niv.setDefaultImageResId(R.drawable.ic_stub);
            holder.item_touxiang_niv.setErrorImageResId(R.drawable.ic_stub);
            // Only a non-empty value containing "http" is loaded. Any other value gets an empty
            // URL, so a recycled row drops its previous item's image and shows the stub.
            if (!TextUtils.isEmpty(mDataBean.getResult().get(i).getLbtp()) && mDataBean.getResult().get(i).getLbtp().contains("http")) {
                holder.item_touxiang_niv.setImageUrl(mDataBean.getResult().get(i).getLbtp(), BitmapCache.getImageloader(QicheBaoyangActivity.this));
            } else {
                holder.item_touxiang_niv.setImageUrl("", BitmapCache.getImageloader(QicheBaoyangActivity.this));
            }

            // Position i is captured in the listener, so the tap opens the detail screen with that
            // row's pjid.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent();
                    it.putExtra("pjid", mDataBean.getResult().get(i).getPjid());
                    ActivityManager.getInstance().startNextActivityWithParam(it, QicheBaoyangActivity.this, PeijianShangchengDetialActivity.class);
                }
            });
            return view;
        }
    }

    @Override
    protected void setStatusBar() {
        // Colors the status bar with colorPrimaryDark; the last argument is passed as 0.
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimaryDark), 0);
    }
}
