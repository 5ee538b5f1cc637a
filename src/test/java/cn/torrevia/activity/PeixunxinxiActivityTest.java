/*
 * Walks the training course screens from the app's home: the list opened from the third home tab,
 * its status badges and paging, a keyword search and a cancelled one, then a course's detail and
 * its two ways to call. Calls are read one at a time from the started intents, so the order of
 * taps and checks matters.
 */
package cn.torrevia.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.torrevia.AppTestCase;
import cn.torrevia.R;

public class PeixunxinxiActivityTest extends AppTestCase {

    @Test
    public void listsSearchesAndCallsACourse() throws Exception {
        ActivityController<MainActivity> main = startApp();
        tap(main.get(), R.id.home_daohang3_rl);
        ActivityController<PeixunxinxiActivity> courses = request(() -> open(main, PeixunxinxiActivity.class));
        View search = courses.get().findViewById(R.id.maintenancesearchEt);
        ListView list = list(courses.get());
        // The list is asked for the city 320100.
        assertEquals("320100", server.lastRequest("queryTrains").get("cityid"));
        assertEquals(10, rows(list));
        // The first three rows show the three status badges in this order: signing up, full,
        // ended.
        int[] badges = {R.drawable.peixunbaomingzhong, R.drawable.peixunyiman, R.drawable.peixunjieshu};
        for (int i = 0; i < 3; i++) {
            assertEquals(badges[i], drawn(row(list, i).findViewById(R.id.item_zhuangtai_tv)));
        }
        assertEquals("机动车检测员上岗培训|培训时间：2024-04-10", text(row(list, 0), R.id.item_name_Tv, R.id.item_shijian_tv));
        server.answerAll("");
        loadMore(list);
        server.answerAll(null);
        loadMore(list);
        // The empty answer adds nothing and keeps the page at 2. Page 2 then brings one row, 11 in
        // all, and nothing more follows.
        assertEquals("11 2 没有更多了", rows(list) + " " + server.lastRequest("queryTrains").get("page") + " " + text(foot(list)));

        // Searching 检测 leaves four courses and keeps the keyword in the field.
        search(courses, search, PeixunXinxiSearchActivity.class, "检测");
        assertEquals(4, rows(list));
        assertEquals("检测", text(courses.get(), R.id.maintenancesearchEt));
        search.performClick();   // and cancel: the filter goes
        PeixunXinxiSearchActivity cancelled = open(courses, PeixunXinxiSearchActivity.class).get();
        tap(cancelled, R.id.quxiao_tv);
        request(() -> back(courses, cancelled));
        // Cancelling the search brings back the ten unfiltered rows and empties the field.
        assertEquals(10, rows(list));
        assertEquals("", text(courses.get(), R.id.maintenancesearchEt));

        PeixunXinxiDetialActivity course = request(() -> {
            row(list, 1).performClick();
            return open(courses, PeixunXinxiDetialActivity.class);
        }).get();
        assertEquals("尾气检测设备操作培训|培训时间：2024-04-11|培训地点：南京市示例培训中心2号教室|培训费：￥900|"
                + "培训内容：尾气检测设备操作培训，共5天，含理论与实操。|南京示例职业培训学校", text(course, R.id.biaoti_tv,
                R.id.shijian_tv, R.id.didian_tv, R.id.peixunfei_tv, R.id.peixunneirong_tv, R.id.jiangshiname_tv));
        tap(course, R.id.baomingdianhua_rl);   // the phone row: a list of the course's numbers
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("tel:13800000002", called(course));
        tap(course, R.id.baoming_tv);          // sign up: asks, then calls
        yes();
        // Signing up dials the course's office number and the mobile in one tel address, joined by
        // a comma.
        assertEquals("tel:025-86000002,13800000002", called(course));
    }

    /**
     * Takes the next started intent, checks that it is a call and returns its tel address; each
     * read consumes one intent.
     */
    private static String called(PeixunXinxiDetialActivity course) {
        Intent call = shadowOf(course).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        return call.getDataString();
    }
}
