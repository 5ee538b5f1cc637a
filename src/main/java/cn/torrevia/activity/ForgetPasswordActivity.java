/*
 * Resets a password by phone number through three server requests that all read afpShoujihaoEt.
 * sendVcode checks the phone and opens a dialog that loads an image code via getCode. Confirming
 * that dialog calls sendSmsVcode, whose success starts a countdown and disables the code button.
 * submit then posts the phone, the code typed into afpOldpasswordEt and the new password, and on
 * success closes the screen through ActivityManager. The countdown runs on a Timer thread that
 * only posts messages, and the Handler changes the button on the thread it was created on.
 */
package cn.torrevia.activity;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.widget.Toast;

import cn.torrevia.R;
import cn.torrevia.bean.CommonBean;
import cn.torrevia.common.ActivityManager;
import cn.torrevia.common.MyApplication;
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

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton back;
    private EditText afpShoujihaoEt;
    private Button afpVcodeBt;
    private EditText afpOldpasswordEt;
    private EditText afpNewpasswordEt;
    private EditText acfXingmingEt;
    private Button afpSubmitBt;
    /**
     * Countdown value shown on afpVcodeBt. startTimer resets it to 60, each handler tick lowers it
     * by one, and it ends at -1 on the final tick.
     */
    private int count = 60;//计时60秒
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * The handler sets this true once count reaches 0, which tells that same tick to re-enable the
     * button and restore its label; startTimer clears it again.
     */
    private boolean isRVcode = false;

    private void assignViews() {
        back = (ImageButton) findViewById(R.id.back);
        afpShoujihaoEt = (EditText) findViewById(R.id.afp_shoujihao_et);
        afpVcodeBt = (Button) findViewById(R.id.afp_vcode_bt);
        afpOldpasswordEt = (EditText) findViewById(R.id.afp_oldpassword_et);
        afpNewpasswordEt = (EditText) findViewById(R.id.afp_newpassword_et);
        acfXingmingEt = (EditText) findViewById(R.id.acf_xingming_et);
        afpSubmitBt = (Button) findViewById(R.id.afp_submit_bt);

        afpVcodeBt.setOnClickListener(this);
        afpSubmitBt.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        ActivityManager.getInstance().addActivity(this);
        assignViews();
    }

    @Override
    public void onClick(View v) {
        // Dispatch by view id; assignViews registers this activity as the listener for all three
        // views.
        switch (v.getId()) {
            case R.id.back:
                ActivityManager.getInstance().removeActivity(this);
                break;
            case R.id.afp_vcode_bt:
                sendVcode();
                break;
            case R.id.afp_submit_bt:
                submit();
                break;
        }
    }

    /**
     * 启动计时器
     */
    private void startTimer() {
        // Both fields are reset before scheduling, so a second countdown after a finished one
        // starts again from 60 on a new Timer.
        isRVcode = false;
        count = 60;
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (mTimer != null) {
            // The task only sends message 1, because the Timer runs on a background thread that
            // may not touch afpVcodeBt; the Handler does the view update instead.
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            };
        }
        // The first tick comes after 100 ms and then one every 1000 ms. A java.util.Timer cannot
        // be scheduled again after cancel, so stopTimer throws it away.
        if (mTimer != null && mTimerTask != null)
            mTimer.schedule(mTimerTask, 100, 1000);
    }

    /**
     * 停止计时器
     */
    private void stopTimer() {
        // Cancelling the Timer ends its thread. Nulling both fields makes startTimer build fresh
        // ones on the next SMS request.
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
     * Built as a field initializer, so it binds to the looper of the thread that constructs the
     * activity, normally the main thread, and handleMessage runs there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Worked sequence: ticks show 60, 59 … 1 while count falls to 0. On the next tick
            // count is 0, so the timer stops and isRVcode is set. The label briefly shows 0, count
            // becomes -1, and the re-enabled button shows the request-code text. That is 61 ticks,
            // ending about 60 s after the 100 ms start delay.
            if (count == 0) {
                stopTimer();
                isRVcode = true;
            }

            if (msg.what == 1) {
                // Post-decrement: the label shows the current value, then count drops by one.
                afpVcodeBt.setText(String.valueOf(count--));
                if (isRVcode) {
                    afpVcodeBt.setEnabled(true);
                    afpVcodeBt.setText("获取验证码");
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 发送验证码
     */
    private void sendVcode() {
        final String shoujihao = afpShoujihaoEt.getText().toString();
        // The phone must be non-empty and pass CheckUtil.isMobileNO before the dialog opens or any
        // request is made.
        if (TextUtils.isEmpty(shoujihao)) {
            DialogUtil.showToast(ForgetPasswordActivity.this, "请输入手机号");
        } else if (!CheckUtil.isMobileNO(shoujihao)) {
            DialogUtil.showToast(ForgetPasswordActivity.this, "请输入正确手机号");
        } else {
            View dialogView = getLayoutInflater().inflate(R.layout.vcode_dialog, null);
            final ImageView imgcontent = (ImageView) dialogView.findViewById(R.id.dialog_img);
            final EditText inputimg = (EditText) dialogView.findViewById(R.id.dialog_vcode);
            final Button quxiaoBt = (Button) dialogView.findViewById(R.id.dialog_quxiao);
            final Button quedingBt = (Button) dialogView.findViewById(R.id.dialog_queding);

            //1.创建出Dialog的对象
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            //2.给Dialog设置布局
            builder.setView(dialogView);

            //3.将Dialog展示出来
            final Dialog dialog = builder.show();
            // The image code loads as soon as the dialog appears, and tapping the image asks for a
            // new one.
            getCode(imgcontent);
            imgcontent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getCode(imgcontent);
                }
            });
            quxiaoBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            quedingBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog stays open on empty input. Otherwise the SMS request is sent and
                    // the dialog closes without waiting for the answer.
                    if (TextUtils.isEmpty(inputimg.getText().toString())) {
                        DialogUtil.showToast(ForgetPasswordActivity.this, "请输入验证码");
                    } else {
                        sendSmsVcode(inputimg.getText().toString());
                        dialog.dismiss();
                    }
                }
            });

        }
    }

    /**
     * 获取图形验证码
     *
     * @param imageView
     */
    private void getCode(final ImageView imageView) {
        RequestParams params = new RequestParams();
        params.put("fn", "sendCodeImg");
        // The phone is read from the field when the request is built, not taken from the value
        // sendVcode checked.
        params.put("phone", afpShoujihaoEt.getText().toString());
        MyHttpUtil.getInstance().getClient().post("http://api.example:8082/EntInterface/servletLogin", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                DialogUtil.showProgressDialog(ForgetPasswordActivity.this, "请稍等...", true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Both onSuccess and onFailure dismiss the progress dialog first, so it does not
                // outlive the response.
                DialogUtil.dismissProgressDialog();
                try {
                    String result = new String(responseBody, "GBK");
                    Log.e("result", result);
                    if (TextUtils.isEmpty(result)) {
                        Toast.makeText(ForgetPasswordActivity.this, "服务器正忙，请重试", Toast.LENGTH_SHORT).show();
                    } else {
                        Gson gson = new Gson();
                        CommonBean commonBean = gson.fromJson(result, CommonBean.class);
                        if (commonBean.getCode() == 0) {
                            // On code 0 the result is turned into a bitmap by
                            // ImageUtil.stringtoBitmap and shown in the dialog's image view.
                            imageView.setImageBitmap(ImageUtil.stringtoBitmap(commonBean.getResult().toString()));
                        } else {
                            Toast.makeText(ForgetPasswordActivity.this, "" + commonBean.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(ForgetPasswordActivity.this, "服务器正忙，请重试", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                DialogUtil.dismissProgressDialog();
                Toast.makeText(ForgetPasswordActivity.this, "服务器正忙，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 发送验证码
     *
     * @param code 图形验证码
     */
    private void sendSmsVcode(String code) {
        // Repeats the dialog's empty check; an empty code sends no request.
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(ForgetPasswordActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
        } else {
            RequestParams params = new RequestParams();
            params.put("fn", "sendCode");
            params.put("token", MyApplication.getInstance(this).getToken());
            params.put("phone", afpShoujihaoEt.getText().toString());
            params.put("code", code);
            // type is sent as the number 2, together with the token, the phone and the typed image
            // code.
            params.put("type", 2);
            MyHttpUtil.getInstance().getClient().post("http://api.example:8082/EntInterface/servletLogin", params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    DialogUtil.showProgressDialog(ForgetPasswordActivity.this, "请稍等...", true);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    DialogUtil.dismissProgressDialog();
                    try {
                        String result = new String(responseBody, "GBK");
                        Log.e("result", result);
                        if (TextUtils.isEmpty(result)) {
                            Toast.makeText(ForgetPasswordActivity.this, "请求失败，请重试！", Toast.LENGTH_SHORT).show();
                        } else {
                            Gson gson = new Gson();
                            CommonBean commonBean = gson.fromJson(result, CommonBean.class);
                            if (commonBean.getCode() == 0) {

                                // The countdown starts only after the server accepts the SMS
                                // request. The button stays disabled until the handler re-enables
                                // it when count reaches 0.
                                startTimer();
                                afpVcodeBt.setEnabled(false);
                                Toast.makeText(ForgetPasswordActivity.this, "获取验证码成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(ForgetPasswordActivity.this, "" + commonBean.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        Toast.makeText(ForgetPasswordActivity.this, "请求失败，请重试！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    DialogUtil.dismissProgressDialog();
                    Toast.makeText(ForgetPasswordActivity.this, "请求失败，请重试！", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 提交修改数据
     */
    private void submit() {
        final String shoujihao = afpShoujihaoEt.getText().toString();
        // afpOldpasswordEt supplies the SMS code, which is sent as the code parameter.
        final String vcode = afpOldpasswordEt.getText().toString();
        final String newpassword = afpNewpasswordEt.getText().toString();
        if (TextUtils.isEmpty(shoujihao)) {
            DialogUtil.showToast(this, "请输入手机号");
        } else if (TextUtils.isEmpty(vcode)) {
            DialogUtil.showToast(this, "请输入验证码");
        } else if (TextUtils.isEmpty(newpassword) || newpassword.length() < 6) {
            DialogUtil.showToast(this, "新密码不符合要求");
        } else {
            RequestParams params = new RequestParams();
            params.put("fn", "forgetPwd");
            params.put("token", MyApplication.getInstance(this).getToken());
            params.put("phone", shoujihao);
            params.put("code", vcode);
            params.put("newpwd", newpassword);
            MyHttpUtil.getInstance().getClient().post("http://api.example:8082/EntInterface/servletLogin", params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    DialogUtil.showProgressDialog(ForgetPasswordActivity.this, "请稍等...", true);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    DialogUtil.dismissProgressDialog();
                    try {
                        String result = new String(responseBody, "GBK");
                        Log.e("result", result);
                        if (TextUtils.isEmpty(result)) {
                            DialogUtil.showToast(ForgetPasswordActivity.this, "服务器正忙，请稍后重试");
                        } else {
                            Gson gson = new Gson();
                            CommonBean response = gson.fromJson(result, CommonBean.class);
                            // On code 0 a success toast is shown and the activity is removed
                            // through ActivityManager. Any other code keeps the form open and
                            // shows the server's msg.
                            if (response.getCode() == 0) {
                                DialogUtil.showToast(ForgetPasswordActivity.this, "修改成功");
                                ActivityManager.getInstance().removeActivity(ForgetPasswordActivity.this);
                            } else {
                                DialogUtil.showToast(ForgetPasswordActivity.this, "" + response.getMsg());
                            }
                        }
                    } catch (Exception e) {
                        // Parse failures, empty bodies and network failures all end in the same
                        // retry message.
                        DialogUtil.showToast(ForgetPasswordActivity.this, "服务器正忙，请稍后重试");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    DialogUtil.dismissProgressDialog();
                    DialogUtil.showToast(ForgetPasswordActivity.this, "服务器正忙，请稍后重试");
                }
            });
        }
    }

    /**
     * Overrides the setStatusBar hook of BaseActivity to colour the status bar with
     * colorPrimaryDark through StatusBarUtil.setColor.
     */
    @Override
    protected void setStatusBar() {
        // 有需要亲自设置状态栏颜色
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimaryDark), 60);
    }
}
