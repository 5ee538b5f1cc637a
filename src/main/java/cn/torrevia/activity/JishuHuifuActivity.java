/*
 * Shows a summary of one technical-exchange entry passed in through the intent and lets the user
 * post a text reply to it. onCreate binds the views, reads the serialized entry stored under
 * "jishu", then initView fills the header from it. Tapping confirm runs submit, which checks the
 * text and posts it with the session token and the entry's cid through the shared async HTTP
 * client. The response is decoded as GBK JSON into CommonBean: code 0 closes the screen through
 * ActivityManager, and any other code shows the server message.
 */
package cn.torrevia.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.torrevia.R;
import cn.torrevia.bean.CommonBean;
import cn.torrevia.bean.JishuJiaoliuBean;
import cn.torrevia.common.ActivityManager;
import cn.torrevia.common.MyApplication;
import cn.torrevia.exmpleui.BaseActivity;
import cn.torrevia.library.StatusBarUtil;
import cn.torrevia.utils.DialogUtil;
import cn.torrevia.utils.MyHttpUtil;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * 回复页
 */
public class JishuHuifuActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton back;// 返回
    private TextView quedingTv;// 确定
    private TextView itemZhuangtaiTv, itemNameTv, itemZuozheTv, itemShijianTv;
    /**
     * Entry being replied to, set in onCreate from the "jishu" extra and read by both initView and
     * submit, so it must be assigned before either runs.
     */
    private JishuJiaoliuBean.ResultEntity mUpData;
    private EditText neirongEt;// 内容

    /**
     * Must run after setContentView, because findViewById searches the inflated layout; only back
     * and confirm get this activity as click listener.
     */
    private void assignViews() {
        back = (ImageButton) findViewById(R.id.back);
        quedingTv = (TextView) findViewById(R.id.queding_tv);
        itemZhuangtaiTv = (TextView) findViewById(R.id.item_zhuangtai_tv);
        itemNameTv = (TextView) findViewById(R.id.item_name_Tv);
        itemZuozheTv = (TextView) findViewById(R.id.item_zuozhe_tv);
        itemShijianTv = (TextView) findViewById(R.id.item_shijian_tv);
        neirongEt = (EditText) findViewById(R.id.neirong_et);
        back.setOnClickListener(this);
        quedingTv.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jishu_huifu);
        ActivityManager.getInstance().addActivity(this);
        assignViews();
        // Read after assignViews and before initView, since initView dereferences it and writes
        // into the views bound above.
        mUpData = (JishuJiaoliuBean.ResultEntity) getIntent().getSerializableExtra("jishu");
        initView();
    }

    private void initView() {
        // aid picks the status badge: "1" to "4" map to four drawables, and any other value falls
        // back to the same drawable as "1".
        if (mUpData.getAid().equals("1")) {
            itemZhuangtaiTv.setBackgroundResource(R.drawable.jishuqiu);
        } else if (mUpData.getAid().equals("2")) {
            itemZhuangtaiTv.setBackgroundResource(R.drawable.jishufen);
        } else if (mUpData.getAid().equals("3")) {
            itemZhuangtaiTv.setBackgroundResource(R.drawable.jishutao);
        } else if (mUpData.getAid().equals("4")) {
            itemZhuangtaiTv.setBackgroundResource(R.drawable.jishujiao);
        } else {
            itemZhuangtaiTv.setBackgroundResource(R.drawable.jishuqiu);
        }
        itemNameTv.setText(mUpData.getTitle());
        itemZuozheTv.setText(mUpData.getName());
        itemShijianTv.setText(mUpData.getCreated_at());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Closes through the same ActivityManager registry the activity joined in
                // onCreate.
                ActivityManager.getInstance().removeActivity(this);
                break;
            case R.id.queding_tv:
                // 提交
                submit();
                break;
        }
    }

    private void submit() {
        // Trimmed, so input of only spaces counts as empty and shows a toast without sending any
        // request.
        String neirong = neirongEt.getText().toString().trim();
        if (TextUtils.isEmpty(neirong)) {
            DialogUtil.showToast(JishuHuifuActivity.this, "回复内容不能为空");
        } else {
            RequestParams params = new RequestParams();
            // fn names the server operation; all four fields go as form parameters of one POST.
            params.put("fn", "submitAnswer");
            params.put("token", MyApplication.getInstance(this).getToken());
            params.put("cid", mUpData.getCid());
            params.put("content", neirong);
            MyHttpUtil.getInstance().getClient().post("http://app.example:8082/EntInterface/servletLogin", params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    // Progress dialog opens when the request starts, and both onSuccess and
                    // onFailure dismiss it before doing anything else.
                    DialogUtil.showProgressDialog(JishuHuifuActivity.this, "请稍等...", true);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    DialogUtil.dismissProgressDialog();
                    try {
                        // Body is decoded as GBK, not UTF-8, before JSON parsing; an empty body is
                        // treated like a busy server.
                        String result = new String(responseBody, "GBK");
                        Log.e("result", result);
                        if (TextUtils.isEmpty(result)) {
                            DialogUtil.showToast(JishuHuifuActivity.this, "服务器正忙，请重试");
                        } else {
                            Gson gson = new Gson();
                            // A decoding or parsing exception goes to the catch below, which only
                            // prints the trace, so the dialog is already gone and no toast
                            // appears.
                            CommonBean bean = gson.fromJson(result, CommonBean.class);
                            // Code 0 means success: toast, then close; for any other code msg is
                            // shown, and + "" turns a null msg into the text "null".
                            if (bean.getCode() == 0) {
                                DialogUtil.showToast(JishuHuifuActivity.this, "回复成功");
                                ActivityManager.getInstance().removeActivity(JishuHuifuActivity.this);
                            } else {
                                DialogUtil.showToast(JishuHuifuActivity.this, bean.getMsg() + "");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    DialogUtil.dismissProgressDialog();
                    // A network error or failing HTTP status gives the same busy message as an
                    // empty body.
                    DialogUtil.showToast(JishuHuifuActivity.this, "服务器正忙，请重试");
                }
            });

        }
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimaryDark), 0);
    }
}
