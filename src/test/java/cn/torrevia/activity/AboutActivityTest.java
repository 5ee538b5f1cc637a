/*
 * Builds the about screen with a plain intent, checks the name and version texts it shows, and
 * taps the back view to check that the screen finishes.
 */
package cn.torrevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.torrevia.AppTestCase;
import cn.torrevia.R;

/** The about screen, as the mine tab starts it (FragmentWodeTest taps its row). */
public class AboutActivityTest extends AppTestCase {

    @Test
    public void showsNameAndVersionAndBackCloses() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Torrevia", text(about, R.id.about_name_tv));
        assertEquals("版本号：1.0", text(about, R.id.about_banben_tv));
        tap(about, R.id.back);
        assertTrue(about.isFinishing());
    }
}
