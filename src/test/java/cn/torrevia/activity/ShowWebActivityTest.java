package cn.torrevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.torrevia.AppTestCase;
import cn.torrevia.R;

/** A news page in the web view, and collecting it (type 3), which needs a login. */
public class ShowWebActivityTest extends AppTestCase {
    private static final String NEWS = "http://app1.example:8082/EntInterface/news/";

    /** Opened as the news list and the home ticker open it. */
    private ShowWebActivity open(String nid) throws Exception {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), ShowWebActivity.class)
                .putExtra("nid", nid).putExtra("url", NEWS + nid + ".html");
        ShowWebActivity web = Robolectric.buildActivity(ShowWebActivity.class, it).setup().get();
        waitUntil(() -> server.lastRequest("queryIsCollect") != null && !ShadowDialog.getLatestDialog().isShowing());
        return web;
    }

    /** Logs 老王 in through the login screen the intent starts. */
    private void logIn(Intent login) throws Exception {
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((EditText) activity.findViewById(R.id.login_username_ev)).setText("13800000000");
        ((EditText) activity.findViewById(R.id.login_password_ev)).setText("123456");
        activity.findViewById(R.id.login_submit_bt).performClick();
        waitUntil(activity::isFinishing);
    }

    private static int icon(ShowWebActivity web) {
        return shadowOf(web.findViewById(R.id.shoucang_tv).getBackground()).getCreatedFromResId();
    }

    @Test
    public void loadsPageAndCollectsAfterLoginThenUncollects() throws Exception {
        final ShowWebActivity web = open("103");
        WebView page = (WebView) web.findViewById(R.id.webview_wb);
        assertEquals(NEWS + "103.html", shadowOf(page).getLastLoadedUrl());
        assertEquals(R.drawable.shoucangicon01, icon(web));

        // not logged in: the collect button asks for a login first
        web.findViewById(R.id.shoucang_tv).performClick();
        ShadowActivity.IntentForResult login = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(10001, login.requestCode);
        assertNull(server.lastRequest("submitCollect"));
        logIn(login.intent);

        web.findViewById(R.id.shoucang_tv).performClick();
        waitUntil(() -> server.collections("13800000000", "3").contains("103"));
        assertEquals("3", server.lastRequest("submitCollect").get("type"));
        waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.shoucangicon02, icon(web));

        // collected: a tap asks first, then cancels
        web.findViewById(R.id.shoucang_tv).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定取消收藏？", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(server.collections("13800000000", "3").contains("103"));
        assertEquals("3", server.lastRequest("cancelCollect").get("type"));
        assertEquals(R.drawable.shoucangicon01, icon(web));
    }

    @Test
    public void showsCollectedStateWhenLoggedInAndToastsFailedOrMissingPage() throws Exception {
        logIn(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ShowWebActivity web = open("101");
        assertEquals("101", server.lastRequest("queryIsCollect").get("nid"));
        assertEquals(R.drawable.shoucangicon02, icon(web));

        // the host's web view reports a failed load
        WebView page = (WebView) web.findViewById(R.id.webview_wb);
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "net::ERR_NAME_NOT_RESOLVED", NEWS + "101.html");
        assertEquals("加载失败net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());

        Intent noUrl = new Intent(RuntimeEnvironment.getApplication(), ShowWebActivity.class).putExtra("nid", "101");
        web = Robolectric.buildActivity(ShowWebActivity.class, noUrl).setup().get();
        assertEquals("无法加载网页！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf((WebView) web.findViewById(R.id.webview_wb)).getLastLoadedUrl());
    }
}
