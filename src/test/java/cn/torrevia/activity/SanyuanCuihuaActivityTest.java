/*
 * Tests the catalytic converter list: eight rows for the city, the keyword search and the filter
 * screen narrowing together, and how the filter drops or clears its choices. The filter helper
 * opens SanyuanShaixuanActivity for a result, taps the named grid cells and buttons, keeps the
 * filter activity in shown for later checks and confirms. sent reads fields of the last
 * querySYCHPjApplys request.
 */
package cn.torrevia.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.*;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.torrevia.PartsCase;
import cn.torrevia.R;

/** The converters, narrowed by SanyuanCuihuaSearchActivity and SanyuanShaixuanActivity. */
public class SanyuanCuihuaActivityTest extends PartsCase {
    private SanyuanCuihuaActivity screen;
    private ListView list;
    /**
     * Holds the last filter activity, so its grid can still be read after it closes.
     */
    private Activity shown;

    private void open() throws Exception {
        city("320100", "南京");
        screen = Robolectric.buildActivity(SanyuanCuihuaActivity.class).setup().get();
        list = list(screen);
        waitUntil(() -> rows(list) == 8);
    }

    /**
     * A true sizes picks the displacement grid; false picks the manufacturer grid.
     */
    private static AdapterView<?> grid(Activity filter, boolean sizes) {
        return (AdapterView<?>) filter.findViewById(sizes ? R.id.pailiang_gv : R.id.shengchanchangjia_gv);
    }

    /** Taps in the filter the manufacturers and displacements (…L) named, the buttons, then 确定. */
    private android.content.Intent filter(String names, int... buttons) throws Exception {
        return forResult(screen, R.id.shaixuan_tv, SanyuanShaixuanActivity.class, f -> {
            // The manufacturer grid must hold its three cells before any tap.
            waitUntil(() -> grid(f, false).getChildCount() == 3);
            for (String name : names.split(",")) {
                // A name ending in L, such as 2.0L, is a displacement; the rest are manufacturers.
                tap(grid(f, name.endsWith("L")), name);
            }
            for (int button : buttons) {
                tap(f, button);
            }
            shown = f;
            tap(f, R.id.queren_tv);
        });
    }

    private String sent(String field) {
        return server.lastRequest("querySYCHPjApplys").get(field);
    }

    @Test
    public void listsTheCitysConvertersAndOpensOne() throws Exception {
        open();
        // Converters are queried with type 2. Eight rows is under ten, so there is no more to
        // load.
        assertEquals("2", sent("type"));
        assertEquals(R.drawable.sanyuantong, drawn(row(list, "通用型三元催化器 1.4L").findViewById(R.id.item_zhuangtai_tv)));
        assertEquals("没有更多了", text(foot(list)));
        row(list, "三元催化总成 北辰 1.8L").performClick();
        assertEquals("13", started(screen, PeijianShangchengDetialActivity.class).getStringExtra("pjid"));
    }

    @Test
    public void theSearchAndTheFilterNarrowTogetherAndResetClearsTheFilter() throws Exception {
        open();
        forResult(screen, R.id.maintenancesearchEt, SanyuanCuihuaSearchActivity.class, s -> enter(s, "1.6"));
        waitUntil(() -> rows(list) == 2);
        filter("东岳汽车", R.id.tongyong_bt);
        waitUntil(() -> rows(list) == 1);
        row(list, "通用型三元催化器 1.6L");
        // The keyword, the filter and page 1 all go out together: title 1.6, sytype 1, cpid 1.
        assertEquals("1.6 1 1 1", sent("title") + " " + sent("sytype") + " " + sent("cpid") + " " + sent("page"));

        filter("南屏汽车,2.0L", R.id.zongcheng_bt, R.id.chongzhi_tv);
        waitUntil(() -> rows(list) == 2);
        // Reset clears sytype, plid and cpid, so joined to the title they add nothing to 1.6.
        assertEquals("1.6", sent("title") + sent("sytype") + sent("plid") + sent("cpid"));
    }

    @Test
    public void completeAfterADisplacementSendsNoDisplacement() throws Exception {
        open();
        // Choosing 总成 after 1.4L returns an empty plid, and only 东岳's 1.6L complete unit is left.
        assertEquals("", filter("东岳汽车,1.4L", R.id.zongcheng_bt).getStringExtra("plid"));
        waitUntil(() -> rows(list) == 1);
        row(list, "三元催化总成 东岳 1.6L");
    }

    @Test
    public void anotherManufacturerDropsTheOldDisplacement() throws Exception {
        open();
        assertEquals("", filter("东岳汽车,1.6L,南屏汽车").getStringExtra("plid"));
        // Picking 南屏汽车 after 1.6L empties plid, and the 2.0L cell shows black text.
        assertEquals(shown.getResources().getColor(R.color.black), ((TextView) row(grid(shown, true), "2.0L").findViewById(R.id.cityname_tv)).getCurrentTextColor());
        waitUntil(() -> rows(list) == 3);
    }
}
