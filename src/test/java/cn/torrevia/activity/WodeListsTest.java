/*
 * Tests the signed-in user's four list screens against the back end. open builds each screen,
 * hooks a DataSetObserver onto the adapter inside the header wrapper, and counts each
 * notifyDataSetChanged in loads. The tests note loads before an action and wait for it to grow,
 * which marks a loaded answer. They cover row contents and the screen each row opens, the list
 * shrinking after an uncollect on the detail screen, paging that starts over at page 1 after
 * coming back, keyword search and a login the server has forgotten.
 */
package cn.torrevia.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import cn.torrevia.AppTestCase;
import cn.torrevia.R;
import cn.torrevia.bean.JishuJiaoliuBean;

/** The signed-in user's four lists: collected parts, sellers, news and own posts. */
public class WodeListsTest extends AppTestCase {
    /**
     * Every observer registered by open adds to this one counter, so a wait compares it with a
     * mark taken just before the action, never with a fixed value.
     */
    private int loads; // answers handled by the opened lists (their adapters' notifyDataSetChanged)

    @Test
    public void listsShowTheUsersOwnItemsRowsOpenTheirDetailAndUncollectingThereShrinksTheList() throws Exception {
        logIn("13800000000", "123456");
        ActivityController<WodePeijianActivity> parts = open(WodePeijianActivity.class);
        assertEquals(asList("全合成机油 4L", "汽油车尾气分析仪"), titles(parts.get(), R.id.item_biaoti_Tv));
        Intent it = clickRow(parts.get(), 0, PeijianShangchengDetialActivity.class);
        assertEquals("16", it.getStringExtra("pjid"));
        // Uncollect it there (confirmed), come back: the list follows.
        PeijianShangchengDetialActivity detail = Robolectric.buildActivity(PeijianShangchengDetialActivity.class, it).setup().get();
        final ListView detailList = list(detail); // rows: the pull head, the part's head, its pictures
        // Position 1 skips the pull head and is the part's own head row, which shows once the
        // detail has loaded.
        waitUntil(() -> "全合成机油 4L".equals(text(detailList.getAdapter().getView(1, null, detailList), R.id.item_biaoti_Tv)));
        // The part is collected, so tapping the collect view asks to uncollect; yes confirms it
        // and the toast reports it.
        tap(detail, R.id.shoucang_tv);
        yes();
        toast("取消收藏成功");
        tap(detail, R.id.back);
        // The mark is taken before pause and resume, since the answer that follows the resume is
        // what raises loads.
        int mark = loads;
        parts.pause().resume();
        waitUntil(() -> loads > mark);
        assertEquals(asList("汽油车尾气分析仪"), titles(parts.get(), R.id.item_biaoti_Tv));

        Activity sellers = open(WodePeijianShangActivity.class).get();
        assertEquals(asList("金陵汽配城一号店"), titles(sellers, R.id.item_name_Tv));
        assertEquals("1", clickRow(sellers, 0, PeijianMallDetialActivity.class).getStringExtra("sid"));

        Activity news = open(WodeHangyeActivity.class).get();
        assertEquals(asList("南京新增三家机动车检测站", "机动车排放检验新规下月实施"), titles(news, R.id.item_neirong_tv));
        it = clickRow(news, 0, ShowWebActivity.class);
        assertEquals("102", it.getStringExtra("nid"));
        assertTrue(it.getStringExtra("url").endsWith("/news/102.html"));

        Activity posts = open(WodeJishuActivity.class).get();
        assertEquals(5, titles(posts, R.id.item_name_Tv).size()); // 老王's own posts
        it = clickRow(posts, 1, JishujiaoliuDetialActivity.class);
        // Row 1 is the user's second post, sent along as a serialized bean whose cid is 110.
        assertEquals("110", ((JishuJiaoliuBean.ResultEntity) it.getSerializableExtra("jishu")).getCid());
        tap(posts, R.id.fabu_tv);
        started(posts, JishuFabuActivity.class);
    }

