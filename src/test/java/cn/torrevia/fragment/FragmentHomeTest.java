package cn.torrevia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.torrevia.AppTestCase;
import cn.torrevia.R;
import cn.torrevia.activity.MZshenqingActivity;
import cn.torrevia.activity.MainActivity;
import cn.torrevia.activity.PeijianMallActivity;
import cn.torrevia.activity.PeijianShangchengDetialActivity;
import cn.torrevia.activity.PeixunxinxiActivity;
import cn.torrevia.activity.QiyeshenbanActivity;
import cn.torrevia.activity.ShowWebActivity;
import cn.torrevia.activity.ToutiaoActivity;

/** The home tab as MainActivity shows it, a city already stored (so the city screen does not open). */
public class FragmentHomeTest extends AppTestCase {
    private static final String NEWS = "http://app1.example:8082/EntInterface/news/";

    /** The server's pictures are 4:3 (scaled to the view), the icons' placeholders square. */
    private static boolean fromServer(ImageView image) {
        Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
        return b.getWidth() * 3 == b.getHeight() * 4;
    }

    @Test
    public void showsFirstPageOfStoredCityAndOpensWhatIsTapped() throws Exception {
        final MainActivity main = startMain("320100", "南京").get();
        final GridView grid = (GridView) main.findViewById(R.id.home_Mtuijian_gv);
        waitUntil(() -> grid.getAdapter() != null && grid.getChildCount() == 6);
        assertEquals("320100", server.lastRequest("firstPageInfo").get("cityid"));

        // slide show: three ads, a dot each; a tap on the page shown opens its link
        ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, ((ViewGroup) main.findViewById(R.id.indicator)).getChildCount());
        int shown = pager.getScrollX() / pager.getWidth();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                pager.getChildAt(i).findViewById(R.id.image).performClick();
            }
        }
        Intent ad = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, ad.getAction());
        assertEquals(NEWS + new String[] {"101", "104", "108"}[shown] + ".html", ad.getDataString());

        // ticker: the first headline, the next one 3 s later; a tap opens the one shown
        View ticker = ((ViewGroup) main.findViewById(R.id.mytaobao)).getChildAt(0);
        assertEquals("机动车排放检验新规下月实施", text(ticker));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        tap(main, R.id.mytaobao);
        Intent news = started(main, ShowWebActivity.class);
        assertEquals("102", news.getStringExtra("nid"));
        assertEquals(NEWS + "102.html", news.getStringExtra("url"));

        // the four icons get the server's pictures
        for (int id : new int[] {R.id.mainheadIv, R.id.mainheadIv1, R.id.mainheadIv2, R.id.mainheadIv3}) {
            final ImageView icon = (ImageView) main.findViewById(id);
            waitForPictures(() -> fromServer(icon));
        }

        // recommended parts -> the part's detail
        grid.getChildAt(1).performClick();
        assertEquals("2", started(main, PeijianShangchengDetialActivity.class).getStringExtra("pjid"));

        // the four entries and "more"
        int[] taps = {R.id.home_daohang1_rl, R.id.home_daohang2_rl, R.id.home_daohang3_rl, R.id.home_daohang4_rl, R.id.fh_gengduo_tv};
        Class<?>[] screens = {MZshenqingActivity.class, PeijianMallActivity.class, PeixunxinxiActivity.class,
                QiyeshenbanActivity.class, ToutiaoActivity.class};
        for (int i = 0; i < taps.length; i++) {
            tap(main, taps[i]);
            started(main, screens[i]);
        }
    }

    @Test
    public void failedRequestShowsToastAndKeepsPlaceholders() throws Exception {
        for (String answer : new String[] {"", "服务器维护中"}) {   // HTTP 500, then a body that is not JSON
            server.answerAll(answer);
            ShadowToast.reset();
            // alone (the other tabs would toast the same), in an activity as MainActivity's pager holds it
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentHome()).commitNow();
            toast("服务器正忙，请重试");
            assertFalse(fromServer((ImageView) host.findViewById(R.id.mainheadIv)));
            assertEquals(1, ((ViewPager) host.findViewById(R.id.view_pager)).getAdapter().getCount());
            assertNull(((GridView) host.findViewById(R.id.home_Mtuijian_gv)).getAdapter());
            tap(host, R.id.mytaobao);
            assertNull(shadowOf(host).getNextStartedActivity());
        }
    }
}
