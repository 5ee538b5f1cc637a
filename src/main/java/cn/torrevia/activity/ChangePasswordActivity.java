/*
 * Lets the signed-in user change their password. The three entered passwords are checked locally
 * first, then the old and new ones are posted with the session token and the phone number kept by
 * MyApplication. A reply with code 0 closes the screen; any other reply shows the server message,
 * and network or parse failures show a generic busy message.
 */
package cn.torrevia.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.torrevia.R;
import cn.torrevia.bean.CommonBean;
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
 * 更改密码
 */
public class ChangePasswordActivity extends BaseActivity implements OnClickListener {
    private ImageButton back;
    private RelativeLayout acfShoujihaoRl;
    private TextView acfShoujihaoTv;
    private EditText acfShoujihaoEt;
    private RelativeLayout acfYuanmimaRl;
    private TextView acfYuanmimaTv;
    private EditText acfYuanmimaEt;
    private RelativeLayout acfXinmimaRl;
    private TextView acfXinmimaTv;
    private EditText acfXinmimaEt;
    private RelativeLayout acfQuerenxinmimaRl;
    private TextView acfQuerenxinmimaTv;
    private EditText acfQuerenxinmimaEt;
    private Button acfSubmitBt;

    /**
     * Must run after setContentView. Only the back and submit buttons get this activity as click
     * listener.
     */
    private void assignViews() {
        back = (ImageButton) findViewById(R.id.back);
        acfShoujihaoRl = (RelativeLayout) findViewById(R.id.acf_shoujihao_rl);
        acfShoujihaoTv = (TextView) findViewById(R.id.acf_shoujihao_tv);
        acfShoujihaoEt = (EditText) findViewById(R.id.acf_shoujihao_et);
        acfYuanmimaRl = (RelativeLayout) findViewById(R.id.acf_yuanmima_rl);
        acfYuanmimaTv = (TextView) findViewById(R.id.acf_yuanmima_tv);
        acfYuanmimaEt = (EditText) findViewById(R.id.acf_yuanmima_et);
        acfXinmimaRl = (RelativeLayout) findViewById(R.id.acf_xinmima_rl);
        acfXinmimaTv = (TextView) findViewById(R.id.acf_xinmima_tv);
        acfXinmimaEt = (EditText) findViewById(R.id.acf_xinmima_et);
        acfQuerenxinmimaRl = (RelativeLayout) findViewById(R.id.acf_querenxinmima_rl);
        acfQuerenxinmimaTv = (TextView) findViewById(R.id.acf_querenxinmima_tv);
        acfQuerenxinmimaEt = (EditText) findViewById(R.id.acf_querenxinmima_et);
        acfSubmitBt = (Button) findViewById(R.id.submit_bt);
        back.setOnClickListener(ChangePasswordActivity.this);
        acfSubmitBt.setOnClickListener(ChangePasswordActivity.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        // Paired with the removeActivity calls on back and after a successful change.
        ActivityManager.getInstance().addActivity(this);
        assignViews();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                ActivityManager.getInstance().removeActivity(this);
                break;
            case R.id.submit_bt:
                submit();
                break;
            default:
                break;
        }
    }

    /**
     * The checks run in order and stop at the first failure. For example, new "12345" (5
     * characters) is rejected as not meeting the rules, and "123456" with confirmation "123457" is
     * rejected as a mismatch. Nothing is trimmed, so spaces count toward the length.
     */
    private void submit() {
        String oldpwd = acfYuanmimaEt.getText().toString();
        String newpwd = acfXinmimaEt.getText().toString();
        String newpwd2 = acfQuerenxinmimaEt.getText().toString();
        // The phone number sent comes from MyApplication, not from any field on this screen.
        String phone = MyApplication.getInstance(this).getPhone();
        if (TextUtils.isEmpty(oldpwd)) {
            DialogUtil.showToast(this, "原密码错误");
        } else if (TextUtils.isEmpty(newpwd) || newpwd.length() < 6) {
            DialogUtil.showToast(this, "新密码不符合要求");
        } else if (!newpwd.equals(newpwd2)) {
            DialogUtil.showToast(this, "两次输入的新密码不一致");
        } else {
            RequestParams params = new RequestParams();
            params.put("fn", "updatePwd");
            params.put("token", MyApplication.getInstance(this).getToken());
            params.put("phone", phone);
            params.put("oldpwd", oldpwd);
            params.put("newpwd", newpwd);
            MyHttpUtil.getInstance().getClient()
                    .post("http://app1.backend.example:8082/EntInterface/servletLogin", params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            // The progress dialog opened here is dismissed first in both onSuccess
                            // and onFailure.
                            DialogUtil.showProgressDialog(ChangePasswordActivity.this, "请稍等...", true);
                        }

                        @Override
                        public void onSuccess(int i, Header[] headers, byte[] bytes) {
                            DialogUtil.dismissProgressDialog();
                            try {
                                // The server reply is decoded as GBK before being parsed as JSON.
                                String result = new String(bytes, "GBK");
                                Log.e("result", result);
                                if (TextUtils.isEmpty(result)) {
                                    DialogUtil.showToast(ChangePasswordActivity.this, "服务器正忙，请稍后重试");
                                } else {
                                    Gson gson = new Gson();
                                    CommonBean bean = gson.fromJson(result, CommonBean.class);
                                    // Code 0 means the server accepted the change; the screen is
                                    // then removed through ActivityManager.
                                    if (bean.getCode() == 0) {
                                        DialogUtil.showToast(ChangePasswordActivity.this, "密码修改成功");
                                        ActivityManager.getInstance().removeActivity(ChangePasswordActivity.this);
                                    } else {
                                        // Concatenating with "" turns a null message into the text
                                        // "null".
                                        DialogUtil.showToast(ChangePasswordActivity.this, "" + bean.getMsg());
                                    }
                                }
                            } catch (Exception e) {
                                // Any decoding or parsing exception shows the same message as a
                                // network failure.
                                DialogUtil.showToast(ChangePasswordActivity.this, "服务器正忙，请稍后重试");
                                e.printStackTrace();

                            }
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            DialogUtil.dismissProgressDialog();
                            // Transport failures show the same busy message as a bad reply.
                            DialogUtil.showToast(ChangePasswordActivity.this, "服务器正忙，请稍后重试");
                        }
                    });
        }
    }

    @Override
    protected void setStatusBar() {
        // Colours the status bar with the app's dark primary colour, passing 0 as the last
        // argument.
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimaryDark), 0);
    }
}
