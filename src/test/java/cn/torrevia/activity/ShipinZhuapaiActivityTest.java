/*
 * Checks the video capture parts list. Started with a blank keyword, it shows the city's three
 * parts with nothing more to load, and its rows open the part detail with brand and model hidden.
 * A keyword from the search screen narrows the list from page 1, and a blank one restores all
 * three.
 */
package cn.torrevia.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import cn.torrevia.PartsCase;
import cn.torrevia.R;

public class ShipinZhuapaiActivityTest extends PartsCase {

    @Test
    public void listsTheVideoPartsAndOpensOneAsAVideoPartWithoutBrandAndModels() throws Exception {
        city("320100", "南京");
        ShipinZhuapaiActivity screen = start(ShipinZhuapaiActivity.class, "keyword", "").get();
        ListView list = list(screen);
        waitUntil(() -> rows(list) == 3);
        assertEquals("没有更多了", text(foot(list)));
        row(list, "车牌识别摄像机").performClick();
        PeijianShangchengDetialActivity detail = open(screen, PeijianShangchengDetialActivity.class);
        // Waiting for the price means the detail answer is in before visibility is read.
        waitUntil(() -> "￥4600".equals(text(detail, R.id.item_jiage_tv)));
        assertEquals(View.GONE, detail.findViewById(R.id.item_pinpai_tv).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.item_chexing_tv).getVisibility());
    }

    @Test
    public void aKeywordFromTheSearchScreenNarrowsTheListAndABlankOneBringsAllBack() throws Exception {
        city("320100", "南京");
        ActivityController<ShipinZhuapaiActivity> screen = start(ShipinZhuapaiActivity.class, "keyword", "");
        ListView list = list(screen.get());
        waitUntil(() -> rows(list) == 3);
        search(screen, screen.get().findViewById(R.id.maintenancesearchEt), SanyuanCuihuaSearchActivity.class, "抓拍");
        assertEquals("检测线视频抓拍系统", text(row(list, 0), R.id.item_biaoti_Tv));
        assertEquals(1, rows(list));
        // A new keyword asks for page 1 again.
        assertEquals("1", server.lastRequest("querySPZPPjApplys").get("page"));
        search(screen, screen.get().findViewById(R.id.maintenancesearchEt), SanyuanCuihuaSearchActivity.class, "");
        assertEquals(3, rows(list));
    }
}
