package cn.torrevia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import backend.BackendServer;
import cn.torrevia.ListScreenCase;
import cn.torrevia.R;
import cn.torrevia.activity.JishuSearchActivity;
import cn.torrevia.activity.JishujiaoliuDetialActivity;
import cn.torrevia.activity.MainActivity;

public class FragmentJishuTest extends ListScreenCase {

    @Test
    public void listPagesPullsAndSearchesByTitle() throws Exception {
        // another user has written ten posts about engine oil ("机油"); the data has one more
        String token = backEnd("fn", "login", "phone", "13900000000", "password", "654321").get("result")
                .getAsJsonObject().get("token").getAsString();
        for (int i = 1; i <= 10; i++) {
            backEnd("fn", "submitCommunion", "token", token, "aid", "2", "title", "机油问题" + i, "content", "内容");
        }
        ActivityController<MainActivity> main = startApp();
        View tab = forum(main);
        ListView list = list(tab);
        assertEquals(10, rows(list));
        assertEquals("机油问题10", text(row(list, 0), R.id.item_name_Tv));
        assertEquals("点击加载更多", foot(list).getText().toString());

        loadMore(list);
        assertEquals(20, rows(list));
        View post113 = row(list, 10);
        assertEquals("尾气分析仪开机自检不过怎么办", text(post113, R.id.item_name_Tv));
        assertEquals("老王", text(post113, R.id.item_zuozhe_tv));
        assertEquals("2024-03-28 14:00", text(post113, R.id.item_shijian_tv));
        assertEquals(" 12", text(post113, R.id.item_huifushu_tv));
        assertEquals(R.drawable.jishuqiu, badge(post113));
        assertEquals(R.drawable.jishufen, badge(row(list, 0)));

        // searched from page 2: the filtered list starts at page 1
        search(main, forum(main).findViewById(R.id.sousuo_tv), JishuSearchActivity.class, "机油");
        assertEquals("机油", text(tab, R.id.sousuo_tv));
        assertEquals(10, rows(list));
        assertEquals("1", server.lastRequest("queryCommunions").get("page"));
        loadMore(list);
        assertEquals(11, rows(list));
        assertEquals("交流一下机油选择", text(row(list, 10), R.id.item_name_Tv));
        assertEquals("机油", server.lastRequest("queryCommunions").get("title"));
        // the footer says "no more" only while fewer than 10 rows are held
        assertEquals("点击加载更多", foot(list).getText().toString());
        pull(list);
        assertEquals(10, rows(list));
        assertEquals("机油", server.lastRequest("queryCommunions").get("title"));

        search(main, forum(main).findViewById(R.id.sousuo_tv), JishuSearchActivity.class, "检测");
        assertEquals(5, rows(list));
        assertEquals("没有更多了", foot(list).getText().toString());
    }

    @Test
    public void openedRowGetsItsReplyCountOnceOnly() throws Exception {
        ActivityController<MainActivity> main = startApp();
        final ListView list = list(forum(main));
        final View post112 = row(list, 1);
        JishujiaoliuDetialActivity detail = request(() -> {
            post112.performClick();
            return open(main, JishujiaoliuDetialActivity.class);
        }).get();
        detail.findViewById(R.id.back).performClick();
        back(main, detail);
        assertEquals(" 1", text(row(list, 1), R.id.item_huifushu_tv));
        // a search, then back on the tab again: the post opened earlier must not come into the new list
        search(main, forum(main).findViewById(R.id.sousuo_tv), JishuSearchActivity.class, "检测");
        main.pause();
        main.resume();
        assertEquals("交流：检测站外检拍照规范", text(row(list, 1), R.id.item_name_Tv));
        search(main, forum(main).findViewById(R.id.sousuo_tv), JishuSearchActivity.class, "烟度计");
        main.pause();
        main.resume();
        assertEquals(1, rows(list));
    }

    @Test
    public void failedAnswersKeepOrClearTheRows() throws Exception {
        ActivityController<MainActivity> main = startApp();
        ListView list = list(forum(main));
        // the stand-in answers a search without hits with code 0 and no rows; here the back end
        // answers with code 1 (as the app's branch for it expects), then fails outright (HTTP 500)
        server.stop();
        final int[] status = {200};
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), BackendServer.PORT), 0);
        failing.createContext("/", ex -> {
            byte[] body = "{\"code\":1,\"msg\":\"查询失败\"}".getBytes("GBK");
            ex.sendResponseHeaders(status[0], body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        failing.start();
        try {
            loadMore(list);
            assertEquals(10, rows(list));
            assertEquals("查询失败", ShadowToast.getTextOfLatestToast());
            search(main, forum(main).findViewById(R.id.sousuo_tv), JishuSearchActivity.class, "无此帖");
            assertEquals(0, rows(list));
            status[0] = 500;
            pull(list);
            assertEquals("服务器正忙，请重试", ShadowToast.getTextOfLatestToast());
        } finally {
            failing.stop(0);
            server = BackendServer.start();
        }
    }

    private static int badge(View row) {
        return shadowOf(row.findViewById(R.id.item_zhuangtai_tv).getBackground()).getCreatedFromResId();
    }

    /** One call to the back end as another client makes it. */
    private static JsonObject backEnd(String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://app.example:8082/EntInterface/servletLogin").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        byte[] body = new byte[65536];
        int n = 0;
        for (int r; (r = c.getInputStream().read(body, n, body.length - n)) > 0; ) {
            n += r;
        }
        return JsonParser.parseString(new String(body, 0, n, "GBK")).getAsJsonObject();
    }
}
