/*
 * Shows a paged, searchable list of parts sellers for the stored city, fetched from a remote
 * service and drawn by the inner adapter. onResume and pull-to-refresh go back to page 1, and
 * load-more moves to the next page. Both paths call getData, whose callbacks either replace
 * mPeijianData or append to it. The page and isLoadMore fields are shared between the list
 * listeners and those callbacks, so each callback ends the matching list state and clears
 * isLoadMore. Tapping a row opens PeijianMallDetialActivity with the seller's sid.
 */
package cn.torrevia.activity;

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
import cn.torrevia.bean.PeijianMallBean;
import cn.torrevia.common.ActivityManager;
import cn.torrevia.common.MyApplication;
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

public class WodePeijianShangActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton back;
    /**
     * Read-only search box: tapping it opens the search screen, and its text is sent as the title
     * filter on every fetch.
     */
    private TextView maintenancesearchEt;
    private CustomListView mListView;
    private MyAdapter adapter;

    /**
     * One-based page number sent to the server; each successful page is appended only when
     * isLoadMore is set.
     */
    private int page = 1;
    /**
     * Set by the load-more listener and read by the HTTP callbacks to choose between appending and
     * replacing, and between ending load-more and ending refresh.
     */
    private boolean isLoadMore = false;
    /**
     * Accumulated result of the current query; null until the first successful response, which the
     * adapter treats as an empty list.
     */
    private PeijianMallBean mPeijianData;

    private void assignViews() {
        back = (ImageButton) findViewById(R.id.back);
        maintenancesearchEt = (TextView) findViewById(R.id.maintenancesearchEt);
        mListView = (CustomListView) findViewById(R.id.mListView);
        back.setOnClickListener(this);
        maintenancesearchEt.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wode_peijian_shang);
        // Registers with ActivityManager so the back button can later hand this activity to
        // removeActivity.
        ActivityManager.getInstance().addActivity(this);
        assignViews();
        adapter = new MyAdapter();
        mListView.setAdapter(adapter);

        mListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts paging, so the next response replaces the list instead of
                // being appended.
                page = 1;
                isLoadMore = false;
                getData();
            }
        });
        mListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is bumped before the request; the callbacks step it back if the load
                // fails, so the same page is tried again next time.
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
        // Runs on first show and after returning from another screen. Android delivers
        // onActivityResult before onResume, so a keyword picked in the search screen is already in
        // maintenancesearchEt when this fetch builds its title parameter.
        page = 1;
        getData();
    }

    private void getData() {
        RequestParams params = new RequestParams();
        params.put("fn", "queryPjSellers");
        // The city id is read from the CITYINFO preferences under key "cid" each time, so a city
        // change takes effect on the next fetch.
        params.put("cityid", SharedPreUtil.getValue(this, SharedPreUtil.CITYINFO, "cid"));
        params.put("token", MyApplication.getInstance(this).getToken());
        params.put("page", page);
        params.put("title", maintenancesearchEt.getText().toString());
        MyHttpUtil.getInstance().getClient().post("http://app1.service.example:8082/EntInterface/servletLogin", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();

                DialogUtil.showProgressDialog(WodePeijianShangActivity.this, "请稍等...", true);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                DialogUtil.dismissProgressDialog();

                try {
                    // The response body is decoded as GBK before it is logged and parsed.
                    String result = new String(bytes, "GBK");
                    Log.e("result", "queryPjSellers:" + result);
                    if (TextUtils.isEmpty(result)) {
                        DialogUtil.showToast(WodePeijianShangActivity.this, "服务器正忙，请重试");
                        return;
                    }
                    Gson gson = new Gson();
                    PeijianMallBean tempList = gson.fromJson(result, PeijianMallBean.class);
                    // A code of 0 is the success case; any other code shows the server's msg.
                    if (tempList.getCode() == 0) {
                        if (isLoadMore) {
                            mPeijianData.getResult().addAll(tempList.getResult());
                        } else {
                            mPeijianData = tempList;
                        }
                        adapter.notifyDataSetChanged();
                        // A page with fewer than 10 rows is taken as the last one. For example,
                        // page 3 returning 7 rows calls setFootText, while 10 rows leaves the
                        // footer alone.
                        if (tempList.getResult().size() < 10) {
                            mListView.setFootText();
                        }
                    } else {
                        // A failed refresh clears the old rows so results from a previous query or
                        // city do not stay on screen, whereas a failed load-more keeps the rows
                        // already shown.
                        if (!isLoadMore) {

                            if (mPeijianData != null && mPeijianData.getResult() != null)
                                mPeijianData.getResult().clear();
                            adapter.notifyDataSetChanged();
                        } else {
                            // Undoes the increment from onLoadMore. For example, a failed request
                            // for page 3 sets page back to 2, so the next scroll asks for 3 again.
                            page--;
                        }


                        // Concatenating with an empty string yields text even when msg is null; it
                        // then shows as "null".
                        DialogUtil.showToast(WodePeijianShangActivity.this, tempList.getMsg() + "");
                    }
                } catch (Exception e) {
                    DialogUtil.showToast(WodePeijianShangActivity.this, "服务器正忙，请重试");
                    e.printStackTrace();
                } finally {
                    // Runs on every path through onSuccess, including the early return for an
                    // empty body, so the list's spinner always stops and isLoadMore is reset for
                    // the next request.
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
                // Network failure mirrors onSuccess's error path: a load-more failure rolls the
                // page back by one and a refresh failure just ends the refresh state.
                if (isLoadMore) {
                    page--;
                    mListView.onLoadMoreComplete();
                } else {
                    mListView.onRefreshComplete();
                }
                isLoadMore = false;
                DialogUtil.dismissProgressDialog();
                DialogUtil.showToast(WodePeijianShangActivity.this, "服务器正忙，请重试");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                ActivityManager.getInstance().removeActivity(this);
                break;
            case R.id.maintenancesearchEt:
                // Request code 10001 pairs with the case in onActivityResult that reads the
                // "keyword" extra.
                startActivityForResult(new Intent(WodePeijianShangActivity.this, PeijianMallSearchActivity.class), 10001);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed searches leave the field unchanged; on success only the text is set,
        // and the reload happens in onResume.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 10001:
                    maintenancesearchEt.setText(data.getStringExtra("keyword"));
                    break;
            }
        }
    }

    /**
     * Caches one row's child views in the row's tag so findViewById runs once per inflated row,
     * not on every bind.
     */
    class ViewHolder {
         NetworkImageView headpic;
         TextView name;
        TextView item_zhuanyetype_tv;
        TextView item_qiangshitype_tv;
        TextView item_dizhi_tv;
    }

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns 0 until data arrives or after a null result list, so the list can be shown
            // before the first response.
            return mPeijianData != null && mPeijianData.getResult() != null ? mPeijianData.getResult().size()
                    : 0;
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
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(WodePeijianShangActivity.this).inflate(R.layout.item_peijianmall, null);
                holder = new ViewHolder();
                holder.headpic = (NetworkImageView) convertView.findViewById(R.id.item_head_Iv);
                holder.name = (TextView) convertView.findViewById(R.id.item_name_Tv);
                holder.item_dizhi_tv = (TextView) convertView.findViewById(R.id.item_dizhi_tv);
                holder.item_zhuanyetype_tv = (TextView) convertView.findViewById(R.id.item_zhuanyetype_tv);
                holder.item_qiangshitype_tv = (TextView) convertView.findViewById(R.id.item_qiangshitype_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Defaults are set on every bind because recycled rows keep whatever image they had
            // before.
            holder.headpic.setDefaultImageResId(R.drawable.ic_stub);
            holder.headpic.setErrorImageResId(R.drawable.ic_stub);
            // Only values containing "http" are loaded. Anything else gets an empty URL, which
            // makes Volley's NetworkImageView drop the recycled row's old image and show the
            // default stub.
            if (!TextUtils.isEmpty(mPeijianData.getResult().get(position).getMtz()) && mPeijianData.getResult().get(position).getMtz().contains("http")) {
                holder.headpic.setImageUrl(mPeijianData.getResult().get(position).getMtz(),
                        BitmapCache.getImageloader(WodePeijianShangActivity.this));
            } else {
                holder.headpic.setImageUrl("", BitmapCache.getImageloader(WodePeijianShangActivity.this));
            }
            holder.name.setText(mPeijianData.getResult().get(position).getDwmc());
            holder.item_dizhi_tv.setText("地址：" + mPeijianData.getResult().get(position).getDwdz());
            holder.item_zhuanyetype_tv.setText("专业车型：" + mPeijianData.getResult().get(position).getZycx());
            holder.item_qiangshitype_tv.setText("强势车型：" + mPeijianData.getResult().get(position).getQscx());

            // A new listener is attached on each bind so a recycled row opens the seller at its
            // current position, not the one it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent();
                    it.putExtra("sid", mPeijianData.getResult().get(position).getSid());
                    ActivityManager.getInstance().startNextActivityWithParam(it,
                            WodePeijianShangActivity.this, PeijianMallDetialActivity.class);
                }
            });

            return convertView;
        }
    }

    @Override
    protected void setStatusBar() {
        // Tints the status bar with the app's primary dark color; BaseActivity calls this hook.
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimaryDark), 0);
    }
}
