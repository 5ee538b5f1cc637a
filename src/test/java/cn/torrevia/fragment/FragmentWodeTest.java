/*
 * Checks the mine tab of MainActivity before and after a login. Logged out, every entry and the
 * avatar start the login screen and no count shows. After logging in on that screen and bringing
 * MainActivity back to the front, the tab shows the user's name, avatar address and four counts,
 * and the entries open their own screens. A collect made on another screen raises a count on the
 * next resume, and a refresh the back end refuses leaves the counts as they were.
 */
package cn.torrevia.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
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
    /**
     * Only four count views exist for these five entries, so the count loops run to four.
     */
    private static final int[] ENTRIES = {R.id.wode_daohang01_rl, R.id.wode_daohang02_rl, R.id.wode_daohang03_rl,
            R.id.wode_daohang04_rl, R.id.wode_xitong_rl};
    private static final int[] COUNTS = {R.id.wode_shuliang01_tv, R.id.wode_shuliang02_tv, R.id.wode_shuliang03_tv,
            R.id.wode_shuliang04_tv};
    private ActivityController<MainActivity> main;
    private View mine;

    @Before
    public void openMineTab() {
        // Not the first run: the city is stored (the first run's city screen is the start job's).
        main = startMain("320100", "南京");
        mineTab(main.get());
        // Keeps the view of the FragmentWode among the manager's fragments; for every other
        // fragment mine keeps its previous value.
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            mine = f instanceof FragmentWode ? f.getView() : mine;
        }
    }

    @Test
    public void loggedOutEntriesAskForALoginThenLoggedInShowNameCountsAndOpenTheLists() throws Exception {
        assertEquals("未登录", text(mine, R.id.yonghuming_tv));
        assertEquals("南京", text(mine, R.id.chengshi_tv));
        for (int id : COUNTS) {
            assertEquals(View.GONE, mine.findViewById(id).getVisibility());
        }
        for (int id : ENTRIES) {
            mine.findViewById(id).performClick();
            started(main.get(), LoginActivity.class);
        }
        mine.findViewById(R.id.wode_touxiang_civ).performClick();
        started(main.get(), LoginActivity.class);
        mine.findViewById(R.id.chengshi_tv).performClick();
        started(main.get(), CitySelectActivity.class);
        mine.findViewById(R.id.wode_guanyu_rl).performClick();
        started(main.get(), AboutActivity.class);

        // Log in from the first entry's login screen, then come back to the tab.
        mine.findViewById(R.id.wode_daohang01_rl).performClick();
        logIn(shadowOf(main.get()).getNextStartedActivity(), "13800000000", "123456");
        // Stopping, restarting and resuming MainActivity lets the tab pick up the stored login on
        // resume. The wait ends once the fourth count reads 5.
        main.pause().stop().restart().resume();
        waitUntil(() -> "5".equals(text(mine, R.id.wode_shuliang04_tv)));

        assertEquals("老王", text(mine, R.id.yonghuming_tv));
        // The address the avatar view was given is read from its field mUrl by reflection.
        assertEquals("http://app1.example:8082/EntInterface/img/head-laowang.png",
                ReflectionHelpers.getField(mine.findViewById(R.id.wode_touxiang_civ), "mUrl"));
        String[] counts = {"2", "1", "2", "5"};
        for (int i = 0; i < 4; i++) {
            assertEquals(View.VISIBLE, mine.findViewById(COUNTS[i]).getVisibility());
            assertEquals(counts[i], text(mine, COUNTS[i]));
        }
        Class<?>[] screens = {WodePeijianActivity.class, WodePeijianShangActivity.class, WodeHangyeActivity.class,
                WodeJishuActivity.class, SettingActivity.class};
        for (int i = 0; i < ENTRIES.length; i++) {
            mine.findViewById(ENTRIES[i]).performClick();
            started(main.get(), screens[i]);
        }
        mine.findViewById(R.id.wode_touxiang_civ).performClick();
        started(main.get(), SettingActivity.class);

        // Collecting news elsewhere changes its count.
        Intent news = new Intent().putExtra("nid", "103");
        tap(Robolectric.buildActivity(ShowWebActivity.class, news).setup().get(), R.id.shoucang_tv);
        toast("收藏成功");
        // A pause and resume is enough for the tab to fetch the counts again, so the third count
        // goes from 2 to 3.
        main.pause().resume();
        waitUntil(() -> "3".equals(text(mine, R.id.wode_shuliang03_tv)));

        // The server restarts and forgets the token: its message shows, the counts stay.
        server.stop();
        // The new back end is assigned to server so the @After stop closes this one and not the
        // stopped one.
        server = BackendServer.start();
        main.pause().resume();
        toast("请先登录");
        // The refused refresh leaves the count shown before it, 3, in place.
        assertEquals("3", text(mine, R.id.wode_shuliang03_tv));
    }
}
