/*
 * Drives the city screen through Robolectric against the test server. In the first test, the first
 * run of the main screen opens the city screen, and the picked city is written to the CITYINFO
 * preferences. The test then checks that the city's id goes out as cityid from the mine, parts and
 * home tabs. A second test reopens the screen from the mine tab and checks that both the
 * current-city button and back finish it without touching the stored city. A third test stops the
 * server first, so the city request fails and the grid stays empty.
 */
package cn.torrevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.torrevia.AppTestCase;
import cn.torrevia.R;
import cn.torrevia.utils.SharedPreUtil;

public class CitySelectActivityTest extends AppTestCase {

    @Test
    public void pickedCityIsStoredShownOnTheMineTabAndSentByTheLists() throws Exception {
        // setup() runs create, start and resume. With no city stored, the first firstPageInfo
        // request carries Nanjing's 320100, as the assertion below shows.
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        waitUntil(() -> server.lastRequest("firstPageInfo") != null);
        assertEquals("320100", server.lastRequest("firstPageInfo").get("cityid"));

        // the first run opens the city screen
        Intent toCity = shadowOf(main).getNextStartedActivity();
        // The main screen is paused while the city screen runs and resumed only after a city is
        // picked, so the mine tab is read after that resume.
        mainController.pause();
        // The city screen is built from the very intent the main screen started, and its
        // current-city button shows the stored default.
        CitySelectActivity city = Robolectric.buildActivity(CitySelectActivity.class, toCity).setup().get();
        assertEquals("南京", text(city, R.id.dangqian_bt));
        GridView grid = (GridView) city.findViewById(R.id.city_grid_gd);
        // The grid fills only after the city list arrives from the server, so the test polls until
        // all four cells exist instead of reading them right after setup.
        waitUntil(() -> grid.getChildCount() == 4);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(text(grid.getChildAt(i)));
        }
        assertEquals(Arrays.asList("南京", "苏州", "上海", "无锡"), names);

        // Clicking position 1 picks the second cell. Its code 320500 and its name must both land
        // in CITYINFO, and the screen must finish itself.
        grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
        assertEquals("320500", SharedPreUtil.getValue(city, SharedPreUtil.CITYINFO, "cid"));
        assertEquals("苏州", SharedPreUtil.getValue(city, SharedPreUtil.CITYINFO, "cname"));
        assertTrue(city.isFinishing());

        // Once resumed, the mine tab shows the picked name, and the parts tab sends 320500 instead
        // of the default 320100.
        mainController.resume();
        tap(main, R.id.layout_fifth);
        assertEquals("苏州", text(main, R.id.chengshi_tv));
        waitUntil(() -> server.lastRequest("pjApplyFirstInfo") != null);   // the parts tab, made beside mine
        assertEquals("320500", server.lastRequest("pjApplyFirstInfo").get("cityid"));

        // the home tab's entries: news, parts mall, training
        tap(main, R.id.layout_first);
        // Each entry is paired by index with the server function its screen calls, so the two
        // arrays must keep the same length and order.
        int[] entries = {R.id.fh_gengduo_tv, R.id.home_daohang2_rl, R.id.home_daohang3_rl};
        String[] fns = {"queryNews", "queryPjSellers", "queryTrains"};
        for (int i = 0; i < entries.length; i++) {
            final String fn = fns[i];
            tap(main, entries[i]);
            Intent next = shadowOf(main).getNextStartedActivity();
            // The started intent names its target only as a class name string, so the class is
            // loaded by name and built with that intent. Its setup triggers the list request
            // checked next.
            Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            waitUntil(() -> server.lastRequest(fn) != null);
            // The function name is the assertion message, so a failure tells which of the three
            // screens sent the wrong city.
            assertEquals(fn, "320500", server.lastRequest(fn).get("cityid"));
        }
    }

    @Test
    public void currentCityButtonAndBackCloseWithoutAChange() {
        // Shanghai (310100) is already stored at start, so the city screen opens only through the
        // taps below.
        MainActivity main = startMain("310100", "上海").get();
        tap(main, R.id.layout_fifth);
        // The same round runs twice: once closed by the current-city button and once by back. Each
        // must finish the screen and leave 310100 and its name stored.
        for (int id : new int[]{R.id.dangqian_bt, R.id.back}) {
            tap(main, R.id.chengshi_tv);   // the mine tab's city opens the city screen
            CitySelectActivity city = Robolectric.buildActivity(CitySelectActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup().get();
            assertEquals("上海", text(city, R.id.dangqian_bt));
            tap(city, id);
            assertTrue(city.isFinishing());
            assertEquals("310100", SharedPreUtil.getValue(city, SharedPreUtil.CITYINFO, "cid"));
            assertEquals("上海", SharedPreUtil.getValue(city, SharedPreUtil.CITYINFO, "cname"));
        }
    }

    @Test
    public void failedCityRequestShowsBusyAndNoCities() throws Exception {
        // The server is stopped before the screen is built, so the screen's city request fails.
        server.stop();
        CitySelectActivity city = Robolectric.buildActivity(CitySelectActivity.class).setup().get();
        toast("服务器正忙，请重试");
        // Idling the main looper runs whatever the failure posted, so a count of zero means the
        // grid was left empty rather than not yet filled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((GridView) city.findViewById(R.id.city_grid_gd)).getAdapter().getCount());
        // A failed request must not close the screen.
        assertFalse(city.isFinishing());
    }
}
