package cn.torrevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.torrevia.AppTestCase;
import cn.torrevia.R;

public class MainActivityTest extends AppTestCase {

    @Test
    public void showsFourTabsAndSwitchesPageOnTap() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_home);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("首页", ((TextView) main.findViewById(R.id.main_first)).getText().toString());
        assertEquals("我的", ((TextView) main.findViewById(R.id.main_fifth)).getText().toString());

        main.findViewById(R.id.layout_third).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.image_third).isSelected());
        assertFalse(main.findViewById(R.id.image_first).isSelected());
        assertEquals(main.getResources().getColor(R.color.main_select),
                ((TextView) main.findViewById(R.id.main_third)).getCurrentTextColor());
    }
}
