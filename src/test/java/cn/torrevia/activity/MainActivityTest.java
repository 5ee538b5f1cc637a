/*
 * Checks the main screen's own behaviour: the four-page pager and its tab marks, the first-run
 * default city, and update notes shown once per version code. It also covers the version check
 * with its download and install intent, and the two-press back exit. The version tests set the
 * server's version and download address before the screen starts. The exit tests replace the JVM's
 * security manager so System.exit throws instead of ending the run, and they remove it in a
 * finally block. dialogs and dialog search every dialog shown so far by title, so dialog returns
 * the latest of a title.
 */
package cn.torrevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import cn.torrevia.AppTestCase;
import cn.torrevia.R;
import cn.torrevia.common.Common;
import cn.torrevia.utils.SharedPreUtil;

public class MainActivityTest extends AppTestCase {
    private static final String UPDATE_URL = "http://app1.example:8082/EntInterface/download/update.apk";

    @Test
    public void showsFourTabsAndSwitchesPageOnTapAndSwipe() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_home);
        // The pager has four pages, matched by the tabs main_first, main_second, main_third and
        // main_fifth.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("首页", text(main, R.id.main_first));
        assertEquals("我的", text(main, R.id.main_fifth));

        // a swipe to the left across the title bar (the ads below take swipes themselves) shows the next
        // page (tech) and marks its tab
        long t = SystemClock.uptimeMillis();
        // y is 24 dp in pixels, inside the title bar; at density 1.5, for example, it is 36 px.
        float w = pager.getWidth(), y = 24 * main.getResources().getDisplayMetrics().density;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        // Eight moves step from 90% to 10% of the width in 10% steps over 80 ms. For i = 8 the x
        // is w * 0.1, the same point as the up event.
        for (int i = 1; i <= 8; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w * (0.9f - i * 0.1f), y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
        assertEquals(1, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.layout_second).isSelected());
        assertFalse(main.findViewById(R.id.layout_first).isSelected());
        assertTabs(main, R.id.main_second);

        // A tap on the third tab moves to page index 2 and marks its image and text.
        tap(main, R.id.layout_third);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.image_third).isSelected());
        assertFalse(main.findViewById(R.id.image_first).isSelected());
        assertTabs(main, R.id.main_third);
    }

    @Test
    public void firstRunStoresNanjingAndOpensTheCityScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With nothing stored, the first start saves Nanjing's 320100 and queues the city screen.
        assertEquals("320100", SharedPreUtil.getValue(main, SharedPreUtil.CITYINFO, "cid"));
        assertEquals("南京", SharedPreUtil.getValue(main, SharedPreUtil.CITYINFO, "cname"));
        started(main, CitySelectActivity.class);
    }

    @Test
    public void aStoredCityStaysAndNoCityScreenOpens() {
        MainActivity main = startMain("320500", "苏州").get();
        assertEquals("320500", SharedPreUtil.getValue(main, SharedPreUtil.CITYINFO, "cid"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void updateNotesShowOnTheFirstStartOfAVersion() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog notes = dialog("更新说明");
        assertTrue(notes.isShowing());
        assertEquals(Common.UPDATEMSG, shadowOf(notes).getMessage().toString());
        // The version code is saved once the notes show, and the next test relies on it to hold
        // the notes back.
        assertEquals("1", SharedPreUtil.getValue(main, SharedPreUtil.VERSIONINFO, "code"));
    }

    @Test
    public void updateNotesShowOncePerVersionCode() {
        // Two starts of the same version give one notes dialog, because the first start stored
        // code 1.
        Robolectric.buildActivity(MainActivity.class).setup();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, dialogs("更新说明").size());
        // an older version's code stored: this version's notes show once more
        SharedPreUtil.putValue(context(), SharedPreUtil.VERSIONINFO, "code", "0");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(2, dialogs("更新说明").size());
        assertEquals("1", SharedPreUtil.getValue(context(), SharedPreUtil.VERSIONINFO, "code"));
    }

    @Test
    public void higherVersionDownloadsWithProgressAndStartsTheInstall() throws Exception {
        // The server reports version 2, above the app's code 1, so the start finds an update at
        // UPDATE_URL.
        server.setVersion("2", UPDATE_URL);
        MainActivity main = startMain("320100", "南京").get();
        waitUntil(() -> dialog("发现新版本") != null);
        dialog("发现新版本").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The install intent is started only once the download completes, so its arrival marks the
        // end.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);

        // The progress dialog carries the same title as the later failure alert. At the end it
        // stands at 100 and is no longer showing.
        ProgressDialog progress = (ProgressDialog) dialog("提示");
        assertEquals("下载中，请稍后..", shadowOf(progress).getMessage().toString());
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(Common.CHE_PATH, "update.apk");
        // The download is saved as update.apk under Common.CHE_PATH and handed to the installer as
        // a file URI, with the package-archive MIME type.
        assertEquals(Uri.fromFile(apk), install.getData());
        assertTrue(new String(Files.readAllBytes(apk.toPath()), "US-ASCII")
                .startsWith("update package stand-in, version 2\n"));
    }

    @Test
    public void failedDownloadShowsItsMessage() throws Exception {
        server.setVersion("2", UPDATE_URL);
        MainActivity main = startMain("320100", "南京").get();
        waitUntil(() -> dialog("发现新版本") != null);
        // the file moves away before the tap: its old address answers 404
        server.setVersion("2", "http://app1.example:8082/EntInterface/download/moved.apk");
        dialog("发现新版本").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The failure shows a plain alert with the same title as the progress dialog, so the wait
        // skips past the progress one.
        waitUntil(() -> dialog("提示") instanceof AlertDialog && !(dialog("提示") instanceof ProgressDialog));

        assertEquals("下载失败，请稍后重试。\n", shadowOf(dialog("提示")).getMessage().toString());
        // After the failure, no progress dialog may still be showing and no install may start.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof ProgressDialog && d.isShowing());
        }
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void equalOrLowerVersionShowsNothing() throws Exception {
        city("320100", "南京");
        // Versions 1 (equal) and 0 (lower) each get a fresh server, so lastRequest sees only that
        // round's queryVersion.
        for (String version : new String[]{"1", "0"}) {
            server.stop();
            server = BackendServer.start();
            server.setVersion(version, UPDATE_URL);
            Robolectric.buildActivity(MainActivity.class).setup();
            waitUntil(() -> server.lastRequest("queryVersion") != null);
            for (int i = 0; i < 50; i++) {  // the answer's turn on the main looper (half a second)
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // The version is the assertion message, so a failure names the round.
            assertNull(version, dialog("发现新版本"));
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsClosesTheScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The city screen opened by the first run serves as another open screen that the exit must
        // close.
        CitySelectActivity city = Robolectric.buildActivity(CitySelectActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The first press only warns and closes nothing.
        pressBack(main);
        assertEquals("再按一次退出程序", toast());
        assertFalse(city.isFinishing());

        // MainActivity then ends the process: a security manager turns that into an exception
        forbidExit();
        // fail is reached only if the second press returns normally instead of calling
        // System.exit.
        try {
            pressBack(main);
            fail("System.exit was not called");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The manager must be removed even when the test fails; otherwise any later
            // System.exit in the same JVM would throw.
            System.setSecurityManager(null);
        }
        assertTrue(city.isFinishing());
        // Only the first press showed a toast.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void backAgainAfterTwoSecondsOnlyWarnsAgain() throws Exception {
        MainActivity main = startMain("320100", "南京").get();
        forbidExit();
        try {
            pressBack(main);
            Thread.sleep(2100);  // the app reads the wall clock
            pressBack(main);
        } finally {
            System.setSecurityManager(null);
        }
        // After 2.1 s the second press counts as a new first press: another warning and no exit.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("再按一次退出程序", toast());
        assertFalse(main.isFinishing());
    }

    /**
     * Only the selected tab's text may have the main_select color; the other three must be black.
     */
    private static void assertTabs(MainActivity main, int selected) {
        for (int id : new int[]{R.id.main_first, R.id.main_second, R.id.main_third, R.id.main_fifth}) {
            assertEquals(main.getResources().getColor(id == selected ? R.color.main_select : R.color.black),
                    ((TextView) main.findViewById(id)).getCurrentTextColor());
        }
    }

    /** Turns System.exit into a SecurityException("exit <status>"); System.setSecurityManager(null) ends it. */
    private static void forbidExit() {
        // Both checkPermission overrides have empty bodies and allow everything else, so only
        // exits are blocked.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
    }

    private static void pressBack(MainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The shown dialogs with this title, in the order shown. */
    private static List<AlertDialog> dialogs(String title) {
        List<AlertDialog> found = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // The title goes through String.valueOf, so a dialog without a title becomes the text
            // null and matches no real title.
            if (d instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                found.add((AlertDialog) d);
            }
        }
        return found;
    }

    /** The last shown dialog with this title, or null. */
    private static AlertDialog dialog(String title) {
        List<AlertDialog> found = dialogs(title);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }
}
