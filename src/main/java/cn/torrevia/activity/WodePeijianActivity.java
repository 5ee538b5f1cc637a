/*
 * Lists entries from the "querySYCHPjApplys" call page by page, for the city stored in shared
 * preferences and filtered by the text in the search label. Tapping a row opens a detail screen by
 * that row's pjid. The refresh and load-more listeners set page and isLoadMore and call getData,
 * and the handler appends to or replaces mDataBean and ends the matching animation. The search
 * label opens a search screen for a result, and the returned keyword is only written into the
 * label. The fetch that sends it as the title comes from onResume, which Android runs after
 * onActivityResult when the screen returns.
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
import cn.torrevia.bean.ShipinZhuapaiBean;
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

public class WodePeijianActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton back;
    //搜索
    private TextView maintenancesearchEt;
    //筛选
    private TextView shaixuan;
    //页数
    private int page = 1;
    //自定义listview
    private CustomListView mListView;
    //适配器
    private MyAdapter adapter;
    //数据bean
    private ShipinZhuapaiBean mDataBean;
    //是否加载更多
    private boolean isLoadMore = false;

    /**
     * The search view is a TextView used as a button, and its text is later read by getData as the
     * title filter. Must run after setContentView.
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
        setContentView(R.layout.activity_wode_peijian);
        // Adds this screen to the shared ActivityManager; the back button's handler passes the
        // same instance to removeActivity.
        ActivityManager.getInstance().addActivity(this);
        assignViews();
        adapter = new MyAdapter();
        mListView.setAdapter(adapter);
        mListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh goes back to page 1 and clears isLoadMore so the response replaces the
                // list.
                page = 1;
                isLoadMore = false;
                getData();
            }
        });

        mListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is advanced first and stepped back by the handlers on failure or a
                // non-zero code. For example, a failed page 4 leaves page at 3, so a retry asks
                // for 4 again.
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
        // Runs on first display and on each return, including the return from the search screen,
        // so a new keyword is applied from page 1.
        page = 1;
        getData();
    }

    /**
     * Posts one page request. The params include type "1", the city id read under the "cid" key of
     * the CITYINFO preferences, the current page and the label's text; an empty label sends an
     * empty title.
     */
    private void getData() {
        RequestParams params = new RequestParams();
        params.put("fn", "querySYCHPjApplys");
        params.put("token", MyApplication.getInstance(this).getToken());
        params.put("type", "1");
        params.put("cityid", SharedPreUtil.getValue(this, SharedPreUtil.CITYINFO, "cid"));
        params.put("page", page);
        params.put("title", maintenancesearchEt.getText().toString());
        MyHttpUtil.getInstance().getClient().post("http://app1.carservice.example:8082/EntInterface/servletLogin", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The dialog opened here is dismissed by both onSuccess and onFailure.
                DialogUtil.showProgressDialog(WodePeijianActivity.this, "请稍等...", true);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                DialogUtil.dismissProgressDialog();
                try {
                    // The body is decoded as GBK, and an empty body gets the same toast as a parse
                    // error.
                    String result = new String(bytes, "GBK");
                    Log.e("result", "querySPZPPjApplys" + result);
                    if (TextUtils.isEmpty(result)) {
                        Toast.makeText(WodePeijianActivity.this, "暂无信息！", Toast.LENGTH_SHORT).show();
                    } else {
                        Gson gson = new Gson();
                        ShipinZhuapaiBean tempList = gson.fromJson(result, ShipinZhuapaiBean.class);
                        // Code 0 means the page arrived. Load-more appends its rows to the current
                        // list; otherwise the bean is replaced whole.
                        if (tempList.getCode() == 0) {
                            if (isLoadMore) {
                                mDataBean.getResult().addAll(tempList.getResult());
                            } else {
                                mDataBean = tempList;

                            }
                            // Fewer than 10 rows marks the last page and sets the footer text. For
                            // example, 3 rows set it and 10 rows do not.
                            if (tempList.getResult().size() < 10) {
                                mListView.setFootText();
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            // On a non-zero code, a refresh clears the shown rows only when there
                            // are fewer than 10 of them, and a load-more rolls the page back. The
                            // server's msg is then shown.
                            if (!isLoadMore) {
                                if (mDataBean != null && mDataBean.getResult() != null &&
                                        mDataBean.getResult().size() < 10) {
                                    mDataBean.getResult().clear();
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                page--;
                            }
                            DialogUtil.showToast(WodePeijianActivity.this, "" + tempList.getMsg());
                        }
                    }
                } catch (Exception e) {
                    // JSON or decoding errors land here, and the finally block still stops the
                    // list's animation.
                    Toast.makeText(WodePeijianActivity.this, "暂无信息！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                } finally {
                    // Stops the animation that matches the request and resets the flag, so the
                    // next fetch counts as a refresh.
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
                // the current rows.
                if (isLoadMore) {
                    page--;
                    mListView.onLoadMoreComplete();

                } else {
                    mListView.onRefreshComplete();
                }
                isLoadMore = false;
                DialogUtil.dismissProgressDialog();
                Toast.makeText(WodePeijianActivity.this, "暂无信息！", Toast.LENGTH_SHORT).show();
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
                // Request code 10001 ties the search screen's result to the case in
                // onActivityResult.
                startActivityForResult(new Intent(this, SanyuanCuihuaSearchActivity.class), 10001);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled search leaves the label as it was. On RESULT_OK the keyword is only written
        // into the label; the fetch that uses it comes from the onResume that follows.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10001:
                    maintenancesearchEt.setText(data.getStringExtra("keyword"));
                    break;
            }
        }
    }

    /**
     * Holds a row's views so that recycled rows skip the findViewById lookups.
     */
    class HViewHolder {
        NetworkImageView item_touxiang_niv;
        TextView item_biaoti_Tv;
        TextView item_jianjie_tv;
        TextView item_jiage_tv;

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
            final HViewHolder holder;
            // A row is inflated only when no recycled view is passed in; otherwise the holder
            // stored in the tag is reused.
            if (view == null) {
                view = LayoutInflater.from(WodePeijianActivity.this).inflate(R.layout.item_peijianlist, null);
                holder = new HViewHolder();
                holder.item_biaoti_Tv = (TextView) view.findViewById(R.id.item_biaoti_Tv);//标题
                holder.item_jianjie_tv = (TextView) view.findViewById(R.id.item_jianjie_tv);//简介
                holder.item_jiage_tv = (TextView) view.findViewById(R.id.item_jiage_tv);//价格
                holder.item_touxiang_niv = (NetworkImageView) view.findViewById(R.id.item_touxiang_niv);//图片
                view.setTag(holder);
            } else {
                holder = (HViewHolder) view.getTag();
            }
            holder.item_biaoti_Tv.setText(mDataBean.getResult().get(i).getPjmc());
            holder.item_jianjie_tv.setText(mDataBean.getResult().get(i).getPjjj());
            holder.item_jiage_tv.setText(mDataBean.getResult().get(i).getCsjg());
            // The stub drawable is shown both while the image loads and when loading fails.
            holder.item_touxiang_niv.setDefaultImageResId(R.drawable.ic_stub);
            holder.item_touxiang_niv.setErrorImageResId(R.drawable.ic_stub);

            // Only a non-empty value containing "http" is loaded. Otherwise an empty URL makes
            // Volley's NetworkImageView cancel any pending load and show the default image, which
            // also clears the image a recycled row showed for an earlier item.
            if (!TextUtils.isEmpty(mDataBean.getResult().get(i).getLbtp()) && mDataBean.getResult().get(i).getLbtp().contains("http")) {
                holder.item_touxiang_niv.setImageUrl(mDataBean.getResult().get(i)
                        .getLbtp(), BitmapCache.getImageloader(WodePeijianActivity.this));
            } else {
                holder.item_touxiang_niv.setImageUrl("", BitmapCache.getImageloader(WodePeijianActivity.this));
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent it = new Intent();
                    // Only the row's pjid string goes to the detail screen, not the row object.
                    it.putExtra("pjid", mDataBean.getResult().get(i).getPjid());
                    ActivityManager.getInstance().startNextActivityWithParam(it, WodePeijianActivity.this, PeijianShangchengDetialActivity.class);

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
