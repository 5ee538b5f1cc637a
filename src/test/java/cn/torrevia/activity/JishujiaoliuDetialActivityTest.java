package cn.torrevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.torrevia.ListScreenCase;
import cn.torrevia.R;

public class JishujiaoliuDetialActivityTest extends ListScreenCase {

    @Test
    public void readsPostWithAnswersPagedAndPictureFullScreen() throws Exception {
        ActivityController<MainActivity> main = startApp();
        ListView forum = list(forum(main));
        ActivityController<JishujiaoliuDetialActivity> post = openPost(main, forum, 0);
        View head = post.get().getWindow().getDecorView();
        assertEquals("尾气分析仪开机自检不过怎么办|老王|2024-03-28 14:00| 12|尾气分析仪开机自检不过怎么办。具体情况如下，请各位同行指点。",
                text(head, R.id.name_Tv) + "|" + text(head, R.id.zuozhe_tv) + "|" + text(head, R.id.shijian_tv) + "|"
                        + text(head, R.id.item_huifushu_tv) + "|" + text(head, R.id.neirong_tv));
        ListView answers = list(head);
        assertEquals(10, rows(answers));
        View first = row(answers, 0);
        assertEquals("第12条回复：可以先检查一下设备校准。|小李|2024-03-29 20:00", text(first, R.id.item_biaoti_Tv) + "|"
                + text(first, R.id.item_xingming_tv) + "|" + text(first, R.id.item_shijian_tv));
        loadMore(answers);
        assertEquals(12, rows(answers));
        assertEquals("2", server.lastRequest("queryCommunionInfo").get("page"));
        post.get().findViewById(R.id.back).performClick();
        back(main, post.get());

        post = openPost(main, forum, 2);
        assertEquals(View.VISIBLE, post.get().findViewById(R.id.headtupian2Niv).getVisibility());
        assertEquals(View.GONE, post.get().findViewById(R.id.headtupian3Niv).getVisibility());
        post.get().findViewById(R.id.headtupian2Niv).performClick();
        ShowFullImageActivity full = open(post, ShowFullImageActivity.class).get();
        assertEquals("http://app1.example:8082/EntInterface/img/post111-2.png", full.getIntent().getStringExtra("path"));
        View image = full.findViewById(R.id.full_imageview_iv);
        long t = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));   // no second tap: a single tap
        assertTrue(full.isFinishing());
    }

    @Test
    public void replyIsListedAndItsCountShownOnTheForum() throws Exception {
        ActivityController<MainActivity> main = startApp();
        ListView forum = list(forum(main));
        final ActivityController<JishujiaoliuDetialActivity> post = openPost(main, forum, 4);
        assertEquals(" 0", text(row(forum, 4), R.id.item_huifushu_tv));
        post.get().findViewById(R.id.huifu_tv).performClick();
        logIn(post, "13800000000", "123456");
        post.get().findViewById(R.id.huifu_tv).performClick();
        final JishuHuifuActivity reply = open(post, JishuHuifuActivity.class).get();
        assertEquals("烟度计读数偏高求助", text(reply.getWindow().getDecorView(), R.id.item_name_Tv));
        reply.findViewById(R.id.queding_tv).performClick();
        assertEquals("回复内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) reply.findViewById(R.id.neirong_et)).setText("先清洗一下取样探头。");
        request(() -> reply.findViewById(R.id.queding_tv).performClick());
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
        request(() -> {
            back(post, reply);
            return null;
        });
        View head = post.get().getWindow().getDecorView();
        assertEquals(" 1", text(head, R.id.item_huifushu_tv));
        assertEquals("先清洗一下取样探头。|老王", text(row(list(head), 0), R.id.item_biaoti_Tv) + "|"
                + text(row(list(head), 0), R.id.item_xingming_tv));
        post.get().findViewById(R.id.back).performClick();
        back(main, post.get());
        assertEquals(" 1", text(row(forum, 4), R.id.item_huifushu_tv));
    }

    /** Taps row i of the forum and lets the post's screen load. */
    private static ActivityController<JishujiaoliuDetialActivity> openPost(final ActivityController<MainActivity> main,
            final ListView forum, final int i) throws Exception {
        return request(() -> {
            row(forum, i).performClick();
            return open(main, JishujiaoliuDetialActivity.class);
        });
    }
}
