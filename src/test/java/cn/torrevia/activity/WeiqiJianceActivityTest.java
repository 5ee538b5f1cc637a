/*
 * Opens the analyzer grid with no city stored, checks that it asks for Nanjing's items and shows
 * their brand, type and price, and that a tap opens the part's detail.
 */
package cn.torrevia.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.torrevia.PartsCase;
import cn.torrevia.R;

public class WeiqiJianceActivityTest extends PartsCase {

    @Test
    public void listsTheAnalyzersOfNanjingWhenNoCityIsStoredAndOpensOne() throws Exception {
        WeiqiJianceActivity screen = Robolectric.buildActivity(WeiqiJianceActivity.class).setup().get();
        GridView grid = (GridView) screen.findViewById(R.id.mGridView);
        waitUntil(() -> grid.getChildCount() == 4);
        // No city was stored, yet the request carries 320100.
        assertEquals("320100", server.lastRequest("queryWQPjApplys").get("cityid"));
        View row = row(grid, "WQ-300");
        assertEquals("品牌：安诚 车型：轻型汽油车 ￥268000", text(row, R.id.item_pinpai_tv) + " "
                + text(row, R.id.item_chexing_tv) + " " + text(row, R.id.jiage_tv));
        row.performClick();
        // The WQ-300 row opens its part with pjid 3.
        assertEquals("3", started(screen, PeijianShangchengDetialActivity.class).getStringExtra("pjid"));
    }
}
