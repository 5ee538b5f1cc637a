/*
 * Checks the part detail screen and the slide show it hosts. One test builds the slide show view
 * alone in a plain activity with two local drawables. The others open the detail for a pjid, wait
 * for its title, then check the fields, the picture pages, the full-screen photos screen, the
 * phone dialog, collecting under type 1 and the toast for an unknown id.
 */
package cn.torrevia.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.torrevia.PartsCase;
import cn.torrevia.R;
import cn.torrevia.view.TupianLunboShowView;

/** A part's detail and its pictures (ShowAllPhohosActivity). */
public class PeijianShangchengDetialActivityTest extends PartsCase {
    private PeijianShangchengDetialActivity detail;

    /**
     * Starts the detail with the pjid extra and waits until the title shows the expected part
     * name, so later reads see the loaded answer.
     */
    private void open(String pjid, String name) throws Exception {
        detail = start(PeijianShangchengDetialActivity.class, "pjid", pjid).get();
        waitUntil(() -> name.equals(text(detail, R.id.item_biaoti_Tv)));
    }

    @Test
    public void theSlideShowOfLocalPicturesShowsEachOnItsPage() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout frame = (RelativeLayout) LayoutInflater.from(host).inflate(R.layout.head_peijianxiangqing, null)
                .findViewById(R.id.rel_viewpager);
        TupianLunboShowView slides = new TupianLunboShowView(frame, host);
        slides.init(new int[] {R.drawable.jishufen, R.drawable.jishuqiu});
        slides.stopTimer();
        ViewPager pager = (ViewPager) frame.findViewById(R.id.view_pager);
        // Page 1 is built straight from the adapter, so it must hold the second drawable,
        // jishuqiu.
        View image = ((View) pager.getAdapter().instantiateItem(pager, 1)).findViewById(R.id.image);
        image.layout(0, 0, 100, 50);
        assertEquals(R.drawable.jishuqiu, shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void showsThePartOpensItsPicturesAndCallsItsNumber() throws Exception {
        open("1", "汽油车尾气分析仪");
        assertEquals("品牌：明达 车型：汽油车 ￥28000", text(detail, R.id.item_pinpai_tv) + " "
                + text(detail, R.id.item_chexing_tv) + " " + text(detail, R.id.item_jiage_tv));
        assertEquals(2, rows(list(detail)));
        ViewPager slides = (ViewPager) detail.findViewById(R.id.view_pager);
        // There are three picture pages, and a click on the first opens the photos screen with the
        // same three.
        assertEquals(3, slides.getAdapter().getCount());
        slides.getChildAt(0).findViewById(R.id.image).performClick();
        ShowAllPhohosActivity photos = open(detail, ShowAllPhohosActivity.class);
        assertEquals(3, ((ViewPager) photos.findViewById(R.id.view_pager)).getAdapter().getCount());

        tap(detail, R.id.baomingdianhua_rl);
        AlertDialog phones = ShadowAlertDialog.getLatestAlertDialog();
        // The phone row lists the part's two numbers; picking index 1 dials the second one.
        assertEquals(2, phones.getListView().getCount());
        shadowOf(phones).clickOnItem(1);
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:13900000001", call.getAction() + " " + call.getDataString());
    }

    @Test
    public void collectingAsksForALoginThenCollectsAndUncollects() throws Exception {
        open("2", "柴油车不透光烟度计");
        // Collecting first asks for a login; parts are collected under type 1.
        logInToCollect(detail, "13900000000", "654321");
        tap(detail, R.id.shoucang_tv);
        toast("收藏成功");
        assertEquals("[2]", server.collections("13900000000", "1").toString());
        // The icon switches to the collected one, and uncollecting asks for a yes first.
        assertEquals(R.drawable.shoucangicon02, drawn(detail.findViewById(R.id.shoucang_tv)));
        tap(detail, R.id.shoucang_tv);
        yes();
        toast("取消收藏成功");
        assertEquals("[]", server.collections("13900000000", "1").toString());
    }

    @Test
    public void anUnknownPartShowsTheMessage() throws Exception {
        // Part 999 is unknown to the server, so only the message toast is checked.
        start(PeijianShangchengDetialActivity.class, "pjid", "999");
        toast("没有该配件");
    }
}
