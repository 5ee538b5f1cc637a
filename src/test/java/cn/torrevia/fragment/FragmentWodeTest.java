package cn.torrevia.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;
import cn.torrevia.AppTestCase;
import cn.torrevia.R;
import cn.torrevia.activity.AboutActivity;
import cn.torrevia.activity.CitySelectActivity;
import cn.torrevia.activity.LoginActivity;
import cn.torrevia.activity.MainActivity;
import cn.torrevia.activity.SettingActivity;
import cn.torrevia.activity.ShowWebActivity;
import cn.torrevia.activity.WodeHangyeActivity;
import cn.torrevia.activity.WodeJishuActivity;
import cn.torrevia.activity.WodePeijianActivity;
import cn.torrevia.activity.WodePeijianShangActivity;

/** The mine tab of MainActivity. */
public class FragmentWodeTest extends AppTestCase {
    private static final int[] ENTRIES = {R.id.wode_daohang01_rl, R.id.wode_daohang02_rl, R.id.wode_daohang03_rl,
            R.id.wode_daohang04_rl, R.id.wode_xitong_rl};
    private static final int[] COUNTS = {R.id.wode_shuliang01_tv, R.id.wode_shuliang02_tv, R.id.wode_shuliang03_tv,
            R.id.wode_shuliang04_tv};
    private ActivityController<MainActivity> main;
    private View mine;

    @Before
    public void openMineTab() {
        // Not the first run: the city is stored (the first run's city screen is the start job's).
        SharedPreferences city = RuntimeEnvironment.getApplication().getSharedPreferences("cityinfo", 0);
        city.edit().putString("cname", "南京").putString("cid", "320100").commit();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.layout_fifth).performClick();
        shadowOf(main.get().getMainLooper()).idle();
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            mine = f instanceof FragmentWode ? f.getView() : mine;
        }
    }

    @Test
    public void loggedOutEntriesAskForALoginThenLoggedInShowNameCountsAndOpenTheLists() throws Exception {
        assertEquals("未登录", text(R.id.yonghuming_tv));
        assertEquals("南京", text(R.id.chengshi_tv));
        for (int id : COUNTS) {
            assertEquals(View.GONE, mine.findViewById(id).getVisibility());
        }
        for (int id : ENTRIES) {
            mine.findViewById(id).performClick();
            assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        }
        mine.findViewById(R.id.wode_touxiang_civ).performClick();
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        mine.findViewById(R.id.chengshi_tv).performClick();
        assertEquals(CitySelectActivity.class.getName(), next().getComponent().getClassName());
        mine.findViewById(R.id.wode_guanyu_rl).performClick();
        assertEquals(AboutActivity.class.getName(), next().getComponent().getClassName());

        // Log in from the first entry's login screen, then come back to the tab.
        mine.findViewById(R.id.wode_daohang01_rl).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next()).setup().get();
        ((EditText) login.findViewById(R.id.login_username_ev)).setText("13800000000");
        ((EditText) login.findViewById(R.id.login_password_ev)).setText("123456");
        login.findViewById(R.id.login_submit_bt).performClick();
        waitUntil(login::isFinishing);
        main.pause().stop().restart().resume();
        waitUntil(() -> "5".equals(text(R.id.wode_shuliang04_tv)));

        assertEquals("老王", text(R.id.yonghuming_tv));
        assertEquals("http://app1.example:8082/EntInterface/img/head-laowang.png",
                ReflectionHelpers.getField(mine.findViewById(R.id.wode_touxiang_civ), "mUrl"));
        String[] counts = {"2", "1", "2", "5"};
        for (int i = 0; i < 4; i++) {
            assertEquals(View.VISIBLE, mine.findViewById(COUNTS[i]).getVisibility());
            assertEquals(counts[i], text(COUNTS[i]));
        }
        Class<?>[] screens = {WodePeijianActivity.class, WodePeijianShangActivity.class, WodeHangyeActivity.class,
                WodeJishuActivity.class, SettingActivity.class};
        for (int i = 0; i < ENTRIES.length; i++) {
            mine.findViewById(ENTRIES[i]).performClick();
            assertEquals(screens[i].getName(), next().getComponent().getClassName());
        }
        mine.findViewById(R.id.wode_touxiang_civ).performClick();
        assertEquals(SettingActivity.class.getName(), next().getComponent().getClassName());

        // Collecting news elsewhere changes its count.
        Intent news = new Intent().putExtra("nid", "103");
        Robolectric.buildActivity(ShowWebActivity.class, news).setup().get().findViewById(R.id.shoucang_tv).performClick();
        waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        main.pause().resume();
        waitUntil(() -> "3".equals(text(R.id.wode_shuliang03_tv)));

        // The server restarts and forgets the token: its message shows, the counts stay.
        server.stop();
        server = BackendServer.start();
        main.pause().resume();
        waitUntil(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("3", text(R.id.wode_shuliang03_tv));
    }

    private String text(int id) {
        return ((TextView) mine.findViewById(id)).getText().toString();
    }

    private Intent next() {
        return shadowOf(main.get()).getNextStartedActivity();
    }
}
