/*
 * Logs a user in by phone number and password. Tapping submit runs login, which checks the fields
 * locally and posts them as form parameters. On a response code of 0 it saves the phone, name,
 * token, avatar URL and a login flag to shared preferences, marks the application as logged in and
 * closes the screen. Any other code, an empty or unparsable body, or a network failure leaves the
 * screen open and shows a toast.
 */
package cn.torrevia.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.torrevia.R;
import cn.torrevia.bean.UserInfo;
import cn.torrevia.common.ActivityManager;
import cn.torrevia.common.MyApplication;
import cn.torrevia.exmpleui.BaseActivity;
import cn.torrevia.library.StatusBarUtil;
import cn.torrevia.utils.CheckUtil;
import cn.torrevia.utils.DialogUtil;
import cn.torrevia.utils.MyHttpUtil;
import cn.torrevia.utils.SharedPreUtil;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * 登陆界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private static final int MSG_SET_ALIAS = 1001;

    private EditText mUserNameET, mPassWordET;
    private Button mLoginBT;
    private TextView mForgetPasswordTV, mRegisterTV;
    private ImageButton back;
    /**
     * Must run after setContentView; it routes all four clickable widgets to onClick.
     */
    private void assignViews() {
        back = (ImageButton)findViewById(R.id.back);
        mUserNameET = (EditText)findViewById(R.id.login_username_ev);
        mPassWordET = (EditText)findViewById(R.id.login_password_ev);
        mLoginBT = (Button)findViewById(R.id.login_submit_bt);
        mForgetPasswordTV = (TextView)findViewById(R.id.login_forget_password);
        mRegisterTV = (TextView)findViewById(R.id.login_register_user);
        back.setOnClickListener(this);
        mLoginBT.setOnClickListener(this);
        mForgetPasswordTV.setOnClickListener(this);
        mRegisterTV.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ActivityManager.getInstance().addActivity(this);
        assignViews();
        // When the extra "isr" equals 1 the fields are pre-filled from the "username" and
        // "password" extras; otherwise they start empty.
        if (getIntent().getIntExtra("isr", 0) == 1) {
            mUserNameET.setText(getIntent().getStringExtra("username"));
            mPassWordET.setText(getIntent().getStringExtra("password"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                ActivityManager.getInstance().removeActivity(LoginActivity.this);
                break;
            case R.id.login_submit_bt:
                login();
                break;
            case R.id.login_forget_password:
                ActivityManager.getInstance().startNextActivity(LoginActivity.this, ForgetPasswordActivity.class);
                break;
            case R.id.login_register_user:
                ActivityManager.getInstance().startNextActivity(LoginActivity.this, RegisterActivity.class);
                // Register also removes this screen through ActivityManager right after opening
                // RegisterActivity, while forgot-password leaves it in place.
                ActivityManager.getInstance().removeActivity(LoginActivity.this);
                break;
            default:
                break;
        }
    }

    /**
     * 登录
     */
    private void login() {
        final String username = mUserNameET.getText().toString();
        final String password = mPassWordET.getText().toString();
        // Checks run in order and stop at the first failure: empty phone, phone format via
        // CheckUtil.isMobileNO, then empty password; a badly formed phone gets the same message as
        // a wrong login, not a format hint.
        if (TextUtils.isEmpty(username)) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!CheckUtil.isMobileNO(username)) {
            Toast.makeText(this, "手机号或密码错误", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
            return;
        }

        RequestParams params = new RequestParams();
        params.put("fn", "login");
        params.put("phone", username);
        params.put("password", password);
        MyHttpUtil.getInstance().getClient().post("http://app1.carservice.example:8082/EntInterface/servletLogin", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                DialogUtil.showProgressDialog(LoginActivity.this, "请稍等...", true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                DialogUtil.dismissProgressDialog();
                try {
                    // The reply is read as GBK text and then parsed into UserInfo.
                    String result = new String(bytes, "GBK");
                    if (TextUtils.isEmpty(result)) {
                        DialogUtil.showToast(LoginActivity.this, "服务器正忙，请稍后重试");
                    } else {
                        Gson gson = new Gson();
                        UserInfo info = gson.fromJson(result, UserInfo.class);
                        if (info.getCode() == 0) {
                            // 存储信息
                            SharedPreUtil.putValue(LoginActivity.this, SharedPreUtil.USERINFO, "phone", username);
                            // All values go to the USERINFO preference file, and islogin is stored
                            // as the string "1".
                            SharedPreUtil.putValue(LoginActivity.this, SharedPreUtil.USERINFO, "name", info.getResult().getName());
                            SharedPreUtil.putValue(LoginActivity.this, SharedPreUtil.USERINFO, "token", info.getResult().getToken());
                            SharedPreUtil.putValue(LoginActivity.this, SharedPreUtil.USERINFO, "headurl", info.getResult().getFavicon());
                            SharedPreUtil.putValue(LoginActivity.this, SharedPreUtil.USERINFO, "islogin", "1");
                            MyApplication.getInstance(LoginActivity.this).setIsLogin(true);
                            // Result code 0 goes to a caller that started this screen for a
                            // result, such as the post detail screen with request 10001.
                            setResult(0);
                            ActivityManager.getInstance().removeActivity(LoginActivity.this);
                        } else {
                            DialogUtil.showToast(LoginActivity.this, "" + info.getMsg());
                        }

                    }
                } catch (Exception e) {
                    // Any exception while decoding or parsing, such as a body that is not valid
                    // JSON, falls back to the busy toast; the progress dialog was already
                    // dismissed above.
                    DialogUtil.showToast(LoginActivity.this, "服务器正忙，请稍后重试");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                DialogUtil.dismissProgressDialog();
                DialogUtil.showToast(LoginActivity.this, "服务器正忙，请稍后重试");
            }
        });

    }

    @Override
    protected void setStatusBar() {
        // Colours the status bar with colorPrimaryDark through StatusBarUtil.
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimaryDark), 0);
    }

}
