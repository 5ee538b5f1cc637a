/*
 * Fetches one page of parts entries for the stored city from the server and shows them in a grid;
 * tapping a cell opens the detail screen with that entry's pjid. onCreate binds the views and the
 * adapter, then calls getData once. The async response handler replaces the shared mDataBean and
 * notifies the adapter, which reads every cell's text and image straight from that field. The
 * activity registers itself with ActivityManager on create, and the back button removes it through
 * the same manager.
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
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.torrevia.R;
import cn.torrevia.bean.WeiqiJianceBean;
import cn.torrevia.common.ActivityManager;
import cn.torrevia.exmpleui.BaseActivity;
import cn.torrevia.library.StatusBarUtil;
import cn.torrevia.utils.BitmapCache;
import cn.torrevia.utils.DialogUtil;
import cn.torrevia.utils.MyHttpUtil;
import cn.torrevia.utils.SharedPreUtil;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * 配件列表，点击进入配件详情
 */
public class WeiqiJianceActivity extends BaseActivity {

    private ImageButton back;

    private GridView mGridView;
    private MyAdapter adapter;
    /**
     * Last decoded server response, shared by the response handler and the adapter; it stays null
     * until the first successful parse, and the adapter reports zero cells while it is null.
     */
    private WeiqiJianceBean mDataBean;

    private void assignViews() {
        back = (ImageButton) findViewById(R.id.back);
        mGridView = (GridView) findViewById(R.id.mGridView);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the screen through the same manager that onCreate registered it with.
                ActivityManager.getInstance().
                        removeActivity(WeiqiJianceActivity.this);
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weiqi_jiance);
        ActivityManager.getInstance().addActivity(WeiqiJianceActivity.this);
        assignViews();
        // The adapter must be attached before getData runs, because the response callback calls
        // notifyDataSetChanged on it.
        adapter = new MyAdapter();
        mGridView.setAdapter(adapter);
        getData();
    }

    private void getData() {
        // The city id comes from the CITYINFO preferences; when it is empty, a fixed default city
        // id is sent instead. Only page 1 is ever requested, so the grid has no paging.
        String cityid = SharedPreUtil.getValue(WeiqiJianceActivity.this, SharedPreUtil.CITYINFO, "cid");
        if (cityid.isEmpty()) {
            cityid = "320100";
        }
        RequestParams requestParams = new RequestParams();
        requestParams.put("fn", "queryWQPjApplys");
        requestParams.put("cityid", cityid);
        requestParams.put("page", "1");
        MyHttpUtil.getInstance().getClient().post("http://app1.api.example:8082/EntInterface/servletLogin",
                requestParams, new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            // The body is decoded as GBK, and this string is what gets logged and
                            // handed to Gson.
                            String result = new String(responseBody, "GBK");
                            Log.e("result", "queryWQPjApplys:" + result);
                            if (TextUtils.isEmpty(new String(responseBody))) {
                                DialogUtil.showToast(WeiqiJianceActivity.this, "服务器正忙，请重试");
                            } else {
                                Gson gson = new Gson();
                                mDataBean = gson.fromJson(result, WeiqiJianceBean.class);
                                // Code 0 means success, and the new bean's result list is shown as
                                // is. Any other code clears the list so the grid empties, and the
                                // server's msg is shown in a toast.
                                if (mDataBean.getCode() == 0) {
                                    adapter.notifyDataSetChanged();
                                } else {
                                    mDataBean.getResult().clear();
                                    adapter.notifyDataSetChanged();
                                    DialogUtil.showToast(WeiqiJianceActivity.this, "" + mDataBean.getMsg());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // On network failure the grid also keeps its previous content, and only a
                        // busy toast is shown.
                        DialogUtil.dismissProgressDialog();
                        DialogUtil.showToast(WeiqiJianceActivity.this, "服务器正忙，请重试");
                    }
                });
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(WeiqiJianceActivity.this, getResources().getColor(R.color.colorPrimaryDark), 0);
    }


    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null bean, a null list or an empty list all give zero cells, so getView only runs
            // after a successful parse has filled mDataBean.
            if (mDataBean == null || mDataBean.getResult() == null || mDataBean.getResult().size() <= 0) {
                return 0;
            } else {
                return mDataBean.getResult().size();
            }
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return placeholders; cells read mDataBean by position directly
            // instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new cell is inflated once and keeps its holder in the view tag; a recycled cell
            // takes its holder back from that tag, so the lookups run only once per view.
            if (convertView == null) {
                convertView = LayoutInflater.from(WeiqiJianceActivity.this).inflate(R.layout.item_mzhan_weiqifenxi, null);
                viewHolder = new ViewHolder();
                viewHolder.item_biaoti_tv = (TextView) convertView.findViewById(R.id.item_biaoti_tv);
                viewHolder.item_pinpai_tv = (TextView) convertView.findViewById(R.id.item_pinpai_tv);
                viewHolder.item_chexing_tv = (TextView) convertView.findViewById(R.id.item_chexing_tv);
                viewHolder.jiage_tv = (TextView) convertView.findViewById(R.id.jiage_tv);
                viewHolder.tupian_niv = (NetworkImageView) convertView.findViewById(R.id.tupian_niv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.item_biaoti_tv.setText(mDataBean.getResult().get(position).getXh());
            viewHolder.item_pinpai_tv.setText("品牌：" + mDataBean.getResult().get(position).getPp());
            viewHolder.item_chexing_tv.setText("车型：" + mDataBean.getResult().get(position).getSycx());
            viewHolder.jiage_tv.setText(mDataBean.getResult().get(position).getCsjg());
            // The stub drawable is shown while a picture loads and when loading fails.
            viewHolder.tupian_niv.setDefaultImageResId(R.drawable.ic_stub);
            viewHolder.tupian_niv.setErrorImageResId(R.drawable.ic_stub);
            // Only an lbtp value containing "http" is loaded. Otherwise an empty URL is set, which
            // makes Volley show the default stub, so a recycled cell does not keep the previous
            // entry's picture.
            if (!TextUtils.isEmpty(mDataBean.getResult().get(position).getLbtp())
                    && mDataBean.getResult().get(position).getLbtp().contains("http")) {
                viewHolder.tupian_niv.setImageUrl(mDataBean.getResult().get(position).getLbtp(),
                        BitmapCache.getImageloader(WeiqiJianceActivity.this));
            } else {
                viewHolder.tupian_niv.setImageUrl("", BitmapCache.getImageloader(WeiqiJianceActivity.this));
            }
            // The listener is set again on every bind, so the captured position always matches the
            // entry now shown, and that entry's pjid is passed to the detail activity.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent it = new Intent();
                    it.putExtra("pjid", mDataBean.getResult().get(position).getPjid());
                    ActivityManager.getInstance().startNextActivityWithParam(it, WeiqiJianceActivity.this,
                            PeijianShangchengDetialActivity.class);
                }
            });
            return convertView;
        }

        private class ViewHolder {
            TextView item_biaoti_tv, item_pinpai_tv, item_chexing_tv, jiage_tv;
            NetworkImageView tupian_niv;

        }
    }
}
