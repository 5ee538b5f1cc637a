/*
 * Taps each row of the filing menu and checks that the web screen loads that row's page. It
 * fetches the page over HTTP to find its title, then checks that the back buttons close the web
 * screen and the menu.
 */
package cn.torrevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import cn.torrevia.AppTestCase;
import cn.torrevia.R;

/** The enterprise filing menu: each row opens its page (served by the back end) in the web screen. */
public class QiyeshenbanActivityTest extends AppTestCase {

    @Test
    public void rowsOpenFilingPagesAndBackCloses() throws Exception {
        QiyeshenbanActivity menu = Robolectric.buildActivity(QiyeshenbanActivity.class).setup().get();
        int[] rows = {R.id.about_rl01, R.id.about_rl02};
        String[] titles = {"机动车检验机构申办条件", "机动车维修企业备案条件"};
        for (int i = 0; i < 2; i++) {
            tap(menu, rows[i]);
            QichetiaojianWebActivity web = open(menu, QichetiaojianWebActivity.class);
            String url = shadowOf((WebView) web.findViewById(R.id.webview_wb)).getLastLoadedUrl();
            // Row i opens kytj(i+1).html, so row 0 gives kytj1.html and row 1 gives kytj2.html.
            assertEquals("http://app1.autoservice.example:8082/EntInterface/word/kytj" + (i + 1) + ".html", url);

            // what the web view would get from that address
            HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
            // A real connection is made here, so the back end must be serving these pages.
            assertEquals(200, page.getResponseCode());
            try (InputStream in = page.getInputStream()) {
                // The start-of-input delimiter makes next() return the whole body at once.
                assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains(titles[i]));
            }

            tap(web, R.id.back);
            assertTrue(web.isFinishing());
        }
        tap(menu, R.id.back);
        assertTrue(menu.isFinishing());
    }
}
