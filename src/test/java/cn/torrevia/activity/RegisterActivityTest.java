package cn.torrevia.activity;

import static cn.torrevia.activity.LoginActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.torrevia.AppTestCase;
import cn.torrevia.R;

/** Registering: phone checks, the picture code dialog, the SMS code and its countdown, register. */
public class RegisterActivityTest extends AppTestCase {
    private static final String PHONE = "13612345678";

    @Test
    public void registersWithTheSmsCodeAndOpensLoginFilledIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_register_user).performClick();
        RegisterActivity register = open(login, RegisterActivity.class);
        type(register, R.id.register_username_ev, PHONE);
        Button codeButton = (Button) register.findViewById(R.id.register_vcode_tv);
        sendPictureCode(openCodeDialog(codeButton), server.lastPictureCode(PHONE));
        waitUntil(() -> !codeButton.isEnabled());
        assertEquals("获取验证码成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", server.lastRequest("sendCode").get("type"));
        runCountdown(register.handler, codeButton);

        type(register, R.id.register_vcode_ev, server.lastSmsCode(PHONE));
        type(register, R.id.register_password_ev, "abc123");
        register.findViewById(R.id.register_submit_tv).performClick();
        waitUntil(register::isFinishing);
        assertEquals("abc123", server.user(PHONE).get("password").getAsString());
        login = open(register, LoginActivity.class);
        assertEquals(PHONE, text(login, R.id.login_username_ev));
        assertEquals("abc123", text(login, R.id.login_password_ev));
    }

    @Test
    public void checksEachFieldBeforeSending() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        View codeButton = register.findViewById(R.id.register_vcode_tv);
        View submit = register.findViewById(R.id.register_submit_tv);
        tapShows(codeButton, "请输入手机号");
        type(register, R.id.register_username_ev, "12345678901");
        tapShows(codeButton, "请输入正确手机号");
        assertNull(ShadowDialog.getLatestDialog());
        type(register, R.id.register_username_ev, PHONE);
        tapShows(submit, "请输入验证码");
        type(register, R.id.register_vcode_ev, "123456");
        tapShows(submit, "请输入密码");
        type(register, R.id.register_password_ev, "12345");
        tapShows(submit, "密码设置不符合要求");
        assertNull(server.lastRequest("register"));
    }

    @Test
    public void newPictureOnTapAndWrongCodesShowTheServersMessage() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.register_username_ev, PHONE);
        Button codeButton = (Button) register.findViewById(R.id.register_vcode_tv);
        Dialog dialog = openCodeDialog(codeButton);
        ImageView picture = (ImageView) dialog.findViewById(R.id.dialog_img);
        Drawable first = picture.getDrawable();
        picture.performClick();
        waitUntil(() -> picture.getDrawable() != first);
        tapShows(dialog.findViewById(R.id.dialog_queding), "请输入验证码");
        assertTrue(dialog.isShowing());
        sendPictureCode(dialog, server.lastPictureCode(PHONE) + "0");
        waitUntil(() -> "图片验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(codeButton.isEnabled());
        assertNull(server.lastSmsCode(PHONE));

        type(register, R.id.register_vcode_ev, "000000");
        type(register, R.id.register_password_ev, "abc123");
        register.findViewById(R.id.register_submit_tv).performClick();
        waitUntil(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.isFinishing());
        assertNull(server.user(PHONE));
    }

    /** Taps the code button; the dialog shows the picture sendCodeImg drew. */
    static Dialog openCodeDialog(View codeButton) throws Exception {
        codeButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView picture = (ImageView) dialog.findViewById(R.id.dialog_img);
        waitUntil(() -> picture.getDrawable() != null);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    static void sendPictureCode(Dialog dialog, String code) {
        ((TextView) dialog.findViewById(R.id.dialog_vcode)).setText(code);
        dialog.findViewById(R.id.dialog_queding).performClick();
    }

    /** The button shows 60 at the timer's first tick; its next 60 ticks are sent at once, then it is back. */
    static void runCountdown(Handler handler, Button button) throws Exception {
        waitUntil(() -> "60".equals(button.getText().toString()));
        assertFalse(button.isEnabled());
        for (int i = 0; i < 60; i++) {
            handler.sendEmptyMessage(1);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(button.isEnabled());
        assertEquals("获取验证码", button.getText().toString());
    }
}
