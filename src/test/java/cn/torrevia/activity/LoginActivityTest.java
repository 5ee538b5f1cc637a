package cn.torrevia.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.torrevia.AppTestCase;
import cn.torrevia.R;

/** Logging in from the mine tab (the stored user, the tab's name and counts) and out from the settings. */
public class LoginActivityTest extends AppTestCase {

    @Test
    public void logsInFromTheMineTabWhichThenShowsNameAndCounts() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mineTab(controller.get());
        assertEquals("未登录", text(main, R.id.yonghuming_tv));
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.wode_touxiang_civ).performClick();
        LoginActivity login = open(main, LoginActivity.class);
        type(login, R.id.login_username_ev, "13800000000");
        type(login, R.id.login_password_ev, "123456");
        login.findViewById(R.id.login_submit_bt).performClick();
        waitUntil(login::isFinishing);
        assertEquals("13800000000", stored("phone"));
        assertEquals("老王", stored("name"));
        assertEquals(server.user("13800000000").get("favicon").getAsString(), stored("headurl"));
        assertEquals("1", stored("islogin"));

        controller.pause().resume();
        waitUntil(() -> text(main, R.id.wode_shuliang04_tv).equals("5"));
        assertEquals(stored("token"), server.lastRequest("queryCollCount").get("token"));
        assertEquals("老王", text(main, R.id.yonghuming_tv));
        assertEquals("2", text(main, R.id.wode_shuliang01_tv));
        assertEquals("1", text(main, R.id.wode_shuliang02_tv));
        assertEquals("2", text(main, R.id.wode_shuliang03_tv));
    }

    @Test
    public void checksTheFieldsAndShowsTheServersMessage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View submit = login.findViewById(R.id.login_submit_bt);
        tapShows(submit, "请输入手机号");
        type(login, R.id.login_username_ev, "1380000000");
        tapShows(submit, "手机号或密码错误");
        type(login, R.id.login_username_ev, "13800000000");
        tapShows(submit, "请输入密码");
        assertNull(server.lastRequest("login"));

        type(login, R.id.login_password_ev, "12345678");
        submit.performClick();
        waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertEquals("", stored("islogin"));
    }

    @Test
    public void logOutAsksFirstThenClearsTheUserAndShowsMainLoggedOut() throws Exception {
        logIn("13800000000", "123456");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View logout = setting.findViewById(R.id.as_loginout_bt);
        logout.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定退出", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", stored("islogin"));
        assertFalse(setting.isFinishing());

        logout.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", stored("name") + stored("token") + stored("phone") + stored("headurl"));
        assertEquals("0", stored("islogin"));
        assertTrue(setting.isFinishing());
        MainActivity main = mineTab(open(setting, MainActivity.class));
        assertEquals("未登录", text(main, R.id.yonghuming_tv));
        assertEquals(View.GONE, main.findViewById(R.id.wode_shuliang01_tv).getVisibility());
    }

    /** Logs in through LoginActivity as a user does; it closes when the server accepts. */
    static LoginActivity logIn(String phone, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_username_ev, phone);
        type(login, R.id.login_password_ev, password);
        int toasts = ShadowToast.shownToastCount();
        login.findViewById(R.id.login_submit_bt).performClick();
        waitUntil(() -> login.isFinishing() || ShadowToast.shownToastCount() > toasts);
        return login;
    }

    /** Starts the screen the activity asked for next, with the app's intent. */
    static <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static MainActivity mineTab(MainActivity main) {
        main.findViewById(R.id.layout_fifth).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void tapShows(View view, String toast) {
        view.performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** A value of the stored user (SharedPreUtil.USERINFO). */
    static String stored(String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString(key, "");
    }
}
