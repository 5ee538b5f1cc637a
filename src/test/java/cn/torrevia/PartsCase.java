package cn.torrevia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.util.ArrayList;

import cn.torrevia.activity.LoginActivity;
import cn.torrevia.utils.SharedPreUtil;

/** For the parts screens: a screen tall enough for a page of rows, and the user's moves. */
@Config(qualifiers = "h4000dp")
public abstract class PartsCase extends AppTestCase {

    protected static Intent started(Activity from, Class<?> type) {
        Intent it = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), it.getComponent().getClassName());
        return it;
    }

    protected static <T extends Activity> ActivityController<T> start(Class<T> type, String key, String value) {
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra(key, value)).setup();
    }

    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    /** Without header and footer views. */
    protected static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The laid-out child of a list or grid showing the text. */
    protected static View row(ViewGroup list, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> found = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    protected static void tap(AdapterView<?> list, String text) {
        View item = row(list, text);
        list.performItemClick(item, list.getPositionForView(item), 0);
    }

    protected static int drawn(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The footer ("点击加载更多" / "没有更多了"). */
    protected static TextView foot(ListView list) {
        return (TextView) ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
    }

    protected static void pull(ListView list) {
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 50, 800, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 99, MotionEvent.ACTION_UP, 50, 800, 0));
    }

    protected static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void toast(String text) throws Exception {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** As CitySelectActivity stores it. */
    protected static void city(String cid, String cname) {
        RuntimeEnvironment.getApplication().getSharedPreferences(SharedPreUtil.CITYINFO, 0).edit()
                .putString("cid", cid).putString("cname", cname).commit();
    }

    protected static void enter(Activity search, String keyword) {
        EditText field = (EditText) search.findViewById(R.id.maintenancesearchEt);
        field.requestFocus();
        shadowOf(search).setCurrentFocus(field); // else Robolectric's getCurrentFocus() is null
        field.setText(keyword);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** Taps `view`, runs `user` on the screen started for a result, hands back and answers its result. */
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

    /** Taps collect while logged out and logs in. */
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
