/*
 * Shows a paged list of industry news for the stored city and the user's token, with
 * pull-to-refresh and load-more; tapping a row opens a web view with the item's nid and url. page
 * and isLoadMore are shared state: onRefresh and onResume reset them to page 1, and onLoadMore
 * increments page. All three then call getData, whose handler either replaces mBodyDatas or
 * appends to it, and clears isLoadMore when done. The adapter draws each row from mBodyDatas,
 * choosing a one-image or a multi-image layout from how many comma-separated entries the thumbnail
 * field holds.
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
import cn.torrevia.bean.ToutiaoBean;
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

/**
 * 我的行业资讯
 */
public class WodeHangyeActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton back;
    private CustomListView mListView;

    private MyAdapter adapter;
    /**
     * 1-based page number sent with each request; it is rolled back by one when a load-more fails,
     * so the next load-more asks for the same page again.
     */
    private int page = 1;
    /**
     * Tells the response handler whether to append or replace, and which completion callback the
     * list gets; it is reset to false after every response, whether it succeeds or fails.
     */
    private boolean isLoadMore = false;
    /**
     * Rows of every page loaded since the last refresh; null until the first successful parse, and
     * the adapter shows zero rows while it is null.
     */
    private ToutiaoBean mBodyDatas;

    private void assignViews() {
        back = (ImageButton) findViewById(R.id.back);
        mListView = (CustomListView) findViewById(R.id.mListView);
        back.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wode_hangye);
        ActivityManager.getInstance().addActivity(WodeHangyeActivity.this);
        assignViews();
        adapter = new MyAdapter();
        mListView.setAdapter(adapter);

        mListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                isLoadMore = false;
                getData();
            }
        });

        mListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // For example, after pages 1 and 2 are loaded, page becomes 3; if that request
                // fails, it is brought back to 2.
                page = page + 1;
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
        // Reloads from page 1 each time the screen becomes visible, including straight after
        // onCreate and on return from the web view, which is why onCreate does not call getData
        // itself.
        isLoadMore = false;
        page = 1;
        getData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                ActivityManager.getInstance().removeActivity(WodeHangyeActivity.this);
                break;
        }
    }

    private void getData() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("fn", "queryNews");
        // Each request carries the application's token, the city id from preferences and the
        // current page.
        requestParams.put("token", MyApplication.getInstance(WodeHangyeActivity.this).getToken());
        requestParams.put("cityid", SharedPreUtil.getValue(WodeHangyeActivity.this, SharedPreUtil.CITYINFO, "cid"));
        requestParams.put("page", page);
        MyHttpUtil.getInstance().getClient().post("http://app1.api.example:8082/EntInterface/servletLogin",
                requestParams, new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // The blocking progress dialog is shown for every request, and both the
                        // success and failure paths dismiss it first.
                        DialogUtil.showProgressDialog(WodeHangyeActivity.this, "请稍等...", true);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        DialogUtil.dismissProgressDialog();
                        try {
                            String result = new String(responseBody, "GBK");
                            Log.e("result", result);
                            if (TextUtils.isEmpty(result)) {
                                DialogUtil.showToast(WodeHangyeActivity.this, "服务器正忙，请重试");
                            } else {
                                Gson gson = new Gson();
                                ToutiaoBean tempList = gson.fromJson(result, ToutiaoBean.class);
                                // Code 0 is success: a load-more appends the new page to the rows
                                // already shown, while a refresh replaces the whole bean.
                                if (tempList.getCode() == 0) {
                                    if (isLoadMore) {
                                        mBodyDatas.getResult().addAll(tempList.getResult());
                                    } else {
                                        mBodyDatas = tempList;
                                    }
                                    // A page with fewer than 10 items is treated as the last one,
                                    // and the list's footer text is set; for example, a page of 7
                                    // items triggers it, while a full page of 10 does not.
                                    if (tempList.getResult() != null && tempList.getResult().size() < 10)
                                        mListView.setFootText();
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // On a nonzero code, a refresh empties the list, while a
                                    // load-more keeps the rows already shown and rolls page back
                                    // so the next load-more retries that page.
                                    if (!isLoadMore) {
                                        if (mBodyDatas != null && mBodyDatas.getResult() != null)
                                            mBodyDatas.getResult().clear();
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        page--;
                                    }
                                    DialogUtil.showToast(WodeHangyeActivity.this, "" + tempList.getMsg());
                                }
                            }
                        } catch (Exception e) {
                            DialogUtil.showToast(WodeHangyeActivity.this, "服务器正忙，请重试");
                            e.printStackTrace();
                        } finally {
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
                        // Failure mirrors the success path: a load-more rolls page back and ends
                        // the load-more state, while a refresh only ends the refresh state.
                        if (isLoadMore) {
                            page--;
                            mListView.onLoadMoreComplete();
                        } else {
                            mListView.onRefreshComplete();
                        }
                        isLoadMore = false;
                        DialogUtil.dismissProgressDialog();
                        DialogUtil.showToast(WodeHangyeActivity.this, "服务器正忙，请重试");
                    }
                });
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(WodeHangyeActivity.this, getResources().getColor(R.color.colorPrimaryDark), 60);
    }

    /**
     * Holds one large and three small image views plus the title and date text views of an
     * item_toutiao row, so getView looks them up only once per inflated view.
     */
    class ViewHolder {
        NetworkImageView item_head_cv, item_head1_cv, item_head2_cv, item_head3_cv;
        TextView item_neirong_tv, item_data_tv;

    }

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (mBodyDatas == null || mBodyDatas.getResult() == null)
                return 0;
            return mBodyDatas.getResult().size();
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
                convertView = LayoutInflater.from(WodeHangyeActivity.this).inflate(R.layout.item_toutiao, null);
                holder = new ViewHolder();

                holder.item_head_cv = (NetworkImageView) convertView.findViewById(R.id.item_head_cv);
                holder.item_head1_cv = (NetworkImageView) convertView.findViewById(R.id.item_head1_cv);
                holder.item_head2_cv = (NetworkImageView) convertView.findViewById(R.id.item_head2_cv);
                holder.item_head3_cv = (NetworkImageView) convertView.findViewById(R.id.item_head3_cv);

                holder.item_neirong_tv = (TextView) convertView.findViewById(R.id.item_neirong_tv);
                holder.item_data_tv = (TextView) convertView.findViewById(R.id.item_data_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The single-image view is hidden first, so a recycled row never keeps it from an
            // earlier item; each branch below then sets the visibility of the views it uses.
            holder.item_head_cv.setVisibility(View.GONE);
            // The comma-separated thumbnail field decides the layout. A value without commas,
            // including an empty one, gives one element and the single-image layout; "a,b" gives
            // two and shows two small images.
            String[] imagesurl = mBodyDatas.getResult().get(position).
                    getImageslt().split(",");

            if (imagesurl == null) {
                holder.item_head_cv.setVisibility(View.GONE);
            } else if (imagesurl.length == 1) {
                holder.item_head1_cv.setVisibility(View.GONE);
                holder.item_head2_cv.setVisibility(View.GONE);
                holder.item_head3_cv.setVisibility(View.GONE);

                // The image is shown only when the entry contains "http"; otherwise the view is
                // hidden, and an empty URL clears any picture left over from a recycled row.
                if (!TextUtils.isEmpty(imagesurl[0]) &&
                        imagesurl[0].contains("http")) {
                    holder.item_head_cv.setVisibility(View.VISIBLE);
                    holder.item_head_cv.setImageUrl(imagesurl[0], BitmapCache.getImageloader(WodeHangyeActivity.this));
                } else {
                    holder.item_head_cv.setVisibility(View.GONE);
                    holder.item_head_cv.setImageUrl("", BitmapCache.getImageloader(WodeHangyeActivity.this));
                }

            } else if (imagesurl.length == 2) {
                holder.item_head_cv.setVisibility(View.GONE);
                // The third slot is made INVISIBLE rather than GONE, so it keeps its space in the
                // layout when only two images are shown.
                holder.item_head3_cv.setVisibility(View.INVISIBLE);

                if (!TextUtils.isEmpty(imagesurl[0]) &&
                        imagesurl[0].contains("http")) {
                    holder.item_head1_cv.setVisibility(View.VISIBLE);
                    holder.item_head1_cv.setImageUrl(imagesurl[0], BitmapCache.getImageloader(WodeHangyeActivity.this));
                } else {
                    holder.item_head1_cv.setVisibility(View.GONE);
                    holder.item_head1_cv.setImageUrl("", BitmapCache.getImageloader(WodeHangyeActivity.this));
                }

                if (!TextUtils.isEmpty(imagesurl[1]) &&
                        imagesurl[1].contains("http")) {
                    holder.item_head2_cv.setVisibility(View.VISIBLE);
                    holder.item_head2_cv.setImageUrl(imagesurl[1], BitmapCache.getImageloader(WodeHangyeActivity.this));
                } else {
                    holder.item_head2_cv.setVisibility(View.GONE);
                    holder.item_head2_cv.setImageUrl("", BitmapCache.getImageloader(WodeHangyeActivity.this));
                }

            } else if (imagesurl.length >= 3) {
                holder.item_head_cv.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(imagesurl[0]) &&
                        imagesurl[0].contains("http")) {
                    holder.item_head1_cv.setVisibility(View.VISIBLE);
                    holder.item_head1_cv.setImageUrl(imagesurl[0], BitmapCache.getImageloader(WodeHangyeActivity.this));
                } else {
                    holder.item_head1_cv.setVisibility(View.GONE);
                    holder.item_head1_cv.setImageUrl("", BitmapCache.getImageloader(WodeHangyeActivity.this));
                }

                if (!TextUtils.isEmpty(imagesurl[1]) &&
                        imagesurl[1].contains("http")) {
                    holder.item_head2_cv.setVisibility(View.VISIBLE);
                    holder.item_head2_cv.setImageUrl(imagesurl[1], BitmapCache.getImageloader(WodeHangyeActivity.this));
                } else {
                    holder.item_head2_cv.setVisibility(View.GONE);
                    holder.item_head2_cv.setImageUrl("", BitmapCache.getImageloader(WodeHangyeActivity.this));
                }

                if (!TextUtils.isEmpty(imagesurl[2]) &&
                        imagesurl[2].contains("http")) {
                    holder.item_head3_cv.setVisibility(View.VISIBLE);
                    holder.item_head3_cv.setImageUrl(imagesurl[2], BitmapCache.getImageloader(WodeHangyeActivity.this));
                } else {
                    holder.item_head3_cv.setVisibility(View.GONE);
                    holder.item_head3_cv.setImageUrl("", BitmapCache.getImageloader(WodeHangyeActivity.this));
                }

            }

            // Title and creation time are set on every bind, whatever image layout was chosen
            // above.
            holder.item_neirong_tv.setText(mBodyDatas.getResult().get(position).getTitle());
            holder.item_data_tv.setText(mBodyDatas.getResult().get(position).getCreated_at());

            // The listener is set again on each bind, so the captured position matches the current
            // row; that row's nid and url are passed to ShowWebActivity.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent it = new Intent();
                    it.putExtra("nid", mBodyDatas.getResult().get(position).getNid());
                    it.putExtra("url", mBodyDatas.getResult().get(position).getUrl());
                    ActivityManager.getInstance().startNextActivityWithParam(it,
                            WodeHangyeActivity.this, ShowWebActivity.class);
                }
            });

            return convertView;
        }
    }
}
