/*
 * Shows a two-level filter screen and returns the chosen filter values to the caller. getData
 * posts a request with only a fn parameter and decodes the reply into mDataBean. Its result rows
 * fill the first grid, and clicking a row loads that row's pls list into the second grid. Two
 * buttons set sytype to "1" or "2", where "2" also locks the second grid. Reset clears every
 * choice, and confirm returns sytype, plid and cpid as result extras. The selected positions live
 * in the activity fields clickTemp0 and clickTemp, which the adapters read while drawing, so every
 * selection change must be followed by notifyDataSetChanged.
 */
package cn.torrevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.torrevia.R;
import cn.torrevia.bean.SanyuanShaixuanBean;
import cn.torrevia.common.ActivityManager;
import cn.torrevia.exmpleui.BaseActivity;
import cn.torrevia.library.StatusBarUtil;
import cn.torrevia.utils.DialogUtil;
import cn.torrevia.utils.MyHttpUtil;
import cn.torrevia.view.MyGridView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;

public class SanyuanShaixuanActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout shaixuan01Ll;
    private MyGridView shengchanchangjiaGv;
    private LinearLayout shaixuan02Ll;
    private Button tongyongBt;
    private Button zongchengBt;
    private LinearLayout shaixuan03Ll;
    private MyGridView pailiangGv;
    private TextView chongzhiTv;
    private TextView querenTv;
    /**
     * Parsed server reply. It stays null until a request succeeds with a non-empty body that
     * parses, and until then the first grid's count is 0.
     */
    private SanyuanShaixuanBean mDataBean;
    /**
     * Items of the first-grid row last clicked. It is null before any click, so the second grid
     * starts with no items.
     */
    private List<SanyuanShaixuanBean.ResultEntity.PlsEntity> mPailiangBean;
    private ShengchanAdapter changjiaAdapter;
    private PailiangAdapter pailiangAdapter;
    /**
     * Button currently drawn as chosen. Each type-button press greys this one before pointing it
     * at the pressed button, so at most one shows the blue style. It starts at tongyongBt even
     * though sytype starts empty.
     */
    private Button tempButton;
    /**
     * Chosen positions read by the two adapters' getView. The value -1 matches no position, so
     * nothing is highlighted.
     */
    private int clickTemp0 = -1;
    private int clickTemp = -1;
    /**
     * 1为通用，2为总成
     */
    private String sytype = "";
    /**
     * Ids taken from the chosen rows and returned on confirm. An empty string means nothing was
     * chosen in that grid.
     */
    private String plid = "";
    private String cpid = "";

    private void assignViews() {
        shaixuan01Ll = (LinearLayout) findViewById(R.id.shaixuan01_ll);
        shengchanchangjiaGv = (MyGridView) findViewById(R.id.shengchanchangjia_gv);
        shaixuan02Ll = (LinearLayout) findViewById(R.id.shaixuan02_ll);
        tongyongBt = (Button) findViewById(R.id.tongyong_bt);
        zongchengBt = (Button) findViewById(R.id.zongcheng_bt);
        shaixuan03Ll = (LinearLayout) findViewById(R.id.shaixuan03_ll);
        pailiangGv = (MyGridView) findViewById(R.id.pailiang_gv);
        chongzhiTv = (TextView) findViewById(R.id.chongzhi_tv);
        querenTv = (TextView) findViewById(R.id.queren_tv);
        tempButton = tongyongBt;
        tongyongBt.setOnClickListener(this);
        zongchengBt.setOnClickListener(this);
        chongzhiTv.setOnClickListener(this);
        querenTv.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sanyuan_shaixuan);
        ActivityManager.getInstance().addActivity(this);
        assignViews();

        changjiaAdapter = new ShengchanAdapter();
        pailiangAdapter = new PailiangAdapter();
        shengchanchangjiaGv.setAdapter(changjiaAdapter);
        pailiangGv.setAdapter(pailiangAdapter);
        shengchanchangjiaGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The second grid's data is swapped to the clicked row's pls before both adapters
                // are notified, so the second grid redraws with that row's items, none picked.
                mPailiangBean = mDataBean.getResult().get(position).getPls();
                // The old second-grid position and plid refer to the previous row's list, so both
                // are dropped. For example, picking item 2 under row 0 and then clicking row 1
                // leaves nothing picked in row 1's list.
                pailiangAdapter.setSeclection(-1);
                plid="";
                changjiaAdapter.setSeclection(position);
                changjiaAdapter.notifyDataSetChanged();
                pailiangAdapter.notifyDataSetChanged();
                cpid=mDataBean.getResult().get(position).getCpid();
            }
        });
        pailiangGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pailiangAdapter.setSeclection(position);
                pailiangAdapter.notifyDataSetChanged();
                // The position indexes mPailiangBean, the list the grid was last notified with, so
                // the plid comes from the clicked row's own items.
                plid=mPailiangBean.get(position).getPlid();
            }
        });
        getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tongyong_bt:
                sytype="1";
                // The previously chosen button is greyed first. When it is tongyongBt itself, the
                // next lines restore its blue style.
                tempButton.setBackgroundResource(R.drawable.shapehuise5);
                tempButton.setTextColor(getResources().getColor(R.color.black));
                tempButton = tongyongBt;
                tongyongBt.setBackgroundResource(R.drawable.shapebluerbian5);
                tongyongBt.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                // This turns the second grid back on if the other button had locked it. The
                // selection cleared at that time is not restored.
                pailiangGv.setEnabled(true);
                break;
            case R.id.zongcheng_bt:
                sytype="2";
                tempButton.setBackgroundResource(R.drawable.shapehuise5);
                tempButton.setTextColor(getResources().getColor(R.color.black));
                tempButton = zongchengBt;
                zongchengBt.setBackgroundResource(R.drawable.shapebluerbian5);
                zongchengBt.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                // With sytype "2" the second grid stops taking clicks and its highlight and plid
                // are cleared.
                pailiangGv.setEnabled(false);
                pailiangAdapter.setSeclection(-1);
                plid="";
                pailiangAdapter.notifyDataSetChanged();
                break;
            case R.id.chongzhi_tv:
                changjiaAdapter.setSeclection(-1);
                changjiaAdapter.notifyDataSetChanged();
                // mPailiangBean is kept, so the second grid still lists the last row's items, now
                // with none highlighted.
                pailiangAdapter.setSeclection(-1);
                pailiangAdapter.notifyDataSetChanged();
                // Only the button tempButton points at needs greying, since it is the only one
                // that can be blue.
                tempButton.setBackgroundResource(R.drawable.shapehuise5);
                tempButton.setTextColor(getResources().getColor(R.color.black));
                sytype="";
                 plid="";
                 cpid="";
                break;
            case R.id.queren_tv:
                // Every extra is a string, and any of them may be empty. For example, a reset
                // followed by confirm returns "" for all three.
                Intent it=new Intent();
                it.putExtra("sytype",sytype);
                it.putExtra("plid",plid);
                it.putExtra("cpid",cpid);
                setResult(RESULT_OK,it);
                ActivityManager.getInstance().removeActivity(this);
                break;
        }
    }

    private void getData() {
        RequestParams params = new RequestParams();
        params.put("fn", "queryCPSs");
        MyHttpUtil.getInstance().getClient().post("http://app1.example:8082/EntInterface/servletLogin", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                DialogUtil.showProgressDialog(SanyuanShaixuanActivity.this, "请稍等...", true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The dialog is dismissed first in both success and failure, so the one shown in
                // onStart never stays up.
                DialogUtil.dismissProgressDialog();
                try {
                    // The bytes are decoded as GBK before JSON parsing. A decoding or parse
                    // failure lands in the catch below and shows the same toast as an empty reply.
                    String result = new String(response, "GBK");
                    Log.e("result", "queryCPSs" + result);
                    if (TextUtils.isEmpty(result)) {
                        Toast.makeText(SanyuanShaixuanActivity.this, "暂无信息！", Toast.LENGTH_SHORT).show();
                    } else {
                        Gson gson = new Gson();
                        mDataBean = gson.fromJson(result, SanyuanShaixuanBean.class);
                        if (mDataBean.getCode() == 0) {
                            // Only the first grid is notified here. The second grid stays empty
                            // until a row is clicked and its pls list is loaded.
                            changjiaAdapter.notifyDataSetChanged();
                        } else {
                            DialogUtil.showToast(SanyuanShaixuanActivity.this, "" + mDataBean.getMsg());
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(SanyuanShaixuanActivity.this, "暂无信息！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                DialogUtil.dismissProgressDialog();
                Toast.makeText(SanyuanShaixuanActivity.this, "暂无信息！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch that reaches the activity itself is consumed, and super.onTouchEvent is
        // never called.
        return true;
    }

    //生产厂家适配器
    private class ShengchanAdapter extends BaseAdapter {

        /**
         * Stores the position in the activity field clickTemp0. Callers must then call
         * notifyDataSetChanged for the highlight to be redrawn.
         */
        public void setSeclection(int position) {
            clickTemp0 = position;
        }

        @Override
        public int getCount() {
            // The count is 0 while no data has arrived, so getView never reads a null mDataBean.
            return mDataBean != null && mDataBean.getResult() != null ? mDataBean.getResult().size() : 0;
        }

        @Override
        public Object getItem(int i) {
            // The click listeners look items up by position, so getItem and getItemId are not used
            // for data.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled convertView already holds its ViewHolder in its tag, so the findViewById
            // lookup runs only when a view is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(SanyuanShaixuanActivity.this).inflate(R.layout.item_changjia_select, null);
                viewHolder = new ViewHolder();
                viewHolder.cityName = (TextView) convertView.findViewById(R.id.cityname_tv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.cityName.setText(mDataBean.getResult().get(position).getCpsname());
            // Both branches set the background and the color, because a recycled view may still
            // carry the highlight of another position.
            if (clickTemp0 == position) {
                viewHolder.cityName.setBackgroundResource(R.drawable.shapebluerbian5);
                viewHolder.cityName.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            } else {
                viewHolder.cityName.setBackgroundResource(R.drawable.shapehuise5);
                viewHolder.cityName.setTextColor(getResources().getColor(R.color.black));
            }
            return convertView;
        }

        private class ViewHolder {
            TextView cityName;
        }
    }

    //排量适配器
    private class PailiangAdapter extends BaseAdapter {

        public void setSeclection(int position) {
            clickTemp = position;
        }

        @Override
        public int getCount() {
            // This equals the list size whenever the list is non-null, and 0 before any first-grid
            // click.
            return mPailiangBean != null && mPailiangBean.size() > 0 ? mPailiangBean.size() : 0;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(SanyuanShaixuanActivity.this).inflate(R.layout.item_pailiang_select, null);
                viewHolder = new ViewHolder();
                viewHolder.cityName = (TextView) convertView.findViewById(R.id.cityname_tv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Same highlight rule as the first adapter, but keyed on clickTemp.
            if (clickTemp == position) {
                viewHolder.cityName.setBackgroundResource(R.drawable.shapebluerbian5);
                viewHolder.cityName.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            } else {
                viewHolder.cityName.setBackgroundResource(R.drawable.shapehuise5);
                viewHolder.cityName.setTextColor(getResources().getColor(R.color.black));
            }
            viewHolder.cityName.setText(mPailiangBean.get(position).getPlname());
            return convertView;
        }

        private class ViewHolder {
            TextView cityName;
        }
    }

    @Override
    protected void setStatusBar() {
        // Colors the status bar with colorPrimaryDark, the same color the grids use for selected
        // text.
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimaryDark), 0);
    }
}
