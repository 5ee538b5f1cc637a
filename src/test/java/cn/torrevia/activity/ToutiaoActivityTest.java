/*
 * Drives the news screen through Robolectric against the test back end, with a city stored before
 * each start. Each test waits for a given row count before it checks the request sent and what the
 * rows show. The first test walks the paging: ten rows on page 1, a failed page 2 asked again, a
 * drag to the bottom that loads the last three rows, then a drag to the top and a pull that loads
 * page 1 again. The other tests check which pictures each row shows, a city whose news fits on one
 * page, and the toast shown when the server is down.
 */
package cn.torrevia.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.torrevia.AppTestCase;
import cn.torrevia.R;

/** The news of the stored city, 10 a page: more at the bottom, from the start again on pull. */
public class ToutiaoActivityTest extends AppTestCase {

    /**
     * The city is stored before the activity is built and set up, so it is already in place when
     * the screen starts and sends its first request.
     */
    private ToutiaoActivity start(String cid, String cname) {
        city(cid, cname);
        return Robolectric.buildActivity(ToutiaoActivity.class).setup().get();
    }

    /** A finger moved over the list from y0 to y1 in small steps. */
    private static void drag(ListView list, float y0, float y1) {
        // All events share one down time, which ties them into one gesture; each move is 10 ms
        // after the one before, and the up comes at down + 210, just after the twentieth move at
        // down + 200.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, y0, 0));
        // Twenty moves split the distance evenly, so the list gets a continuous scroll rather than
        // one jump; for example, dragging an 800 px list from 790 to 10 moves 39 px per step.
        for (int i = 1; i <= 20; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, 100,
                    y0 + (y1 - y0) * i / 20, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 210, MotionEvent.ACTION_UP, 100, y1, 0));
    }

    @Test
    public void listsNewsLoadsMoreAtBottomAndAgainOnPull() throws Exception {
        ToutiaoActivity activity = start("320100", "南京");
        final ListView list = list(activity);
        waitUntil(() -> rows(list) == 10);
        assertEquals("320100", server.lastRequest("queryNews").get("cityid"));
        assertEquals("1", server.lastRequest("queryNews").get("page"));
        // Child indexes count from the first visible position, and adapter position 0 is the pull
        // header, so position 1 is the first news row.
        View first = list.getChildAt(1 - list.getFirstVisiblePosition());   // the row below the pull header
        assertEquals("机动车排放检验新规下月实施", text(first, R.id.item_neirong_tv));
        assertEquals("2024-03-31 09:00", text(first, R.id.item_data_tv));
        assertEquals("点击加载更多", text(foot(list)));

        first.performClick();
        Intent it = started(activity, ShowWebActivity.class);
        assertEquals("101", it.getStringExtra("nid"));
        assertEquals("http://app1.example:8082/EntInterface/news/101.html", it.getStringExtra("url"));

        server.answerAll("");   // a failed next page is asked again
        loadMore(list);
        // null goes back to the back end's own answers, so the drags below get the real page 2.
        server.answerAll(null);
        // up to the bottom: the footer starts loading the next page
        for (int i = 0; i < 10 && !text(foot(list)).equals("正在加载..."); i++) {
            // Dragging from near the bottom to near the top moves the content up, which scrolls
            // the list toward its end.
            drag(list, list.getHeight() - 10, 10);
        }
        // 13 rows are the 10 from page 1 plus 3 from page 2; a page with fewer than 10 turns the
        // footer to "没有更多了".
        waitUntil(() -> rows(list) == 13);
        assertEquals("2 没有更多了", server.lastRequest("queryNews").get("page") + " " + text(foot(list)));
        // Position 13 is the last news row, because the header takes position 0 and the 13 rows
        // sit at 1 to 13.
        assertEquals("汽车维修电子健康档案推广", text(list.getAdapter().getView(13, null, list), R.id.item_neirong_tv));

        // down to the top, then pulled further: the first page again
        for (int i = 0; i < 10 && list.getFirstVisiblePosition() > 0; i++) {
            // Dragging from the top to the bottom scrolls back toward the first row; the loop
            // stops once position 0 is visible.
            drag(list, 10, list.getHeight() - 10);
        }
        pull(list);
        // The pull asks for page 1 again and replaces the list, so the count drops from 13 back to
        // 10.
        waitUntil(() -> rows(list) == 10);
        assertEquals("1", server.lastRequest("queryNews").get("page"));
        assertEquals("点击加载更多", text(foot(list)));
    }

    /** The visibility of a row's big picture and its three small ones. */
    private static String pictures(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        StringBuilder b = new StringBuilder();
        for (int id : new int[] {R.id.item_head_cv, R.id.item_head1_cv, R.id.item_head2_cv, R.id.item_head3_cv}) {
            int v = row.findViewById(id).getVisibility();
            b.append(v == View.VISIBLE ? 'V' : v == View.INVISIBLE ? 'I' : '-');
        }
        return b.toString();
    }

    @Test
    public void rowShowsOneBigOrUpToThreeSmallPictures() throws Exception {
        final ListView list = list(start("320100", "南京"));
        waitUntil(() -> rows(list) == 10);
        // Position 1 is news 101, because the pull header takes position 0.
        assertEquals("V---", pictures(list, 1));   // 101: one picture
        assertEquals("-VVV", pictures(list, 2));   // 102: three
        assertEquals("----", pictures(list, 3));   // 103: none
        assertEquals("-VVI", pictures(list, 4));   // 104: two
    }

    @Test
    public void shortListHasNoMoreAndFailedRequestShowsToast() throws Exception {
        final ListView list = list(start("320500", "苏州"));
        // This city's news holds only two rows, so it all fits on one page.
        waitUntil(() -> rows(list) == 2);
        TextView footer = foot(list);
        assertEquals("没有更多了", footer.getText().toString());
        footer.performClick();
        // After the click the main looper is run until idle; the last queryNews request is still
        // page 1, so the "no more" footer sent no request.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", server.lastRequest("queryNews").get("page"));

        // With the server stopped the next screen's request fails, which gives the busy toast and
        // leaves the list empty.
        server.stop();
        final ListView failed = list(start("320100", "南京"));
        toast("服务器正忙，请重试");
        assertEquals(0, rows(failed));
    }
}
