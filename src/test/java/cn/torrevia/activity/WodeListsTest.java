package cn.torrevia.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import backend.BackendServer;
import cn.torrevia.AppTestCase;
import cn.torrevia.R;
import cn.torrevia.bean.JishuJiaoliuBean;

/** The signed-in user's four lists: collected parts, sellers, news and own posts. */
public class WodeListsTest extends AppTestCase {
    private int loads; // answers handled by the opened lists (their adapters' notifyDataSetChanged)

    @Test
    public void listsShowTheUsersOwnItemsRowsOpenTheirDetailAndUncollectingThereShrinksTheList() throws Exception {
        login();
        ActivityController<WodePeijianActivity> parts = open(WodePeijianActivity.class);
        assertEquals(asList("全合成机油 4L", "汽油车尾气分析仪"), titles(parts.get(), R.id.item_biaoti_Tv));
        Intent it = clickRow(parts.get(), 0, PeijianShangchengDetialActivity.class);
        assertEquals("16", it.getStringExtra("pjid"));
        // Uncollect it there (confirmed), come back: the list follows.
        PeijianShangchengDetialActivity detail = Robolectric.buildActivity(PeijianShangchengDetialActivity.class, it).setup().get();
        final ListView detailList = listView(detail); // rows: the pull head, the part's head, its pictures
        waitUntil(() -> "全合成机油 4L".equals(((TextView) detailList.getAdapter().getView(1, null, detailList)
                .findViewById(R.id.item_biaoti_Tv)).getText().toString()));
        detail.findViewById(R.id.shoucang_tv).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        detail.findViewById(R.id.back).performClick();
        int mark = loads;
        parts.pause().resume();
        waitUntil(() -> loads > mark);
        assertEquals(asList("汽油车尾气分析仪"), titles(parts.get(), R.id.item_biaoti_Tv));

        Activity sellers = open(WodePeijianShangActivity.class).get();
        assertEquals(asList("金陵汽配城一号店"), titles(sellers, R.id.item_name_Tv));
        assertEquals("1", clickRow(sellers, 0, PeijianMallDetialActivity.class).getStringExtra("sid"));

        Activity news = open(WodeHangyeActivity.class).get();
        assertEquals(asList("南京新增三家机动车检测站", "机动车排放检验新规下月实施"), titles(news, R.id.item_neirong_tv));
        it = clickRow(news, 0, ShowWebActivity.class);
        assertEquals("102", it.getStringExtra("nid"));
        assertTrue(it.getStringExtra("url").endsWith("/news/102.html"));

        Activity posts = open(WodeJishuActivity.class).get();
        assertEquals(5, titles(posts, R.id.item_name_Tv).size()); // 老王's own posts
        it = clickRow(posts, 1, JishujiaoliuDetialActivity.class);
        assertEquals("110", ((JishuJiaoliuBean.ResultEntity) it.getSerializableExtra("jishu")).getCid());
        posts.findViewById(R.id.fabu_tv).performClick();
        assertEquals(JishuFabuActivity.class.getName(), shadowOf(posts).getNextStartedActivity().getComponent().getClassName());
    }

