package cn.torrevia.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import cn.torrevia.PartsCase;
import cn.torrevia.R;

/** The converters (SanyuanCuihuaActivity), narrowed by SanyuanCuihuaSearchActivity and SanyuanShaixuanActivity. */
public class SanyuanCuihuaActivityTest extends PartsCase {
    private SanyuanCuihuaActivity screen;
    private ListView list;

    private void open() throws Exception {
        city("320100", "南京");
        screen = Robolectric.buildActivity(SanyuanCuihuaActivity.class).setup().get();
        list = (ListView) screen.findViewById(R.id.mListView);
        waitUntil(() -> rows(list) == 8);
    }

    private static AdapterView<?> grid(Activity filter, int id) {
        return (AdapterView<?>) filter.findViewById(id);
    }

    /** Opens the filter, waits for the manufacturers, picks and confirms; answers what it returned. */
    private Intent filter(Step picks) throws Exception {
        return forResult(screen, R.id.shaixuan_tv, SanyuanShaixuanActivity.class, f -> {
            waitUntil(() -> grid(f, R.id.shengchanchangjia_gv).getChildCount() == 3);
            picks.run(f);
            f.findViewById(R.id.queren_tv).performClick();
        });
    }

    private Map<String, String> sent() {
        return server.lastRequest("querySYCHPjApplys");
    }

    @Test
    public void listsTheCitysConvertersAndOpensOne() throws Exception {
        open();
        assertEquals("2", sent().get("type"));
        assertEquals(R.drawable.sanyuantong, shadowOf(row(list, "通用型三元催化器 1.4L")
                .findViewById(R.id.item_zhuangtai_tv).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.sanyuanzong, shadowOf(row(list, "三元催化总成 北辰 1.8L")
                .findViewById(R.id.item_zhuangtai_tv).getBackground()).getCreatedFromResId());
        assertEquals("￥2980", text(row(list, "三元催化总成 北辰 1.8L"), R.id.item_jiage_tv));
        assertEquals("没有更多了", foot(list).getText().toString());
        row(list, "三元催化总成 北辰 1.8L").performClick();
        assertEquals("13", started(screen, PeijianShangchengDetialActivity.class).getStringExtra("pjid"));
    }

    @Test
    public void theSearchAndTheFilterNarrowTheListTogetherAndResetClearsTheFilter() throws Exception {
        open();
        forResult(screen, R.id.maintenancesearchEt, SanyuanCuihuaSearchActivity.class, s -> enter(s, "1.6"));
        waitUntil(() -> rows(list) == 2);
        assertEquals("1.6", text(screen.getWindow().getDecorView(), R.id.maintenancesearchEt));

        filter(f -> {
            tap(grid(f, R.id.shengchanchangjia_gv), "东岳汽车");
            f.findViewById(R.id.tongyong_bt).performClick();
        });
        waitUntil(() -> rows(list) == 1);
        row(list, "通用型三元催化器 1.6L");
        assertEquals("1.6", sent().get("title"));
        assertEquals("1", sent().get("sytype"));
        assertEquals("1", sent().get("cpid"));
        assertEquals("1", sent().get("page"));

        filter(f -> {
            tap(grid(f, R.id.shengchanchangjia_gv), "南屏汽车");
            tap(grid(f, R.id.pailiang_gv), "2.0L");
            f.findViewById(R.id.zongcheng_bt).performClick();
            f.findViewById(R.id.chongzhi_tv).performClick();
        });
        waitUntil(() -> rows(list) == 2);
        assertEquals("", sent().get("sytype") + sent().get("plid") + sent().get("cpid"));
        assertEquals("1.6", sent().get("title"));
    }

    @Test
    public void completeAfterADisplacementSendsNoDisplacement() throws Exception {
        open();
        Intent chosen = filter(f -> {
            tap(grid(f, R.id.shengchanchangjia_gv), "东岳汽车");
            tap(grid(f, R.id.pailiang_gv), "1.4L");
            f.findViewById(R.id.zongcheng_bt).performClick();
        });
        assertEquals("", chosen.getStringExtra("plid"));
        assertEquals("2", chosen.getStringExtra("sytype"));
        waitUntil(() -> rows(list) == 1);
        row(list, "三元催化总成 东岳 1.6L");
    }

    @Test
    public void anotherManufacturerDropsTheOldDisplacement() throws Exception {
        open();
        Intent chosen = filter(f -> {
            tap(grid(f, R.id.shengchanchangjia_gv), "东岳汽车");
            tap(grid(f, R.id.pailiang_gv), "1.6L");
            tap(grid(f, R.id.shengchanchangjia_gv), "南屏汽车");
            int black = f.getResources().getColor(R.color.black);
            for (String name : new String[]{"1.5L", "2.0L"}) {
                assertEquals(name, black, ((TextView) row(grid(f, R.id.pailiang_gv), name)
                        .findViewById(R.id.cityname_tv)).getCurrentTextColor());
            }
        });
        assertEquals("", chosen.getStringExtra("plid"));
        assertEquals("2", chosen.getStringExtra("cpid"));
        waitUntil(() -> rows(list) == 3);
    }
}
