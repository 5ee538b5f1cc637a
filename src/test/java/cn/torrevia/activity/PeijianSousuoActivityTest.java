/*
 * Tests the all-parts search results. The search helper sets the city, types a keyword into
 * PeijianQuanbuSearchActivity, opens PeijianSousuoActivity from it and waits for a row count. The
 * tests then check the request fields, paging ten rows at a time with failed pages in between,
 * re-searching from the results screen, and the placeholder picture on recycled rows.
 */
package cn.torrevia.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.torrevia.PartsCase;
import cn.torrevia.R;

/** The search of all parts: PeijianQuanbuSearchActivity sends the keyword to PeijianSousuoActivity. */
public class PeijianSousuoActivityTest extends PartsCase {
    /**
     * Set by search; each test runs its own search before reading these.
     */
    private ActivityController<PeijianSousuoActivity> results;
    private PeijianSousuoActivity screen;
    private ListView list;

    private void search(String keyword, int rows) throws Exception {
        city("320100", "南京");
        ActivityController<PeijianQuanbuSearchActivity> search = Robolectric.buildActivity(PeijianQuanbuSearchActivity.class).setup();
        enter(search.get(), keyword);
        results = open(search, PeijianSousuoActivity.class);
        screen = results.get();
        list = list(screen);
        waitUntil(() -> rows(list) == rows);
    }

    @Test
    public void aRowReusedForAPartWithoutAPictureShowsThePlaceholder() throws Exception {
        server.answerAll("{\"code\":0,\"result\":[{\"pjmc\":\"有图\",\"lbtp\":\"http://app1.example:8082/EntInterface/img/pj1.png\"},"
                + "{\"pjmc\":\"无图\",\"lbtp\":\"\"}]}");
        search("", 2);
        View reused = row(list, "有图");
        // Once the first row's real picture has loaded, that same view is passed as convertView
        // for row 1, whose picture address is empty. The adapter is unwrapped first because the
        // footer makes the list wrap it. The reused view must go back to the stub.
        waitForPictures(() -> picture(reused) != R.drawable.ic_stub);
        ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(1, reused, list);
        assertEquals(R.drawable.ic_stub, picture(reused));
    }

    /**
     * Gives the resource id that the row's image drawable was created from, as Robolectric's
     * drawable shadow reports it.
     */
    private static int picture(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.item_touxiang_niv)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsThePartsMatchingTheKeywordAndOpensOne() throws Exception {
        search("滤清器", 2);
        // The all-parts query is sent with type 1.
        assertEquals("1", server.lastRequest("querySYCHPjApplys").get("type"));
        row(list, "机油滤清器").performClick();
        assertEquals("17", started(screen, PeijianShangchengDetialActivity.class).getStringExtra("pjid"));
    }

    @Test
    public void aBlankSearchPagesAllTheCitysPartsTenAtATime() throws Exception {
        // The pages come in as 10 rows, then 20. A failed third page toasts and adds nothing, then
        // page 3 brings 6 rows for 26; that is fewer than ten, so the footer says there is no
        // more.
        search("", 10);
        foot(list).performClick();
        waitUntil(() -> rows(list) == 20);
        assertEquals("点击加载更多", text(foot(list)));
        server.answerAll("");
        loadMore(list);
        toast("暂无信息！");
        server.answerAll(null);
        foot(list).performClick();
        waitUntil(() -> rows(list) == 26);
        assertEquals("3 没有更多了", server.lastRequest("querySYCHPjApplys").get("page") + " " + text(foot(list)));
    }

    @Test
    public void theScreensOwnSearchAsksPageOneWithTheNewKeywordAndABlankOneBringsAllBack() throws Exception {
        search("", 10);
        loadMore(list);
        server.answerAll("");   // a failed page 3 does not make the new keyword's page an appended one
        loadMore(list);
        server.answerAll(null);
        // Searching from this screen goes through SanyuanCuihuaSearchActivity. The single result
        // replaces the 20 rows shown instead of being added to them, and page 1 is asked for.
        search(results,
 screen.findViewById(R.id.maintenancesearchEt), SanyuanCuihuaSearchActivity.class, "刹车片");
        assertEquals(1, rows(list));
        assertEquals("刹车片", server.lastRequest("querySYCHPjApplys").get("title"));
        assertEquals("1", server.lastRequest("querySYCHPjApplys").get("page"));
        search(results, screen.findViewById(R.id.maintenancesearchEt), SanyuanCuihuaSearchActivity.class, "");
        assertEquals(10, rows(list));
    }
}
