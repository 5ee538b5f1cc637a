/*
 * Loads the exemption equipment lists for the user's saved city and shows them in two grids, one
 * for each list in the reply (fxys and ydjs). onCreate inflates the layout, binds the views and
 * attaches both adapters with no data, so the grids start empty, then calls getData. getData posts
 * one request whose handler shows a progress dialog at start. On a reply it decodes the GBK body,
 * parses it with Gson into mDataBean and gives each list to its adapter; when code is not 0 it
 * clears both grids and shows the server message.
 */
package cn.torrevia.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import cn.torrevia.R;
import cn.torrevia.adapter.MZShenqingFAdapter;
import cn.torrevia.adapter.MZShenqingYAdapter;
import cn.torrevia.bean.MZshenqingShebeiBean;
import cn.torrevia.common.ActivityManager;
import cn.torrevia.exmpleui.BaseActivity;
import cn.torrevia.library.StatusBarUtil;
import cn.torrevia.utils.DialogUtil;
import cn.torrevia.utils.MyHttpUtil;
import cn.torrevia.utils.SharedPreUtil;
import cn.torrevia.view.MyGridView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * 免征申请设备：尾气分析仪和烟度计两个列表，点击进入配件详情
 */
public class MZshenqingActivity extends BaseActivity {

    private ImageButton back;

    private MyGridView fenxiyiGv;
    private MyGridView yandujiGv;
    private MZShenqingFAdapter fAdapter;
    private MZShenqingYAdapter yAdapter;
    /**
     * Holds the last parsed reply; it is set only in onSuccess.
     */
    private MZshenqingShebeiBean mDataBean;

    private void assignViews() {
        back = (ImageButton) findViewById(R.id.back);
        fenxiyiGv = (MyGridView) findViewById(R.id.fenxiyi_gv);
        yandujiGv = (MyGridView) findViewById(R.id.yanduji_gv);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityManager.getInstance().
                        removeActivity(MZshenqingActivity.this);
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mzshenqing);
        ActivityManager.getInstance().addActivity(MZshenqingActivity.this);
        assignViews();
        // Both adapters start with null data; the grids fill only when getData's reply calls
        // notifyDataSetChanged with the lists.
        fAdapter = new MZShenqingFAdapter(MZshenqingActivity.this, null);
        yAdapter = new MZShenqingYAdapter(MZshenqingActivity.this, null);
        fenxiyiGv.setAdapter(fAdapter);
        yandujiGv.setAdapter(yAdapter);
        getData();
    }

    private void getData() {
        // The city id is read from the CITYINFO preference under key cid; an empty value falls
        // back to a fixed default id, so the request always carries a city.
        String cityid = SharedPreUtil.getValue(MZshenqingActivity.this, SharedPreUtil.CITYINFO, "cid");
        if (cityid.isEmpty()) {
            cityid = "320100";
        }
        RequestParams requestParams = new RequestParams();
        // fn names the server operation and cityid scopes the results to one city.
        requestParams.put("fn", "queryMZSQPjApplys");
        requestParams.put("cityid", cityid);
        // The post is asynchronous, so getData returns at once and the callbacks below run later.
        MyHttpUtil.getInstance().getClient().post("http://app1.api.example:8082/EntInterface/servletLogin",
                requestParams, new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // Every completed request closes this dialog, because both onSuccess and
                        // onFailure dismiss it.
                        DialogUtil.showProgressDialog(MZshenqingActivity.this, "请稍等...", true);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        DialogUtil.dismissProgressDialog();
                        try {
                            // The server body is decoded as GBK before logging and parsing; the
                            // UnsupportedEncodingException this can throw is caught below.
                            String result = new String(responseBody, "GBK");
                            Log.e("result", "queryMZSQPjApplys:" + result);
                            if (TextUtils.isEmpty(new String(responseBody))) {
                                DialogUtil.showToast(MZshenqingActivity.this, "服务器正忙，请重试");
                            } else {
                                Gson gson = new Gson();
                                mDataBean = gson.fromJson(result, MZshenqingShebeiBean.class);
                                // A code of 0 means success. Any other code clears both grids and
                                // shows msg; the empty-string prefix turns a null msg into the
                                // text "null" instead of throwing.
                                if (mDataBean.getCode() == 0) {
                                    fAdapter.notifyDataSetChanged(mDataBean.getResult().getFxys());
                                    yAdapter.notifyDataSetChanged(mDataBean.getResult().getYdjs());
                                } else {
                                    fAdapter.notifyDataSetChanged(null);
                                    yAdapter.notifyDataSetChanged(null);
                                    DialogUtil.showToast(MZshenqingActivity.this, "" + mDataBean.getMsg());
                                }
                            }
                        } catch (Exception e) {
                            // A decoding or parsing failure is only logged. By then the dialog is
                            // already dismissed, and the grids keep whatever they showed before.
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        DialogUtil.dismissProgressDialog();
                        // A network or HTTP error triggers no retry; the user is only told the
                        // server is busy and asked to try again.
                        DialogUtil.showToast(MZshenqingActivity.this, "服务器正忙，请重试");
                    }
                });
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(MZshenqingActivity.this, getResources().getColor(R.color.colorPrimaryDark), 0);
    }
}
