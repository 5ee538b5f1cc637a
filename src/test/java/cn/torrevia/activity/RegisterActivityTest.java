/*
 * Covers sign-up from the login screen: the phone checks, the picture code dialog that must pass
 * before an SMS code is sent, the countdown on the code button, and the register call that closes
 * the screen and opens login filled in. The codes come from the test server, which records the
 * last picture and SMS code it issued for a phone. server.answerAll forces answers that are not
 * JSON.
 */
package cn.torrevia.activity;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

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
        tap(login, R.id.login_register_user);
        RegisterActivity register = open(login, RegisterActivity.class);
        type(register, R.id.register_username_ev, PHONE);
        Button codeButton = (Button) register.findViewById(R.id.register_vcode_tv);
        // The picture code issued for PHONE is typed into the dialog, and only then is an SMS code
        // sent.
        sendPictureCode(openCodeDialog(codeButton), server.lastPictureCode(PHONE));
        // Once the SMS code is sent, the code button is disabled for the countdown.
        waitUntil(() -> !codeButton.isEnabled());
        assertEquals("获取验证码成功", toast());
        // Sign-up asks for the SMS code with type 1.
        assertEquals("1", server.lastRequest("sendCode").get("type"));
        runCountdown(register.handler, codeButton);

        type(register, R.id.register_vcode_ev, server.lastSmsCode(PHONE));
        type(register, R.id.register_password_ev, "abc123");
        tap(register, R.id.register_submit_tv);
        // The screen closes after register, and the server has stored the password typed.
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
        // The checks run in order. An empty phone and then a number the screen rejects both stop
        // before any dialog opens. Then a missing SMS code, a missing password and a
        // five-character password each stop the submit, so no register request is sent.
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
        // Appending 0 makes the picture code wrong, so no SMS code is issued and the button stays
        // enabled.
        sendPictureCode(dialog, server.lastPictureCode(PHONE) + "0");
        toast("图片验证码错误");
        assertTrue(codeButton.isEnabled());
        assertNull(server.lastSmsCode(PHONE));

        type(register, R.id.register_vcode_ev, "000000");
        type(register, R.id.register_password_ev, "abc123");
        tap(register, R.id.register_submit_tv);
        toast("短信验证码错误");
        assertFalse(register.isFinishing());
        // A wrong SMS code leaves the screen open and creates no user.
        assertNull(server.user(PHONE));

        server.answerAll("服务器维护中");   // answers that are not JSON: the SMS code's, then the sign-up's
        sendPictureCode(dialog, "1234");
        toast("服务器正忙，请重试");
        // Clearing the toasts makes the next check see the sign-up's toast, not the SMS code's.
        ShadowToast.reset();
        tap(register, R.id.register_submit_tv);
        toast("服务器正忙，请重试");
    }
}
