/*
 * Tests the search history of the six search screens through Robolectric. search opens a screen
 * and enters a word; assertResult checks the screen finished with RESULT_OK and the keyword extra;
 * history reads the words shown in the history list. The tests cover blank and repeated words,
 * newest-first order, picking a stored word, clearing with no and yes, each screen keeping its
 * words under its own type in RecordUtil, how cancel and the back arrow answer, and history
 * cursors being closed.
 */
package cn.torrevia.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.widget.CursorAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.torrevia.AppTestCase;
import cn.torrevia.R;
import cn.torrevia.activity.JishuSearchActivity;
import cn.torrevia.activity.PeijianMallSearchActivity;
import cn.torrevia.activity.PeijianQuanbuSearchActivity;
import cn.torrevia.activity.PeijianSousuoActivity;
import cn.torrevia.activity.PeixunXinxiSearchActivity;
import cn.torrevia.activity.QicheBaoyangSearchActivity;
import cn.torrevia.activity.SanyuanCuihuaSearchActivity;

/** The search history of the six search screens (RecordUtil, RecordSQLiteOpenHelper). */
public class SearchHistoryTest extends AppTestCase {

    @Test
    public void aSearchedWordIsStoredOnceListedNewestFirstPickedAgainAndCleared() {
        // A blank word still answers, with an empty keyword, yet the history later shows only two
        // words, so nothing was stored for it.
        Activity a = search(JishuSearchActivity.class, "  ");
        assertResult(a, "");
        assertResult(search(JishuSearchActivity.class, "刹车"), "刹车");
        // 刹车 is entered twice but listed once below.
        search(JishuSearchActivity.class, "刹车");
        search(JishuSearchActivity.class, "机油");

        a = open(JishuSearchActivity.class);
        assertEquals(Arrays.asList("机油", "刹车"), history(a));
        ListView list = list(a);
        // Position 1 of the history is 刹车, because the newest word, 机油, is on top.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        assertResult(a, "刹车");

        a = open(JishuSearchActivity.class);
        assertEquals(Arrays.asList("机油", "刹车"), history(a)); // picking stored nothing new
        tap(a, R.id.shanchulishi_tv);
        // Answering no keeps both words.
        no();
        assertEquals(2, history(a).size());
        tap(a, R.id.shanchulishi_tv);
        yes();
        assertEquals(0, history(a).size());
        // A newly opened screen also shows no words, so clearing reached the stored data.
        assertEquals(0, history(open(JishuSearchActivity.class)).size());
    }

    /** Each screen keeps its words under its own type; cancel answers as each screen's code says. */
    @Test
    public void eachScreenKeepsItsOwnWordsAndCancelsItsOwnWay() {
        // screen, its type, whether cancel answers RESULT_OK with an empty keyword
        Object[][] screens = {
                {JishuSearchActivity.class, 3, true},
                {PeijianMallSearchActivity.class, 1, true},
                {PeijianQuanbuSearchActivity.class, 6, false},
                {PeixunXinxiSearchActivity.class, 2, true},
                {QicheBaoyangSearchActivity.class, 5, true},
                {SanyuanCuihuaSearchActivity.class, 4, false}};
        for (Object[] s : screens) {
            @SuppressWarnings("unchecked")
            Activity a = search((Class<? extends Activity>) s[0], "词" + s[1]);
            if (s[0] == PeijianQuanbuSearchActivity.class) {
                // This one opens the result list itself instead of answering its caller.
                assertEquals("词6", started(a, PeijianSousuoActivity.class).getStringExtra("keyword"));
            } else {
                assertResult(a, "词" + s[1]);
            }
        }
        for (Object[] s : screens) {
            @SuppressWarnings("unchecked")
            Activity a = open((Class<? extends Activity>) s[0]);
            String name = a.getClass().getSimpleName();
            assertEquals(name, Arrays.asList("词" + s[1]), history(a));
            // RecordUtil returns one row for this screen's type, so the six words were not mixed
            // between screens.
            assertEquals(name, 1, new RecordUtil(a).queryData("", (Integer) s[1]).getCount());

            tap(a, R.id.quxiao_tv);
            assertTrue(name, a.isFinishing());
            // The third column of the table decides whether cancel answers like an empty search or
            // leaves with RESULT_CANCELED and no result.
            if ((Boolean) s[2]) {
                assertResult(a, "");
            } else {
                assertEquals(name, Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
                assertNull(name, shadowOf(a).getResultIntent());
            }
        }
    }

    /** The back arrow leaves without an answer; a history cursor is closed once replaced, and at the end. */
    @Test
    public void theBackArrowLeavesAndNoHistoryCursorIsLeftOpen() {
        for (Class<? extends Activity> type : Arrays.asList(JishuSearchActivity.class, PeijianMallSearchActivity.class,
                PeijianQuanbuSearchActivity.class, PeixunXinxiSearchActivity.class, QicheBaoyangSearchActivity.class,
                SanyuanCuihuaSearchActivity.class)) {
            Activity a = open(type);
            // The cursor is taken before clearing, so the check below sees the one the clear
            // replaced.
            Cursor shown = ((CursorAdapter) list(a).getAdapter()).getCursor();
            tap(a, R.id.shanchulishi_tv);
            yes();
            assertTrue(type.getSimpleName(), shown.isClosed());

            // A second, untouched instance is opened to test the back arrow and the cursor closing
            // on destroy.
            ActivityController<? extends Activity> again = Robolectric.buildActivity(type).setup();
            shown = ((CursorAdapter) list(again.get()).getAdapter()).getCursor();
            tap(again.get(), R.id.back);
            assertTrue(type.getSimpleName(), again.get().isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(again.get()).getResultCode());
            again.pause().stop().destroy();
            // Destroying the screen closes the cursor it was showing.
            assertTrue(type.getSimpleName(), shown.isClosed());
        }
    }

    private static Activity open(Class<? extends Activity> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    /** Opens the screen, types the word and presses Enter. */
    private static Activity search(Class<? extends Activity> cls, String word) {
        Activity a = open(cls);
        enter(a, word);
        return a;
    }

    private static void assertResult(Activity a, String keyword) {
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The keyword travels in the result intent's "keyword" extra.
        assertEquals(keyword, shadowOf(a).getResultIntent().getStringExtra("keyword"));
    }

    /** The words the history list shows, top to bottom. */
    private static List<String> history(Activity a) {
        ListView list = list(a);
        List<String> words = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each history row is read from android.R.id.text1.
            words.add(text(list.getAdapter().getView(i, null, list), android.R.id.text1));
        }
        return words;
    }
}
