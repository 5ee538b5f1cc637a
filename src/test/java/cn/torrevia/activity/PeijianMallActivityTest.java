/*
 * Drives the parts-seller mall screens under Robolectric against the test server that PartsCase
 * provides. The first test loads the city's sellers ten to a page, steers the server into a failed
 * and then an empty page answer, narrows the list through the search screen and opens a seller.
 * The second opens a seller's detail, dials its number and toggles its collected state after a
 * login.
 */
package cn.torrevia.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.torrevia.PartsCase;
import cn.torrevia.R;

/** The mall, its search PeijianMallSearchActivity and a seller's PeijianMallDetialActivity. */
public class PeijianMallActivityTest extends PartsCase {

    @Test
    public void listsTheCitysSellersTenAPageSearchesThemAndOpensOne() throws Exception {
        city("320100", "南京");
        PeijianMallActivity mall = Robolectric.buildActivity(PeijianMallActivity.class).setup().get();
        ListView list = list(mall);
        waitUntil(() -> rows(list) == 10);
        // A code 1 answer must reach the user as its msg text in a toast.
        server.answerAll("{\"code\":1,\"msg\":\"查询失败\"}");
        loadMore(list);
        toast("查询失败");
        server.answerAll("");
        loadMore(list);
        server.answerAll(null);
        foot(list).performClick();
        waitUntil(() -> rows(list) == 11);
        // Neither failed load moved the page on, so the footer click asks for page 2. That page
        // brings one row, fewer than ten, so the footer says there is no more.
        assertEquals("2 没有更多了", server.lastRequest("queryPjSellers").get("page") + " " + text(foot(list)));

        // The search screen returns 汽配城, and the list is reloaded with the one matching seller.
        forResult(mall, R.id.maintenancesearchEt, PeijianMallSearchActivity.class, s -> enter(s, "汽配城"));
        waitUntil(() -> rows(list) == 1);
        assertEquals("地址：南京市示例路10号", text(row(list, "金陵汽配城一号店"), R.id.item_dizhi_tv));
        row(list, "金陵汽配城一号店").performClick();
        // Sellers are opened by their sid extra.
        assertEquals("1", started(mall, PeijianMallDetialActivity.class).getStringExtra("sid"));
    }

    @Test
    public void aSellerShowsItsDetailsCallsItsNumberAndIsUncollectedAfterALogin() throws Exception {
        ActivityController<PeijianMallDetialActivity> screen = start(PeijianMallDetialActivity.class, "sid", "1");
        PeijianMallDetialActivity detail = screen.get();
        // Three picture rows mean the detail answer has come in.
        waitUntil(() -> rows((ListView) detail.findViewById(R.id.xiangqingtupian_lv)) == 3);
        assertEquals("金陵汽配城一号店", text(detail, R.id.biaoti_tv));
        assertEquals("授权品牌：清风、净源", text(detail, R.id.shouquanpinpai_tv));
        tap(detail, R.id.dianhua_tv);
        yes();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:025-85000001", call.getAction() + " " + call.getDataString());

        // The screen is paused for the login and resumed after it. The resume must bring back the
        // collected state, and this account already holds seller 1, hence the filled icon.
        screen.pause();
        logInToCollect(detail, "13800000000", "123456");
        screen.resume();
        waitUntil(() -> drawn(detail.findViewById(R.id.shoucang_tv)) == R.drawable.shoucangicon02);
        tap(detail, R.id.shoucang_tv);
        yes();
        toast("取消收藏成功");
        // Sellers are collected under type 2.
        assertEquals("[]", server.collections("13800000000", "2").toString());
        tap(detail, R.id.shoucang_tv);
        toast("收藏成功");
        assertEquals("[1]", server.collections("13800000000", "2").toString());
    }
}
