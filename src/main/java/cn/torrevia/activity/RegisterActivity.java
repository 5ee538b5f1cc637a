/*
 * Drives phone-number registration: the user asks for an SMS code, passes an image captcha shown
 * in a dialog, then submits phone, SMS code and password. Tapping the code button leads to
 * sendVcode, which opens the captcha dialog and loads the image through getCode. Confirming the
 * dialog calls sendSmsVcode, and its success starts a 60-second countdown on the button. A Timer
 * thread posts a tick each second and the handler updates the button on the UI thread. All three
 * requests post to one endpoint, choosing the action with an "fn" parameter, decode the reply as
 * GBK JSON into CommonBean, and treat code 0 as success.
 */
package cn.torrevia.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.torrevia.R;
import cn.torrevia.bean.CommonBean;
import cn.torrevia.common.ActivityManager;
import cn.torrevia.exmpleui.BaseActivity;
import cn.torrevia.library.StatusBarUtil;
import cn.torrevia.utils.CheckUtil;
import cn.torrevia.utils.DialogUtil;
import cn.torrevia.utils.ImageUtil;
import cn.torrevia.utils.MyHttpUtil;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton back;
    private TextView login;
    private LinearLayout registerUsernameLl;
    private EditText registerUsernameEv;
    private RelativeLayout registerVcodeLl;
    private EditText registerVcodeEv;
    private RelativeLayout registerPasswordLl;
    private EditText registerPasswordEv;
    private Button registerVcodeTv;
    private Button registerSubmitTv;
    /**
     * The timer and its task are created together in startTimer and released together in
     * stopTimer, so both are null whenever no countdown is running.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Seconds left on the countdown, shown on the code button and decremented by the handler on
     * each tick; startTimer resets it to 60.
     */
    private int count = 60;
    /**
     * Set once the countdown reaches zero so the handler knows to restore the button; startTimer
     * clears it before each new countdown.
     */
    private boolean isRVcode = false;

    /**
     * Binds the views and routes the four clickable ones to onClick; onCreate calls it after
     * setContentView, since findViewById needs the inflated layout.
     */
    private void assignViews() {
        back = (ImageButton) findViewById(R.id.back);
        login = (TextView) findViewById(R.id.login);
        registerUsernameLl = (LinearLayout) findViewById(R.id.register_username_ll);
        registerUsernameEv = (EditText) findViewById(R.id.register_username_ev);
        registerVcodeLl = (RelativeLayout) findViewById(R.id.register_vcode_ll);
        registerVcodeEv = (EditText) findViewById(R.id.register_vcode_ev);
        registerVcodeTv = (Button) findViewById(R.id.register_vcode_tv);
        registerPasswordLl = (RelativeLayout) findViewById(R.id.register_password_ll);
        registerPasswordEv = (EditText) findViewById(R.id.register_password_ev);
        registerSubmitTv = (Button) findViewById(R.id.register_submit_tv);

        back.setOnClickListener(this);
        registerVcodeTv.setOnClickListener(this);
        registerSubmitTv.setOnClickListener(this);
        login.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Registers the screen with the shared ActivityManager, so that removeActivity calls made
        // later in onClick and on successful registration work on this instance.
        ActivityManager.getInstance().addActivity(this);
        assignViews();
    }

    /**
     * One listener serves all four buttons, told apart by view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                //返回登录界面
                ActivityManager.getInstance().removeActivity(this);
                break;
            case R.id.login:
                //返回登录界面
                ActivityManager.getInstance().startNextActivity(this, LoginActivity.class);
                // Removed only after the start call, so LoginActivity is launched from a screen
                // that is still registered.
                ActivityManager.getInstance().removeActivity(this);
                break;
            case R.id.register_vcode_tv:
                //发送验证码
                String username = registerUsernameEv.getText().toString();
                if (TextUtils.isEmpty(username)) {
                    Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                } else if (!CheckUtil.isMobileNO(username)) {
                    Toast.makeText(this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
                } else {
                    sendVcode();
                }
                break;
            case R.id.register_submit_tv:
                //注册
                submit();
                break;
        }
    }

    /**
     * Starts a fresh countdown after an SMS code is sent. The first tick arrives after 100 ms and
     * later ones every 1000 ms, all on the Timer's background thread.
     */
    private void startTimer() {
        isRVcode = false;
        count = 60;
        // A cancelled java.util.Timer cannot take new tasks, which is why stopTimer nulls it and a
        // new Timer is made here for each countdown.
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (mTimer != null)
            mTimerTask = new TimerTask() {
                // This runs off the UI thread, so it touches no views and only posts a what=1
                // message for the handler to act on.
                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            };

        if (mTimer != null && mTimerTask != null) {
            mTimer.schedule(mTimerTask, 100, 1000);
        }

    }

    /**
     * Cancels the timer and its task and nulls both, so the next startTimer builds new ones.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }

    }

    /**
     * Built in a field initializer, so it binds to the looper of the thread that constructs the
     * activity and runs its handleMessage on the UI thread. That is where the Timer's ticks become
     * button updates.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Worked example: ticks show 60, 59, …, 1 as count falls. On the 61st tick count is 0,
            // so the timer stops and isRVcode is set before the text update below runs.
            if (count == 0) {
                stopTimer();
                isRVcode = true;

            }
            if (msg.what == 1) {

                // Shows the current value and then decrements it. The post-decrement is why the
                // first tick shows 60, not 59.
                registerVcodeTv.setText(count-- + "");
                // Only true on the final tick. The button is re-enabled and its "0" text is
                // replaced with the original label straight away.
                if (isRVcode) {
                    registerVcodeTv.setEnabled(true);
                    registerVcodeTv.setText("获取验证码");
                }
            }

            super.handleMessage(msg);
        }

    };

    /**
     * Repeats the phone check, showing its toasts through DialogUtil, and then builds the captcha
     * dialog. The SMS request is sent only from the dialog's confirm button.
     */
    private void sendVcode() {
        String phone = registerUsernameEv.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            DialogUtil.showToast(RegisterActivity.this, "请输入手机号");
        } else if (!CheckUtil.isMobileNO(phone)) {
            DialogUtil.showToast(RegisterActivity.this, "请输入正确手机号");
        } else {
            final View view = getLayoutInflater().inflate(R.layout.vcode_dialog, null);
            final ImageView imgcontent = (ImageView) view.findViewById(R.id.dialog_img);
            final EditText inputimg = (EditText) view.findViewById(R.id.dialog_vcode);
            Button quxiaoBt = (Button) view.findViewById(R.id.dialog_quxiao);
            Button quedingBt = (Button) view.findViewById(R.id.dialog_queding);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);
            // builder.show() both displays the dialog and returns it, and the final reference lets
            // the cancel and confirm listeners dismiss it.
            final Dialog dialog = builder.show();
            // Loads the first captcha as soon as the dialog is up. A tap on the image calls
            // getCode again to load a new captcha into the same view.
            getCode(imgcontent);

            imgcontent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getCode(imgcontent);
                }
            });
            quxiaoBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // An empty captcha keeps the dialog open with a toast. Otherwise the entered text is
            // sent and the dialog is dismissed at once, without waiting for the server's reply.
            quedingBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (TextUtils.isEmpty(inputimg.getText().toString())) {
                        DialogUtil.showToast(RegisterActivity.this, "请输入验证码");
                    } else {
                        sendSmsVcode(inputimg.getText().toString());
                        dialog.dismiss();
                    }
                }

            });

        }
    }

    /**
     * Requests a captcha image for the phone currently typed in the field. On code 0 the result is
     * turned into a bitmap by ImageUtil.stringtoBitmap and set on the given view; any other code
     * shows the server's msg.
     */
    private void getCode(final ImageView imageView) {
        RequestParams params = new RequestParams();
        params.put("fn", "sendCodeImg");
        params.put("phone", registerUsernameEv.getText().toString());
        MyHttpUtil.getInstance().getClient().post("http://app1.api.example:8082/EntInterface/servletLogin", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The progress dialog opened here is closed in both onSuccess and onFailure, so
                // every finished request removes it.
                DialogUtil.showProgressDialog(RegisterActivity.this, "请稍等...", true);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                DialogUtil.dismissProgressDialog();
                try {
                    // Decoding as GBK can throw, and so can JSON parsing or a null bean field. All
                    // of these fall into the catch below and show the same busy-server toast as an
                    // empty body.
                    String result = new String(bytes, "GBK");
                    Log.e("result", result);
                    if (TextUtils.isEmpty(result)) {
                        Toast.makeText(RegisterActivity.this, "服务器正忙，请重试", Toast.LENGTH_SHORT).show();
                    } else {
                        Gson gson = new Gson();
                        CommonBean bean = gson.fromJson(result, CommonBean.class);
                        if (bean.getCode() == 0) {
                            imageView.setImageBitmap(ImageUtil.stringtoBitmap(bean.getResult().toString()));
                        } else {
                            Toast.makeText(RegisterActivity.this, bean.getMsg() + "", Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (Exception e) {
                    Toast.makeText(RegisterActivity.this, "服务器正忙，请重试", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                DialogUtil.dismissProgressDialog();
                Toast.makeText(RegisterActivity.this, "服务器正忙，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Asks the server to send the SMS code, passing the phone, the captcha text as "code" and type
     * 1. A success starts the countdown and disables the button until the countdown ends.
     */
    private void sendSmsVcode(String code) {
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
        } else {
            RequestParams params = new RequestParams();
            params.put("fn", "sendCode");
            params.put("phone", registerUsernameEv.getText().toString());
            params.put("code", code);
            params.put("type", 1);
            MyHttpUtil.getInstance().getClient().post("http://app1.api.example:8082/EntInterface/servletLogin", params, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    super.onStart();
                    DialogUtil.showProgressDialog(RegisterActivity.this, "请稍等...", true);
                }

                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    DialogUtil.dismissProgressDialog();
                    try {
                        String result = new String(bytes, "GBK");
                        Log.e("result", result);
                        if (TextUtils.isEmpty(result)) {
                            Toast.makeText(RegisterActivity.this, "服务器正忙，请重试", Toast.LENGTH_SHORT).show();
                        } else {
                            Gson gson = new Gson();
                            CommonBean bean = gson.fromJson(result, CommonBean.class);
                            if (bean.getCode() == 0) {
                                // The timer starts before the button is disabled, but the first
                                // tick is 100 ms away and runs through the UI-thread handler. So
                                // the button is already disabled when the countdown text first
                                // appears.
                                startTimer();
                                registerVcodeTv.setEnabled(false);
                                Toast.makeText(RegisterActivity.this, "获取验证码成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(RegisterActivity.this, bean.getMsg() + "", Toast.LENGTH_SHORT).show();
                            }
                        }

                    } catch (Exception e) {
                        Toast.makeText(RegisterActivity.this, "服务器正忙，请重试", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    DialogUtil.dismissProgressDialog();
                    Toast.makeText(RegisterActivity.this, "服务器正忙，请重试", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Checks the fields in order: phone present, phone format, SMS code present, password present,
     * and password of at least 6 characters. Only the first failing check shows a toast. If all
     * pass, it posts the register request with source "1".
     */
    private void submit() {
        final String username = registerUsernameEv.getText().toString();
        String vcode = registerVcodeEv.getText().toString();
        final String passwprd = registerPasswordEv.getText().toString();

        if (TextUtils.isEmpty(username)) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
        } else if (!CheckUtil.isMobileNO(username)) {
            Toast.makeText(this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(vcode)) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(passwprd)) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
        } else if (passwprd.length() < 6) {
            Toast.makeText(this, "密码设置不符合要求", Toast.LENGTH_SHORT).show();
        } else {
            Log.e("123", username);
            RequestParams params = new RequestParams();
            params.put("fn", "register");
            params.put("code", vcode);
            params.put("phone", username);
            params.put("password", passwprd);
            params.put("source", "1");
            MyHttpUtil.getInstance().getClient().post("http://app1.api.example:8082/EntInterface/servletLogin", params, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    super.onStart();
                    DialogUtil.showProgressDialog(RegisterActivity.this, "请稍等...", true);
                }

                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    DialogUtil.dismissProgressDialog();
                    try {
                        String result = new String(bytes, "GBK");
                        Log.e("result", result);
                        if (TextUtils.isEmpty(result)) {
                            Toast.makeText(RegisterActivity.this, "服务器正忙，请重试", Toast.LENGTH_SHORT).show();
                        } else {
                            Gson gson = new Gson();
                            CommonBean bean = gson.fromJson(result, CommonBean.class);
                            // On success it opens LoginActivity with isr=1 and the entered
                            // username and password as extras, then removes this screen. On
                            // failure it shows the server's msg through DialogUtil instead of a
                            // plain Toast.
                            if (bean.getCode() == 0) {
                                Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                                Intent it = new Intent();
                                it.putExtra("isr",1);
                                it.putExtra("username",username);
                                it.putExtra("password",passwprd);
                                ActivityManager.getInstance().startNextActivityWithParam(it, RegisterActivity.this, LoginActivity.class);
                                // Runs after startNextActivityWithParam, matching the order used
                                // for the login link in onClick.
                                ActivityManager.getInstance().removeActivity(RegisterActivity.this);
                            } else {
                                DialogUtil.showToast(RegisterActivity.this,bean.getMsg() + "");
                            }
                        }

                    } catch (Exception e) {
                        Toast.makeText(RegisterActivity.this, "服务器正忙，请重试", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    DialogUtil.dismissProgressDialog();
                    Toast.makeText(RegisterActivity.this, "服务器正忙，请重试", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    protected void setStatusBar() {
        // Overrides the base activity's status-bar hook to tint the bar with the colorPrimaryDark
        // resource through StatusBarUtil.
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimaryDark), 0);
    }
}
