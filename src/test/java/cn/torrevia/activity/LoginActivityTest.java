/*
 * The tests talk to the test server and read the saved user fields through stored(...). The mine
 * tab reflects a new login only after the main screen is paused and resumed, so the first test
 * drives that cycle before checking names and counts.
 */
package cn.torrevia.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.torrevia.AppTestCase;
import cn.torrevia.R;

/** Logging in from the mine tab (the stored user, the tab's name and counts) and out from the settings. */
public class LoginActivityTest extends AppTestCase {

    @Test
    public void logsInFromTheMineTabWhichThenShowsNameAndCounts() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mineTab(controller.get());
        assertEquals("未登录", text(main, R.id.yonghuming_tv));
        // Starts queued during setup, such as the first-run city screen, are cleared so that open
        // finds the login screen next.
        shadowOf(main).clearNextStartedActivities();
        tap(main, R.id.wode_touxiang_civ);
        LoginActivity login = open(main, LoginActivity.class);
        submitLogin(login, "13800000000", "123456");
        waitUntil(login::isFinishing);
        assertEquals("13800000000", stored("phone"));
        assertEquals("老王", stored("name"));
        // The saved head URL must equal the favicon the server holds for this user.
        assertEquals(server.user("13800000000").get("favicon").getAsString(), stored("headurl"));
        assertEquals("1", stored("islogin"));

        // The counts arrive from the server after the resume, so the test waits for the fourth one
        // before reading the rest.
        controller.pause().resume();
        waitUntil(() -> text(main, R.id.wode_shuliang04_tv).equals("5"));
        // The count request carries the token saved at login.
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
        // A ten-digit number fails the format check and gets the same message as a wrong password.
        type(login, R.id.login_username_ev, "1380000000");
        tapShows(submit, "手机号或密码错误");
        type(login, R.id.login_username_ev, "13800000000");
        tapShows(submit, "请输入密码");
        // None of the three failed checks reached the server.
        assertNull(server.lastRequest("login"));

        type(login, R.id.login_password_ev, "12345678");
        submit.performClick();
        toast("密码错误");
        assertFalse(login.isFinishing());
        // A rejected password leaves islogin unset.
        assertEquals("", stored("islogin"));
    }

    @Test
    public void logOutAsksFirstThenClearsTheUserAndShowsMainLoggedOut() throws Exception {
        logIn("13800000000", "123456");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View logout = setting.findViewById(R.id.as_loginout_bt);
        logout.performClick();
        assertEquals("确定退出", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Declining leaves the user logged in and the settings screen open.
        no();
        assertEquals("1", stored("islogin"));
        assertFalse(setting.isFinishing());

        logout.performClick();
        yes();
        // Joining the four fields checks in one assertion that every one of them was cleared.
        // islogin becomes 0, not unset.
        assertEquals("", stored("name") + stored("token") + stored("phone") + stored("headurl"));
        assertEquals("0", stored("islogin"));
        assertTrue(setting.isFinishing());
        // Logout starts the main screen, whose mine tab shows the logged-out state with the counts
        // hidden.
        MainActivity main = mineTab(open(setting, MainActivity.class));
        assertEquals("未登录", text(main, R.id.yonghuming_tv));
        assertEquals(View.GONE, main.findViewById(R.id.wode_shuliang01_tv).getVisibility());
    }
}