    /** Run to make: page 2 loaded, a row opened, back again: the list starts over from page 1. */
    @Test
    public void comingBackFromARowShowsPageOneAgainAndLoadsOnFromThere() throws Exception {
        String token = login();
        for (int i = 2; i <= 11; i++) {
            call("fn=submitCollect&type=1&pkid=" + i + "&token=" + token);
            call("fn=submitCollect&type=2&pkid=" + i + "&token=" + token);
            call("fn=submitCollect&type=3&pkid=" + (101 + i) + "&token=" + token);
        }
        for (int i = 0; i < 6; i++) {
            call("fn=submitCommunion&aid=1&title=post" + i + "&content=text&token=" + token);
        }
        Object[][] screens = { // screen, its fn, the row's title view, all rows (2 pages)
                {WodePeijianActivity.class, "querySYCHPjApplys", R.id.item_biaoti_Tv, 12},
                {WodePeijianShangActivity.class, "queryPjSellers", R.id.item_name_Tv, 11},
                {WodeJishuActivity.class, "queryCommunions", R.id.item_name_Tv, 11},
                {WodeHangyeActivity.class, "queryNews", R.id.item_neirong_tv, 12}};
        for (Object[] s : screens) {
            @SuppressWarnings("unchecked")
            ActivityController<? extends Activity> c = open((Class<? extends Activity>) s[0]);
            Activity a = c.get();
            String fn = (String) s[1], name = a.getClass().getSimpleName();
            int title = (Integer) s[2], all = (Integer) s[3];
            List<String> pageOne = titles(a, title);
            assertEquals(name, 10, pageOne.size());

            loadMore(a);
            assertEquals(name, "2", server.lastRequest(fn).get("page"));
            assertEquals(name, all, titles(a, title).size());

            adapter(a).getView(0, null, listView(a)).performClick();
            int mark = loads;
            c.pause().stop().restart().resume();
            waitUntil(() -> loads > mark);
            assertEquals(name, "1", server.lastRequest(fn).get("page"));
            assertEquals(name, pageOne, titles(a, title));

            loadMore(a);
            assertEquals(name, all, titles(a, title).size());
        }
    }

    /** The server restarted and forgot the token. */
    @Test
    public void aStaleLoginShowsTheServersMessageAndNoRows() throws Exception {
        login();
        server.stop();
        server = BackendServer.start();
        for (Class<? extends Activity> cls : asList(WodePeijianActivity.class, WodePeijianShangActivity.class,
                WodeHangyeActivity.class, WodeJishuActivity.class)) {
            ShadowToast.reset();
            Activity a = Robolectric.buildActivity(cls).setup().get();
            waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(cls.getSimpleName(), "请先登录", ShadowToast.getTextOfLatestToast());
            assertEquals(0, adapter(a).getCount());
        }
    }

    /** Logs 老王 in through LoginActivity as a user does; answers the token it stored. */
    private static String login() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username_ev)).setText("13800000000");
        ((EditText) login.findViewById(R.id.login_password_ev)).setText("123456");
        login.findViewById(R.id.login_submit_bt).performClick();
        waitUntil(login::isFinishing);
        return login.getSharedPreferences("userinfo", 0).getString("token", "");
    }

    /** Starts a list screen and waits for its first answer. */
    private <T extends Activity> ActivityController<T> open(Class<T> cls) throws Exception {
        ActivityController<T> c = Robolectric.buildActivity(cls).create();
        adapter(c.get()).registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                loads++;
            }
        });
        int mark = loads;
        c.start().postCreate(null).resume().visible();
        waitUntil(() -> loads > mark);
        return c;
    }

    /** Taps the list's foot ("点击加载更多") and waits for the answer. */
    private void loadMore(Activity a) throws Exception {
        ListView lv = listView(a);
        TextView foot = (TextView) ((ViewGroup) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv)).getChildAt(0);
        assertEquals("点击加载更多", foot.getText().toString());
        int mark = loads;
        foot.performClick();
        waitUntil(() -> loads > mark);
    }

    private static ListView listView(Activity a) {
        return (ListView) a.findViewById(R.id.mListView);
    }

    private static BaseAdapter adapter(Activity a) {
        return (BaseAdapter) ((HeaderViewListAdapter) listView(a).getAdapter()).getWrappedAdapter();
    }

    private static List<String> titles(Activity a, int id) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter(a).getCount(); i++) {
            titles.add(((TextView) adapter(a).getView(i, null, listView(a)).findViewById(id)).getText().toString());
        }
        return titles;
    }

    private static Intent clickRow(Activity a, int row, Class<?> opens) {
        adapter(a).getView(row, null, listView(a)).performClick();
        Intent it = shadowOf(a).getNextStartedActivity();
        assertEquals(opens.getName(), it.getComponent().getClassName());
        return it;
    }

    /** A direct call to the back end, to set up data (a form POST; its GBK answer must have code 0). */
    private static void call(String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://app1.example:8082/EntInterface/servletLogin").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        String answer = new Scanner(c.getInputStream(), "GBK").useDelimiter("\\A").next();
        assertTrue(answer, answer.contains("\"code\":0"));
    }
}
