/*
 * Shows a paged list of news items for the city id stored in shared preferences under CITYINFO
 * "cid", and opens ShowWebActivity for a tapped item. getData posts fn=queryNews with the current
 * page. Pull-to-refresh resets page to 1 and load-more raises it, and isLoadMore tells the
 * response handler whether to replace mBodyDatas or append to it. MyAdapter reads mBodyDatas
 * directly, so each change to it is followed by notifyDataSetChanged. A row shows up to three
 * images, chosen by how many comma-separated entries the item's image string holds.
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

public class ToutiaoActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton back;
    private CustomListView mListView;
    /**
     * List model shared by the response handler and MyAdapter. It stays null until the first
     * successful refresh.
     */
    private ToutiaoBean mBodyDatas;
    private MyAdapter adapter;
    /**
     * Page numbers start at 1. Load-more raises page before the request, and a failure lowers it
     * again: after page 2 has loaded, load-more asks for 3, and on failure page returns to 2 so
     * the next attempt asks for 3 again.
     */
    private int page = 1;
    /**
     * Set by the listeners before getData and cleared once the response is handled, so a request
     * with no listener behind it counts as a refresh.
     */
    private boolean isLoadMore = false;

    private void assignViews() {
        back = (ImageButton) findViewById(R.id.back);
        mListView = (CustomListView) findViewById(R.id.mListView);
        back.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toutiao);
        ActivityManager.getInstance().addActivity(this);
        assignViews();
        // The adapter is attached before any data arrives. getCount returns 0 until mBodyDatas is
        // set.
        adapter = new MyAdapter();
        mListView.setAdapter(adapter);
        // The first load runs with page 1 and isLoadMore false, so its response replaces
        // mBodyDatas.
        getData();
        mListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Both values must be reset before getData, because the request reads page and the
                // handler reads isLoadMore.
                page = 1;
                isLoadMore = false;
                getData();
            }
        });
        mListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // page is raised before the request so the new value is posted.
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                ActivityManager.getInstance().removeActivity(ToutiaoActivity.this);
                break;
            default:
                break;
        }
    }

    private void getData() {
        RequestParams params = new RequestParams();
        params.put("fn", "queryNews");
        // The city id is read from preferences on each request, so a changed city takes effect on
        // the next refresh or page.
        params.put("cityid", SharedPreUtil.getValue(ToutiaoActivity.this, SharedPreUtil.CITYINFO, "cid"));
        params.put("page", page);
        MyHttpUtil.getInstance().getClient().post("http://app.example:8082/EntInterface/servletLogin", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                DialogUtil.showProgressDialog(ToutiaoActivity.this, "请稍等...", true);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                DialogUtil.dismissProgressDialog();
                try {
                    String result = new String(bytes, "GBK");
                    Log.e("result", result);
                    if (TextUtils.isEmpty(result)) {
                        DialogUtil.showToast(ToutiaoActivity.this, "服务器正忙，请重试");
                    } else {
                        Gson gson = new Gson();
                        ToutiaoBean tempList = gson.fromJson(result, ToutiaoBean.class);
                        if (tempList.getCode() == 0) {
                            // Appending assumes an earlier refresh has already set mBodyDatas. A
                            // refresh replaces the whole model with the new response.
                            if (isLoadMore) {
                                mBodyDatas.getResult().addAll(tempList.getResult());
                            } else {
                                mBodyDatas = tempList;
                            }
                            // A page with fewer than 10 items is treated as the last one. For
                            // example, 7 items lead to setFootText, while exactly 10 leave it
                            // unset.
                            if (tempList.getResult() != null && tempList.getResult().size() < 10) {
                                mListView.setFootText();
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            if (isLoadMore) {
                                // On a nonzero code the page counter is rolled back so the same
                                // page is requested again.
                                page--;
                            }
                            DialogUtil.showToast(ToutiaoActivity.this, "" + tempList.getMsg());
                        }
                    }
                } catch (Exception e) {
                    DialogUtil.showToast(ToutiaoActivity.this, "服务器正忙，请重试");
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
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Matches the finally block above and also rolls back page for a failed load-more,
                // since no response arrived.
                if (isLoadMore) {
                    page--;
                    mListView.onLoadMoreComplete();
                } else {
                    mListView.onRefreshComplete();
                }
                isLoadMore = false;
                DialogUtil.dismissProgressDialog();
                DialogUtil.showToast(ToutiaoActivity.this, "服务器正忙，请重试");
            }
        });
    }


    @Override
    protected void setStatusBar() {
        // Passes 60 as the last argument, where ShowWebActivity passes 0 for the same call.
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimaryDark), 60);
    }

    /**
     * Binds each entry of mBodyDatas to an item_toutiao row. Views are recycled through a
     * ViewHolder stored in the tag.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns 0 when no model or list exists yet, so the list shows no rows instead of
            // reading a null model.
            if (mBodyDatas != null && mBodyDatas.getResult() != null) return mBodyDatas.getResult().size();
            return 0;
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
            ViewHolder holder;
            if (view == null) {
                // Inflating with a null parent skips the parent's layout parameters.
                view = LayoutInflater.from(ToutiaoActivity.this).inflate(R.layout.item_toutiao, null);
                holder = new ViewHolder();
                holder.item_head_cv = (NetworkImageView) view.findViewById(R.id.item_head_cv);
                holder.item_head1_cv = (NetworkImageView) view.findViewById(R.id.item_head1_cv);
                holder.item_head2_cv = (NetworkImageView) view.findViewById(R.id.item_head2_cv);
                holder.item_head3_cv = (NetworkImageView) view.findViewById(R.id.item_head3_cv);
                holder.item_neirong_tv = (TextView) view.findViewById(R.id.item_neirong_tv);
                holder.item_data_tv = (TextView) view.findViewById(R.id.item_data_tv);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // The single-image view is hidden first and shown again only in the one-entry case,
            // because a recycled row may still show it.
            holder.item_head_cv.setVisibility(View.GONE);
            // The image string is split on commas, and the entry count picks the layout. For
            // example, "a,b" gives two entries and uses head1 and head2, while four entries use
            // only the first three.
            String imagesurl[] = mBodyDatas.getResult().get(i).getImageslt().split(",");
            if (imagesurl == null) {
                holder.item_head_cv.setVisibility(View.GONE);
            } else if (imagesurl.length == 1) {
                holder.item_head1_cv.setVisibility(View.GONE);
                holder.item_head2_cv.setVisibility(View.GONE);
                holder.item_head3_cv.setVisibility(View.GONE);
                // An entry is shown only when it is non-empty and contains "http". Otherwise the
                // view is hidden and given an empty URL, which clears the URL a recycled row
                // carried.
                if (!TextUtils.isEmpty(imagesurl[0]) && imagesurl[0].contains("http")) {
                    holder.item_head_cv.setVisibility(View.VISIBLE);
                    holder.item_head_cv.setImageUrl(imagesurl[0],
                            BitmapCache.getImageloader(ToutiaoActivity.this));
                } else {
                    holder.item_head_cv.setVisibility(View.GONE);
                    holder.item_head_cv.setImageUrl("",
                            BitmapCache.getImageloader(ToutiaoActivity.this));
                }
            } else if (imagesurl.length == 2) {
                holder.item_head_cv.setVisibility(View.GONE);
                // With two images, head3 is INVISIBLE rather than GONE, so it keeps its space and
                // the two images stay the same width as in a three-image row.
                holder.item_head3_cv.setVisibility(View.INVISIBLE);
                if (!TextUtils.isEmpty(imagesurl[0]) && imagesurl[0].contains("http")) {
                    holder.item_head1_cv.setVisibility(View.VISIBLE);
                    holder.item_head1_cv.setImageUrl(imagesurl[0],
                            BitmapCache.getImageloader(ToutiaoActivity.this));
                } else {
                    holder.item_head1_cv.setVisibility(View.GONE);
                    holder.item_head1_cv.setImageUrl("",
                            BitmapCache.getImageloader(ToutiaoActivity.this));
                }
                if (!TextUtils.isEmpty(imagesurl[1]) && imagesurl[1].contains("http")) {
                    holder.item_head2_cv.setVisibility(View.VISIBLE);
                    holder.item_head2_cv.setImageUrl(imagesurl[1],
                            BitmapCache.getImageloader(ToutiaoActivity.this));
                } else {
                    holder.item_head2_cv.setVisibility(View.GONE);
                    holder.item_head2_cv.setImageUrl("",
                            BitmapCache.getImageloader(ToutiaoActivity.this));
                }
            } else if (imagesurl.length >= 3) {
                holder.item_head_cv.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(imagesurl[0]) && imagesurl[0].contains("http")) {
                    holder.item_head1_cv.setVisibility(View.VISIBLE);
                    holder.item_head1_cv.setImageUrl(imagesurl[0],
                            BitmapCache.getImageloader(ToutiaoActivity.this));
                } else {
                    holder.item_head1_cv.setVisibility(View.GONE);
                    holder.item_head1_cv.setImageUrl("",
                            BitmapCache.getImageloader(ToutiaoActivity.this));
                }
                if (!TextUtils.isEmpty(imagesurl[1]) && imagesurl[1].contains("http")) {
                    holder.item_head2_cv.setVisibility(View.VISIBLE);
                    holder.item_head2_cv.setImageUrl(imagesurl[1],
                            BitmapCache.getImageloader(ToutiaoActivity.this));
                } else {
                    holder.item_head2_cv.setVisibility(View.GONE);
                    holder.item_head2_cv.setImageUrl("",
                            BitmapCache.getImageloader(ToutiaoActivity.this));
                }
                if (!TextUtils.isEmpty(imagesurl[2]) && imagesurl[2].contains("http")) {
                    holder.item_head3_cv.setVisibility(View.VISIBLE);
                    holder.item_head3_cv.setImageUrl(imagesurl[2],
                            BitmapCache.getImageloader(ToutiaoActivity.this));
                } else {
                    holder.item_head3_cv.setVisibility(View.GONE);
                    holder.item_head3_cv.setImageUrl("",
                            BitmapCache.getImageloader(ToutiaoActivity.this));
                }
            }
            // Title and created_at come from the same entry i used for the images.
            holder.item_neirong_tv.setText(mBodyDatas.getResult().get(i).getTitle());
            holder.item_data_tv.setText(mBodyDatas.getResult().get(i).getCreated_at());
            // The listener captures the final position i and sends that entry's nid and url under
            // the extra keys that ShowWebActivity reads.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent it = new Intent();
                    it.putExtra("nid", mBodyDatas.getResult().get(i).getNid());
                    it.putExtra("url", mBodyDatas.getResult().get(i).getUrl());
                    ActivityManager.getInstance().startNextActivityWithParam(it, ToutiaoActivity.this, ShowWebActivity.class);
                }
            });
            return view;
        }
    }

    /**
     * Holds the four image views and two text views of one row, so a recycled view needs no
     * repeated findViewById.
     */
    class ViewHolder {
        NetworkImageView item_head_cv;
        NetworkImageView item_head1_cv;
        NetworkImageView item_head2_cv;
        NetworkImageView item_head3_cv;
        TextView item_neirong_tv;
        TextView item_data_tv;
    }

}
