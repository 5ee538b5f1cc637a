package cn.torrevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.torrevia.AppTestCase;
import cn.torrevia.R;

/** The about screen, as the mine tab starts it (FragmentWodeTest taps its row). */
public class AboutActivityTest extends AppTestCase {

    @Test
    public void showsNameAndVersionAndBackCloses() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Torrevia", ((TextView) about.findViewById(R.id.about_name_tv)).getText().toString());
        assertEquals("版本号：1.0", ((TextView) about.findViewById(R.id.about_banben_tv)).getText().toString());
        about.findViewById(R.id.back).performClick();
        assertTrue(about.isFinishing());
    }
}
