/*
 * Tests the tech forum tab inside MainActivity against the back end: paging, pull to refresh and
 * search by title, opening a post and its paged replies, a picture shown full screen, and sending
 * a reply. The tests start the app, take the forum tab's list and drive it with helpers that load
 * more, pull, search and open screens. Several tests set answerAll to force failures or code 1
 * answers, then set it back to null for the back end's own answers. openPost joins the row click
 * and the opening of the post's screen into one request.
 */
package cn.torrevia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;


import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.net.URLEncoder;
import java.time.Duration;

import cn.torrevia.AppTestCase;
import cn.torrevia.R;
import cn.torrevia.activity.JishuHuifuActivity;
import cn.torrevia.activity.JishuSearchActivity;
import cn.torrevia.activity.JishujiaoliuDetialActivity;
import cn.torrevia.activity.MainActivity;
import cn.torrevia.activity.ShowFullImageActivity;

/** The tech forum: the list, its search, reading a post and replying. */
public class FragmentJishuTest extends AppTestCase {

    @Test
    public void listPagesPullsAndSearchesByTitle() throws Exception {
        // another user has written ten posts about engine oil ("机油"); the data has one more
        String token = backEnd("fn=login&phone=13900000000&password=654321").replaceAll(".*\"token\":\"(\\w+)\".*", "$1");
        for (int i = 1; i <= 10; i++) {
            // The titles are URL-encoded so the Chinese text survives in the form.
            backEnd("fn=submitCommunion&aid=2&content=x&token=" + token + "&title=" + URLEncoder.encode("机油问题" + i, "UTF-8"));
        }
        ActivityController<MainActivity> main = startApp();
        View tab = forum(main);
        ListView list = list(tab);
        // A page holds 10 rows, so one load more gives 20.
        assertEquals(10, rows(list));
        loadMore(list);
        assertEquals(20, rows(list));
        View post113 = row(list, 10);
        assertEquals("尾气分析仪开机自检不过怎么办|老王|2024-03-28 14:00| 12",
                text(post113, R.id.item_name_Tv, R.id.item_zuozhe_tv, R.id.item_shijian_tv, R.id.item_huifushu_tv));
        // A post's status view is checked by the drawable it shows.
        assertEquals(R.drawable.jishuqiu, drawn(post113.findViewById(R.id.item_zhuangtai_tv)));

        // searched from page 2: the filtered list starts at page 1
        search(main, tab.findViewById(R.id.sousuo_tv), JishuSearchActivity.class, "机油");
        assertEquals("机油", text(tab, R.id.sousuo_tv));
        assertEquals(10, rows(list));
        loadMore(list);
        // The ten new 机油 posts fill page 1, and the data's one more makes 11 after page 2.
        assertEquals(11, rows(list));
        assertEquals("交流一下机油选择", text(row(list, 10), R.id.item_name_Tv));
        assertEquals("没有更多了", text(foot(list)));   // that page held fewer than 10
        // The pull asks for page 1 again and keeps the keyword as the title.
        request(() -> pull(list));
        assertEquals(10, rows(list));
        assertEquals("机油", server.lastRequest("queryCommunions").get("title"));

        search(main, tab.findViewById(R.id.sousuo_tv), JishuSearchActivity.class, "检测");
        // Five posts match 检测, which fits on one page, so the footer says there is no more.
        assertEquals(5, rows(list));
        assertEquals("没有更多了", text(foot(list)));
    }

    @Test
    public void openedRowGetsItsReplyCountOnceOnly() throws Exception {
        ActivityController<MainActivity> main = startApp();
        View tab = forum(main);
        ListView list = list(tab);
        // Row 1 of the full list is opened, so the tab has a post whose reply count it takes back.
        JishujiaoliuDetialActivity detail = openPost(main, list, 1).get();
        tap(detail, R.id.back);
        back(main, detail);
        // a search, then back on the tab again: the post opened earlier must not come into the new list
        search(main, tab.findViewById(R.id.sousuo_tv), JishuSearchActivity.class, "检测");
        main.pause().resume();
        // After the search and the resume, row 1 is a 检测 post, not the post opened earlier.
        assertEquals("交流：检测站外检拍照规范", text(row(list, 1), R.id.item_name_Tv));
        search(main, tab.findViewById(R.id.sousuo_tv), JishuSearchActivity.class, "烟度计");
        main.pause().resume();
        // Only one post matches 烟度计; the post opened earlier did not join the list.
        assertEquals(1, rows(list));
    }

