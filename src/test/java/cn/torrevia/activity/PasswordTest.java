/*
 * Drives the two password screens against the test server's users, reading the picture and SMS
 * codes back from the server. Each change is proved by logging in afterwards. The check tests walk
 * the client-side checks in order and assert that no request was sent. They then switch the server
 * to non-JSON answers to reach the busy message.
 */
package cn.torrevia.activity;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.torrevia.AppTestCase;
import cn.torrevia.R;

/** The forgotten password (SMS code type 2, forgetPwd) and the changed one (updatePwd from the settings). */
public class PasswordTest extends AppTestCase {

    @Test
    public void forgottenPasswordIsSetWithTheSmsCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.id.login_forget_password);
        ForgetPasswordActivity forget = open(login, ForgetPasswordActivity.class);
        type(forget, R.id.afp_shoujihao_et, "13900000000");
        Button codeButton = (Button) forget.findViewById(R.id.afp_vcode_bt);
        // The dialog asks for the picture code the server generated for this phone. Once it is
        // sent, the button is disabled while the SMS countdown runs.
        sendPictureCode(openCodeDialog(codeButton), server.lastPictureCode("13900000000"));
        waitUntil(() -> !codeButton.isEnabled());
        assertEquals("2", server.lastRequest("sendCode").get("type"));
        // The screen's handler is passed in so the countdown can be driven here.
        runCountdown(forget.handler, codeButton);

        // The server's SMS code for this phone is typed into afp_oldpassword_et, the field this
        // screen takes the code from.
        type(forget, R.id.afp_oldpassword_et, server.lastSmsCode("13900000000"));
        type(forget, R.id.afp_newpassword_et, "999999");
        tap(forget, R.id.afp_submit_bt);
        waitUntil(forget::isFinishing);
        // The new password logs in, and a different one is refused with the wrong-password toast.
        assertTrue(logIn("13900000000", "999999").isFinishing());
        assertFalse(logIn("13900000000", "654321").isFinishing());
        assertEquals("密码错误", toast());
    }

    @Test
    public void forgottenPasswordChecksAndServerMessages() throws Exception {
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        View codeButton = forget.findViewById(R.id.afp_vcode_bt);
        View submit = forget.findViewById(R.id.afp_submit_bt);
        tapShows(codeButton, "请输入手机号");
        tapShows(submit, "请输入手机号");
        type(forget, R.id.afp_shoujihao_et, "1390000000");
        // Ten digits pass the empty check but fail the phone format check. The submit button
        // reports the missing code instead.
        tapShows(codeButton, "请输入正确手机号");
        tapShows(submit, "请输入验证码");
        type(forget, R.id.afp_oldpassword_et, "123456");
        // Five characters are rejected for a new password, while six are accepted later.
        type(forget, R.id.afp_newpassword_et, "12345");
        tapShows(submit, "新密码不符合要求");
        assertNull(server.lastRequest("forgetPwd"));

        type(forget, R.id.afp_shoujihao_et, "13612345678");
        sendPictureCode(openCodeDialog(codeButton), server.lastPictureCode("13612345678"));
        // The server rejects the unregistered number, so the button stays enabled.
        toast("该手机号未注册");
        assertTrue(codeButton.isEnabled());
        // Every later answer is non-JSON, so the submit with a six-character password reaches the
        // server and fails with the busy message.
        server.answerAll("服务器维护中");   // an answer that is not JSON
        type(forget, R.id.afp_newpassword_et, "999999");
        tap(forget, R.id.afp_submit_bt);
        toast("服务器正忙，请稍后重试");
    }

    @Test
    public void changedPasswordFromTheSettingsThenLogsIn() throws Exception {
        logIn("13700000000", "111111");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(setting, R.id.shezhi_xiugaimima_rl);
        ChangePasswordActivity change = open(setting, ChangePasswordActivity.class);
        type(change, R.id.acf_yuanmima_et, "111111");
        type(change, R.id.acf_xinmima_et, "222222");
        type(change, R.id.acf_querenxinmima_et, "222222");
        tap(change, R.id.submit_bt);
        waitUntil(change::isFinishing);
        assertEquals("密码修改成功", toast());
        // updatePwd carries the logged-in user's phone.
        assertEquals("13700000000", server.lastRequest("updatePwd").get("phone"));
        assertTrue(logIn("13700000000", "222222").isFinishing());
    }

    @Test
    public void changedPasswordChecksAndWrongOldPassword() throws Exception {
        logIn("13700000000", "111111");
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        View submit = change.findViewById(R.id.submit_bt);
        // With every field empty, the first check reports the old password.
        tapShows(submit, "原密码错误");
        type(change, R.id.acf_yuanmima_et, "000000");
        type(change, R.id.acf_xinmima_et, "12345");
        tapShows(submit, "新密码不符合要求");
        assertNull(server.lastRequest("updatePwd"));

        type(change, R.id.acf_xinmima_et, "222222");
        // A confirmation differing in one digit fails before any request.
        type(change, R.id.acf_querenxinmima_et, "222223");
        tapShows(submit, "两次输入的新密码不一致");
        assertNull(server.lastRequest("updatePwd"));
        type(change, R.id.acf_querenxinmima_et, "222222");
        // The toast count is taken before the click, so the wait ends on the reply's toast, not an
        // earlier one.
        int toasts = ShadowToast.shownToastCount();
        submit.performClick();
        waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertNotNull(server.lastRequest("updatePwd"));
        assertEquals("原密码错误", toast());
        // A wrong old password leaves the server's stored password at 111111.
        assertEquals("111111", server.user("13700000000").get("password").getAsString());
        // Every later answer is non-JSON, so the same submit now ends with the busy message.
        server.answerAll("服务器维护中");   // an answer that is not JSON
        submit.performClick();
        toast("服务器正忙，请稍后重试");
    }
}
