/*
 * Tests the news page screen, which loads the url extra into its web view, asks queryIsCollect for
 * the nid and sets the collect icon from the answer. Collecting while logged out starts
 * LoginActivity for result 10001 before anything is submitted. Once logged in, a tap collects
 * under type 3, and a tap on a collected page confirms and then cancels. Other checks cover a
 * failed state query, a pause and resume, load errors and a missing url.
 */
package cn.torrevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import cn.torrevia.AppTestCase;
import cn.torrevia.R;

/** A news page in the web view, and collecting it (type 3), which needs a login. */
public class ShowWebActivityTest extends AppTestCase {
    /**
     * Base address of the news pages; a nid gives NEWS + nid + .html.
     */
    private static final String NEWS = "http://app1.example:8082/EntInterface/news/";

    /** Opened as the news list and the home ticker open it. */
    private ShowWebActivity open(String nid) throws Exception {
        // Builds the intent the way the news list and home ticker do, with the nid plus the page
        // url.
        Intent it = new Intent(RuntimeEnvironment.getApplication(), ShowWebActivity.class)
                .putExtra("nid", nid).putExtra("url", NEWS + nid + ".html");
        ShowWebActivity web = Robolectric.buildActivity(ShowWebActivity.class, it).setup().get();
        // The screen is ready once the collect state has been asked for and its dialog has closed.
        waitUntil(() -> server.lastRequest("queryIsCollect") != null && !ShadowDialog.getLatestDialog().isShowing());
        return web;
    }

    private static int icon(ShowWebActivity web) {
        return drawn(web.findViewById(R.id.shoucang_tv));
    }

    @Test
    public void loadsPageAndCollectsAfterLoginThenUncollects() throws Exception {
        final ShowWebActivity web = open("103");
        WebView page = (WebView) web.findViewById(R.id.webview_wb);
        assertEquals(NEWS + "103.html", shadowOf(page).getLastLoadedUrl());
        assertEquals(R.drawable.shoucangicon01, icon(web));

        // not logged in: the collect button asks for a login first
        tap(web, R.id.shoucang_tv);
        ShadowActivity.IntentForResult login = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // The login is started for result with request code 10001, and nothing is submitted before
        // it.
        assertEquals(10001, login.requestCode);
        assertNull(server.lastRequest("submitCollect"));
        logIn(login.intent, "13800000000", "123456");

        tap(web, R.id.shoucang_tv);
        // Collecting adds 103 under type 3 for this account.
        waitUntil(() -> server.collections("13800000000", "3").contains("103"));
        assertEquals("3", server.lastRequest("submitCollect").get("type"));
        toast("收藏成功");
        assertEquals(R.drawable.shoucangicon02, icon(web));

        // collected: a tap asks first, then cancels
        tap(web, R.id.shoucang_tv);
        // Uncollecting needs the confirm dialog, and yes sends cancelCollect with type 3.
        assertEquals("确定取消收藏？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        yes();
        toast("取消收藏成功");
        assertFalse(server.collections("13800000000", "3").contains("103"));
        assertEquals("3", server.lastRequest("cancelCollect").get("type"));
        assertEquals(R.drawable.shoucangicon01, icon(web));
    }

    @Test
    public void aLoginFromCollectAsksTheStateAgainAResumeKeepsThePageAndAFailedAskLetsCollect() throws Exception {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), ShowWebActivity.class)
                .putExtra("nid", "101").putExtra("url", NEWS + "101.html");
        ActivityController<ShowWebActivity> screen = Robolectric.buildActivity(ShowWebActivity.class, it).setup();
        logInToCollect(screen.get(), "13800000000", "123456");
        waitUntil(() -> icon(screen.get()) == R.drawable.shoucangicon02);   // 老王 has collected 101

        WebView page = (WebView) screen.get().findViewById(R.id.webview_wb);
        page.loadUrl(NEWS + "102.html");   // a link followed in the page
        // A pause and resume keep the followed link instead of reloading the url extra.
        screen.pause().resume();
        assertEquals(NEWS + "102.html", shadowOf(page).getLastLoadedUrl());

        server.answerAll("");
        ShowWebActivity web = Robolectric.buildActivity(ShowWebActivity.class, it.putExtra("nid", "103")).setup().get();
        // An empty state answer toasts that the server is busy, yet collecting still works after
        // it.
        toast("服务器正忙，请重试");
        server.answerAll(null);
        request(() -> tap(web, R.id.shoucang_tv));
        assertEquals("收藏成功", toast());
        assertEquals(R.drawable.shoucangicon02, icon(web));
    }

    @Test
    public void showsCollectedStateWhenLoggedInAndToastsFailedOrMissingPage() throws Exception {
        logIn("13800000000", "123456");
        ShowWebActivity web = open("101");
        // The login comes before opening, so the state is asked for nid 101, which this account
        // holds.
        assertEquals("101", server.lastRequest("queryIsCollect").get("nid"));
        assertEquals(R.drawable.shoucangicon02, icon(web));

        // the host's web view reports a failed load
        WebView page = (WebView) web.findViewById(R.id.webview_wb);
        // Error -2 comes with its description, and the toast is 加载失败 followed by that description.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "net::ERR_NAME_NOT_RESOLVED", NEWS + "101.html");
        assertEquals("加载失败net::ERR_NAME_NOT_RESOLVED", toast());

        Intent noUrl = new Intent(RuntimeEnvironment.getApplication(), ShowWebActivity.class).putExtra("nid", "101");
        web = Robolectric.buildActivity(ShowWebActivity.class, noUrl).setup().get();
        // Without a url extra, the screen toasts and loads nothing.
        assertEquals("无法加载网页！", toast());
        assertNull(shadowOf((WebView) web.findViewById(R.id.webview_wb)).getLastLoadedUrl());
    }
}