    @Test
    public void failedAnswersKeepOrClearTheRows() throws Exception {
        ActivityController<MainActivity> main = startApp();
        ListView list = list(forum(main));
        // the stand-in answers a search without hits with code 0, no rows; here the back end answers
        // code 1 (the case the app's branch is for), or fails (HTTP 500)
        server.answerAll("{\"code\":1,\"msg\":\"查询失败\"}");
        // A code 1 answer on page 2 keeps the 10 rows and shows the answer's msg as a toast.
        loadMore(list);
        assertEquals(10, rows(list));
        assertEquals("查询失败", toast());
        server.answerAll("");
        loadMore(list);
        server.answerAll(null);
        loadMore(list);
        // After the failed page 2 is asked again, 13 rows are shown, with page 2 the last page
        // sent.
        assertEquals("13 2", rows(list) + " " + server.lastRequest("queryCommunions").get("page"));
        server.answerAll("{\"code\":1,\"msg\":\"查询失败\"}");
        search(main, forum(main).findViewById(R.id.sousuo_tv), JishuSearchActivity.class, "无此帖");
        // A code 1 answer to a search clears the rows.
        assertEquals(0, rows(list));
        server.answerAll("");
        request(() -> pull(list));
        // An HTTP 500 on pull shows the busy toast.
        assertEquals("服务器正忙，请重试", toast());
    }

    @Test
    public void readsPostAnswersPagedAndPictureFullScreen() throws Exception {
        ActivityController<MainActivity> main = startApp();
        ListView forum = list(forum(main));
        JishujiaoliuDetialActivity post = openPost(main, forum, 0).get();
        assertEquals("老王|2024-03-28 14:00| 12", text(post, R.id.zuozhe_tv, R.id.shijian_tv, R.id.item_huifushu_tv));
        assertEquals("尾气分析仪开机自检不过怎么办。具体情况如下，请各位同行指点。", text(post, R.id.neirong_tv));
        ListView answers = list(post);
        // Replies come 10 per page as well.
        assertEquals(10, rows(answers));
        assertEquals("小李|2024-03-29 20:00", text(row(answers, 0), R.id.item_xingming_tv, R.id.item_shijian_tv));
        server.answerAll("");
        loadMore(answers);
        server.answerAll(null);
        loadMore(answers);
        // The failed page 2 is asked again and brings two more replies, 12 in all, and the footer
        // shows there is no more.
        assertEquals("12 2 没有更多了", rows(answers) + " " + server.lastRequest("queryCommunionInfo").get("page") + " " + text(foot(answers)));
        tap(post, R.id.back);
        back(main, post);

        ActivityController<JishujiaoliuDetialActivity> withPictures = openPost(main, forum, 2);
        post = withPictures.get();
        // This post has two pictures: the second view is shown and the third is gone.
        assertEquals(View.VISIBLE, post.findViewById(R.id.headtupian2Niv).getVisibility());
        assertEquals(View.GONE, post.findViewById(R.id.headtupian3Niv).getVisibility());
        tap(post, R.id.headtupian2Niv);
        ShowFullImageActivity full = open(withPictures, ShowFullImageActivity.class).get();
        assertEquals("http://app1.example:8082/EntInterface/img/post111-2.png", full.getIntent().getStringExtra("path"));
        View image = full.findViewById(R.id.full_imageview_iv);
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 50, 50, 0));
        // Down and up at one spot make a tap; idling 400 ms, past the platform's double-tap
        // timeout, lets it count as a single tap, which closes the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));   // no second tap follows
        assertTrue(full.isFinishing());
    }

    @Test
    public void replyIsListedAndItsCountShownOnTheForum() throws Exception {
        ActivityController<MainActivity> main = startApp();
        ListView forum = list(forum(main));
        ActivityController<JishujiaoliuDetialActivity> post = openPost(main, forum, 4);
        // Post 4 starts with no replies.
        assertEquals(" 0", text(row(forum, 4), R.id.item_huifushu_tv));
        // The first tap, before login, does not open the reply screen; after logIn the same tap
        // does.
        tap(post.get(), R.id.huifu_tv);
        logIn(post, "13800000000", "123456");
        tap(post.get(), R.id.huifu_tv);
        JishuHuifuActivity reply = open(post, JishuHuifuActivity.class).get();
        assertEquals("烟度计读数偏高求助", text(reply, R.id.item_name_Tv));
        tap(reply, R.id.queding_tv);
        // Confirming with empty content shows a toast instead of sending.
        assertEquals("回复内容不能为空", toast());
        type(reply, R.id.neirong_et, "换探头");
        request(() -> tap(reply, R.id.queding_tv));
        assertEquals("回复成功", toast());
        request(() -> back(post, reply));
        // Back on the post, the reply count is 1 and the new reply is the first row, under the
        // signed-in user's name.
        assertEquals(" 1", text(post.get(), R.id.item_huifushu_tv));
        assertEquals("换探头|老王",
                text(row(list(post.get()), 0), R.id.item_biaoti_Tv, R.id.item_xingming_tv));
        tap(post.get(), R.id.back);
        back(main, post.get());
        // The forum row takes the new count once the post's screen is closed.
        assertEquals(" 1", text(row(forum, 4), R.id.item_huifushu_tv));
    }

    /** Taps row i of the forum and lets the post's screen load. */
    private static ActivityController<JishujiaoliuDetialActivity> openPost(ActivityController<MainActivity> main, ListView forum,
            int i) throws Exception {
        // The click and the opening of the post's screen run inside one request, so the post and
        // its replies have loaded when this returns.
        return request(() -> {
            row(forum, i).performClick();
            return open(main, JishujiaoliuDetialActivity.class);
        });
    }
}
