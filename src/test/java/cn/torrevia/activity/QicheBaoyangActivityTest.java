/*
 * Opens the car maintenance parts list for 南京 and narrows its six rows to two through the search
 * screen. It then checks the title sent and a row's price, and opens that part's detail by its
 * pjid.
 */
package cn.torrevia.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.torrevia.PartsCase;
import cn.torrevia.R;

public class QicheBaoyangActivityTest extends PartsCase {

    @Test
    public void listsTheMaintenancePartsSearchesThemAndOpensOne() throws Exception {
        city("320100", "南京");
        QicheBaoyangActivity screen = Robolectric.buildActivity(QicheBaoyangActivity.class).setup().get();
        ListView list = list(screen);
        waitUntil(() -> rows(list) == 6);
        forResult(screen, R.id.maintenancesearchEt, QicheBaoyangSearchActivity.class, s -> enter(s, "滤清器"));
        waitUntil(() -> rows(list) == 2);
        assertEquals("滤清器", server.lastRequest("queryQBPjApplys").get("title"));
        assertEquals("￥48", text(row(list, "空气滤清器"), R.id.item_jiage_tv));
        row(list, "空气滤清器").performClick();
        // 空气滤清器 is opened as part 18.
        assertEquals("18", started(screen, PeijianShangchengDetialActivity.class).getStringExtra("pjid"));
    }
}