    /** Run to make: page 2 loaded, a row opened, back again: the list starts over from page 1. */
    @Test
    public void comingBackFromARowShowsPageOneAgainAndLoadsOnFromThere() throws Exception {
        logIn("13800000000", "123456");
        String token = stored("token");
        // Ten collects of each of the three types and six more posts bring the lists to the counts
        // in the table: for example, the news list's two items plus ten collects make 12, and the
        // five posts plus six make 11.
        for (int i = 2; i <= 11; i++) {
            call("fn=submitCollect&type=1&pkid=" + i + "&token=" + token);
            call("fn=submitCollect&type=2&pkid=" + i + "&token=" + token);
            call("fn=submitCollect&type=3&pkid=" + (101 + i) + "&token=" + token);
        }
        for (int i = 0; i < 6; i++) {
            call("fn=submitCommunion&aid=1&title=post" + i + "&content=text&token=" + token);
        }
        // Every count is between 11 and 20, so page 1 holds 10 rows and page 2 holds the rest; for
        // example, 12 is 10 + 2.
        Object[][] screens = { // screen, its fn, the row's title view, all rows (2 pages)
                {WodePeijianActivity.class, "querySYCHPjApplys", R.id.item_biaoti_Tv, 12},
                {WodePeijianShangActivity.class, "queryPjSellers", R.id.item_name_Tv, 11},
                {WodeJishuActivity.class, "queryCommunions", R.id.item_name_Tv, 11},
                {WodeHangyeActivity.class, "queryNews", R.id.item_neirong_tv, 12}};
        for (Object[] s : screens) {
            @SuppressWarnings("unchecked")
            ActivityController<? extends Activity> c = open((Class<? extends Activity>) s[0]);
            Activity a = c.get();
            String fn = (String) s[1], name = a.getClass().getSimpleName();
            int title = (Integer) s[2], all = (Integer) s[3];
            List<String> pageOne = titles(a, title);
            assertEquals(name, 10, pageOne.size());

            server.answerAll("");   // a failed page 2 is asked again, and a short page is the last
            request(() -> foot(list(a)).performClick());
            server.answerAll(null);
            // loadMore first checks that the footer still reads "点击加载更多", so the failed page 2 has
            // left the footer ready to ask again.
            loadMore(a);
            assertEquals(name, "2", server.lastRequest(fn).get("page"));
            assertEquals(name, all, titles(a, title).size());
            // Page 2 had fewer than 10 rows, so the footer turns to "没有更多了".
            assertEquals(name, "没有更多了", text(foot(list(a))));

            row(list(a), 0).performClick();
            // The mark is taken after the row's click and before the lifecycle calls that stand
            // for coming back to the screen.
            int mark = loads;
            c.pause().stop().restart().resume();
            waitUntil(() -> loads > mark);
            // Coming back asks for page 1 again and shows exactly the titles first seen.
            assertEquals(name, "1", server.lastRequest(fn).get("page"));
            assertEquals(name, pageOne, titles(a, title));

            // Loading one more page again reaches all the rows, so paging started over at page 2
            // rather than going on from page 3.
            loadMore(a);
            assertEquals(name, all, titles(a, title).size());
        }
    }

