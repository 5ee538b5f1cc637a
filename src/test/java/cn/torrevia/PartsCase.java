package cn.torrevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import cn.torrevia.activity.LoginActivity;
import cn.torrevia.utils.SharedPreUtil;

/** The parts screens' tests: a screen tall enough to lay out a whole page of rows, and the user's moves. */
@Config(qualifiers = "h4000dp")
public abstract class PartsCase extends AppTestCase {

    /** The intent of the screen that `from` started last, which must be of that type. */
    protected static Intent started(Activity from, Class<?> type) {
        Intent it = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), it.getComponent().getClassName());
        return it;
    }

    /** Starts the screen that `from` started last, from its intent. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    /** The rows of a list shown from the answers, without its header and footer views. */
    protected static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The laid-out child of a list or grid that shows the text. */
    protected static View row(ViewGroup list, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (has(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        fail("no row " + text);
        return null;
    }

    private static boolean has(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (has(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Taps the item of a list or grid that shows the text (its OnItemClickListener). */
    protected static void tap(AdapterView<?> list, String text) {
        View item = row(list, text);
        list.performItemClick(item, list.getPositionForView(item), 0);
    }

    /** The city the lists follow, as CitySelectActivity stores it. */
    protected static void city(String cid, String cname) {
        SharedPreUtil.putValue(RuntimeEnvironment.getApplication(), SharedPreUtil.CITYINFO, "cid", cid);
        SharedPreUtil.putValue(RuntimeEnvironment.getApplication(), SharedPreUtil.CITYINFO, "cname", cname);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The list's footer text ("点击加载更多" / "没有更多了"); a tap on it loads the next page. */
    protected static TextView foot(ListView list) {
        shadowOf(Looper.getMainLooper()).idle();
        return (TextView) ((ViewGroup) list.getChildAt(list.getChildCount() - 1)).getChildAt(0);
    }

    /** Drags the list down from its top and lets go: a pull to refresh. */
    protected static void pull(ListView list) {
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 50, 800, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 50, 800, 0));
    }

    /** Types into the search screen's field and presses Enter. */
    protected static void enter(Activity search, String keyword) {
        EditText field = (EditText) search.findViewById(R.id.maintenancesearchEt);
        field.requestFocus();
        shadowOf(search).setCurrentFocus(field); // Robolectric's getCurrentFocus() answers only what is set here
        field.setText(keyword);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** Taps `view`, starts the screen it started for a result, runs `user` on it and hands its result back. */
    protected static Intent forResult(Activity from, int view, Class<? extends Activity> type, Step user) throws Exception {
        from.findViewById(view).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), asked.intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(type, asked.intent).setup().get();
        user.run(screen);
        waitUntil(screen::isFinishing);
        shadowOf(from).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return shadowOf(screen).getResultIntent();
    }

    /** Taps the collect button without a login and logs in on the screen it opens. */
    protected static void login(Activity from, String phone, String password) throws Exception {
        forResult(from, R.id.shoucang_tv, LoginActivity.class, login -> {
            ((EditText) login.findViewById(R.id.login_username_ev)).setText(phone);
            ((EditText) login.findViewById(R.id.login_password_ev)).setText(password);
            login.findViewById(R.id.login_submit_bt).performClick();
        });
    }

    protected interface Step {
        void run(Activity screen) throws Exception;
    }
}
