/*
 * Builds the exemption screen with Nanjing stored and waits until its two grids hold the server's
 * three analyzers and two smoke meters. The request must carry 320100. The first analyzer row's
 * four texts are then checked one by one.
 */
package cn.torrevia.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.torrevia.AppTestCase;
import cn.torrevia.R;

/** The exemption equipment of the stored city: analyzers and smoke meters, each row to its part. */
public class MZshenqingActivityTest extends AppTestCase {

    @Test
    public void listsAnalyzersAndSmokeMetersAndOpensPart() throws Exception {
        city("320100", "南京");
        MZshenqingActivity activity = Robolectric.buildActivity(MZshenqingActivity.class).setup().get();
        final GridView analyzers = (GridView) activity.findViewById(R.id.fenxiyi_gv);
        final GridView meters = (GridView) activity.findViewById(R.id.yanduji_gv);
        waitUntil(() -> analyzers.getChildCount() == 3 && meters.getChildCount() == 2);
        assertEquals("320100", server.lastRequest("queryMZSQPjApplys").get("cityid"));

        View row = analyzers.getChildAt(0);
        assertEquals("FX-400", text(row, R.id.item_biaoti_tv));
        assertEquals("品牌：明达", text(row, R.id.item_pinpai_tv));
        assertEquals("车型：汽油车", text(row, R.id.item_chexing_tv));
        assertEquals("FX-400详情", text(row, R.id.jiage_tv));
        assertEquals("YD-200", text(meters.getChildAt(1), R.id.item_biaoti_tv));

        // Clicking a row opens the part's detail screen with that part's id in pjid, which for the
        // second smoke meter is 26.
        meters.getChildAt(1).performClick();
        assertEquals("26", started(activity, PeijianShangchengDetialActivity.class).getStringExtra("pjid"));
    }
}