    @Test
    public void aKeywordFromTheSearchScreenNarrowsTheCollectedPartsAndSellersAndABlankOneBringsAllBack() throws Exception {
        logIn("13800000000", "123456");
        // A second collected seller gives the seller list two rows, like the part list.
        call("fn=submitCollect&type=2&pkid=2&token=" + stored("token"));
        Object[][] screens = { // screen, its search screen, its fn, the row's title view, a keyword and its one hit
                {WodePeijianActivity.class, SanyuanCuihuaSearchActivity.class, "querySYCHPjApplys", R.id.item_biaoti_Tv, "机油", "全合成机油 4L"},
                {WodePeijianShangActivity.class, PeijianMallSearchActivity.class, "queryPjSellers", R.id.item_name_Tv, "秦淮", "秦淮汽配商行"}};
        for (Object[] s : screens) {
            @SuppressWarnings("unchecked")
            ActivityController<? extends Activity> c = open((Class<? extends Activity>) s[0]);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> searchScreen = (Class<? extends Activity>) s[1];
            Activity a = c.get();
            String fn = (String) s[2];
            int title = (Integer) s[3];
            List<String> all = titles(a, title);
            assertEquals(2, all.size());
            search(c, a.findViewById(R.id.maintenancesearchEt), searchScreen, (String) s[4]);
            assertEquals(asList(s[5]), titles(a, title));
            // The keyword is sent as the title field, and the filtered list starts again at page
            // 1.
            assertEquals(s[4], server.lastRequest(fn).get("title"));
            assertEquals("1", server.lastRequest(fn).get("page"));
            // A blank keyword brings back both rows in their first order.
            search(c, a.findViewById(R.id.maintenancesearchEt), searchScreen, "");
            assertEquals(all, titles(a, title));
        }
    }

    /** The server restarted and forgot the token. */
    @Test
    public void aStaleLoginShowsTheServersMessageAndNoRows() throws Exception {
        logIn("13800000000", "123456");
        server.stop();
        // The new server does not know the token stored at login.
        server = BackendServer.start();
        for (Class<? extends Activity> cls : asList(WodePeijianActivity.class, WodePeijianShangActivity.class,
                WodeHangyeActivity.class, WodeJishuActivity.class)) {
            // Toasts are cleared per screen so that toast() reads this screen's message, not the
            // one before.
            ShadowToast.reset();
            Activity a = Robolectric.buildActivity(cls).setup().get();
            waitUntil(() -> toast() != null);
            assertEquals(cls.getSimpleName(), "请先登录", toast());
            // The adapter inside the header wrapper is checked, so the header and footer are not
            // counted.
            assertEquals(0, adapter(a).getCount());
        }
    }

    /** Starts a list screen and waits for its first answer. */
    private <T extends Activity> ActivityController<T> open(Class<T> cls) throws Exception {
        // Only create() runs first, so the observer is in place before start, resume and visible;
        // an answer that came before registration would not be counted.
        ActivityController<T> c = Robolectric.buildActivity(cls).create();
        adapter(c.get()).registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                loads++;
            }
        });
        int mark = loads;
        c.start().postCreate(null).resume().visible();
        waitUntil(() -> loads > mark);
        return c;
    }

    /** Taps the list's foot ("点击加载更多") and waits for the answer. */
    private void loadMore(Activity a) throws Exception {
        TextView foot = foot(list(a));
        // Checking the footer text first makes the helper fail when there is nothing left to load,
        // instead of waiting for an answer that never comes.
        assertEquals("点击加载更多", foot.getText().toString());
        int mark = loads;
        foot.performClick();
        waitUntil(() -> loads > mark);
    }

    private static BaseAdapter adapter(Activity a) {
        // The list's adapter is a HeaderViewListAdapter because of its head and foot, so the data
        // adapter is taken from inside it.
        return (BaseAdapter) ((HeaderViewListAdapter) list(a).getAdapter()).getWrappedAdapter();
    }

    private static List<String> titles(Activity a, int id) {
        List<String> titles = new ArrayList<>();
        // The loop runs over the data adapter's count, so the head and foot rows are left out.
        for (int i = 0; i < adapter(a).getCount(); i++) {
            titles.add(text(row(list(a), i), id));
        }
        return titles;
    }

    private static Intent clickRow(Activity a, int i, Class<?> opens) {
        row(list(a), i).performClick();
        return started(a, opens);
    }

    /** A direct call to the back end, to set up data (its answer must have code 0). */
    private static void call(String form) throws Exception {
        String answer = backEnd(form);
        // The whole answer is the assertion's message, so a failed setup call shows what the back
        // end said.
        assertTrue(answer, answer.contains("\"code\":0"));
    }
}
