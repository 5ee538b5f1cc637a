/*
 * Drives the parts tab of MainActivity and two list screens against the back end. Each test stores
 * a city, switches to the third tab and waits on the main looper for the first page. It then
 * checks the rows, footer paging, pull to refresh, error toasts, and which screen each tap starts
 * with which extra.
 */
package cn.torrevia.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import cn.torrevia.PartsCase;
import cn.torrevia.R;
import cn.torrevia.activity.*;

public class FragmentPeijianTest extends PartsCase {
    private MainActivity main;
    private View tab;
    private ListView list;

    /** MainActivity in that city, on the parts tab once its first page is shown. */
    private void open(String cid, String cname, int rows) throws Exception {
        main = startMain(cid, cname).get();
        tap(main, R.id.layout_third);
        waitUntil(() -> {
            // The fragment is looked up again on every turn, because the pager may not have made
            // this page yet. tab stays null until then, and list is assigned here so open's caller
            // gets the list it counted.
            Fragment f = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_home + ":2");
            tab = f == null ? null : f.getView();
            return tab != null && rows(list = list(tab)) == rows;
        });
    }

    @Test
    public void showsTheCitysAdsAndRecommendedPartsAndOpensOne() throws Exception {
        open("320500", "苏州", 2);
        assertEquals(2, ((ViewPager) tab.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertEquals("￥1390", text(row(list, "通用型三元催化器 1.6L（苏州）"), R.id.item_jiage_tv));
        row(list, "通用型三元催化器 1.6L（苏州）").performClick();
        assertEquals("28", started(main, PeijianShangchengDetialActivity.class).getStringExtra("pjid"));
    }

    @Test
    public void loadsTenAPagePullLoadsTheFirstAgainAndAFailureIsShown() throws Exception {
        open("320100", "南京", 10);
        // An empty answer makes the next-page request fail with the busy toast. Once answers are
        // normal again, the second page adds 2 rows to the first 10 and the footer says there is
        // no more.
        server.answerAll("");
        foot(list).performClick();
        toast("服务器正忙，请重试");
        server.answerAll(null);
        foot(list).performClick();
        waitUntil(() -> rows(list) == 12);
        assertEquals("2 没有更多了", server.lastRequest("pjApplyFirstInfo").get("page") + " " + text(foot(list)));
        // A pull asks for page 1 again and replaces the rows rather than appending, so 12 drops
        // back to 10 and the footer offers more.
        pull(list);
        waitUntil(() -> rows(list) == 10);
        assertEquals("1 点击加载更多", server.lastRequest("pjApplyFirstInfo").get("page") + " " + text(foot(list)));
        // With the back end stopped, a failed pull must leave the 10 rows already shown.
        server.stop();
        pull(list);
        toast("服务器正忙，请重试");
        assertEquals(10, rows(list));
    }

    @Test
    public void anErrorCodeOnAFirstPageShowsItsMessageHereAndInTheListsOpenedFromHere() throws Exception {
        main = startMain("320100", "南京").get();
        // The error answer is set before the tab tap so the tab's first-page request gets it.
        // Resetting toasts before each screen keeps an earlier toast from ending that screen's
        // wait.
        server.answerAll("{\"code\":1,\"msg\":\"暂无数据\"}");
        tap(main, R.id.layout_third);
        toast("暂无数据");
        for (Class<? extends Activity> type : Arrays.asList(QicheBaoyangActivity.class, SanyuanCuihuaActivity.class)) {
            ShadowToast.reset();
            Robolectric.buildActivity(type).setup();
            toast("暂无数据");
        }
    }

    @Test
    public void theFourEntriesAndTheSearchOpenTheirScreens() throws Exception {
        open("320100", "南京", 10);
        int[] entries = {R.id.home_daohang1_rl, R.id.home_daohang2_rl, R.id.home_daohang3_rl, R.id.home_daohang4_rl, R.id.sousuo_tv};
        Class<?>[] screens = {WeiqiJianceActivity.class, ShipinZhuapaiActivity.class, SanyuanCuihuaActivity.class,
                QicheBaoyangActivity.class, PeijianQuanbuSearchActivity.class};
        for (int i = 0; i < 5; i++) {
            tab.findViewById(entries[i]).performClick();
            // Only the second entry puts an empty keyword extra in its intent; the others put
            // none, so the extra reads null.
            assertEquals(i == 1 ? "" : null, started(main, screens[i]).getStringExtra("keyword"));
        }
    }
}
