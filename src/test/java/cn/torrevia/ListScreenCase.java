package cn.torrevia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.torrevia.activity.LoginActivity;
import cn.torrevia.activity.MainActivity;
import cn.torrevia.fragment.FragmentJishu;
import cn.torrevia.utils.SharedPreUtil;

/** Steps a user takes on the app's list screens: start, read rows and footer, pull, load more, search, log in. */
public abstract class ListScreenCase extends AppTestCase {

    /** Starts the app as its launcher does, Nanjing already chosen, and lets its first requests finish. */
    protected static ActivityController<MainActivity> startApp() throws Exception {
        SharedPreUtil.putValue(RuntimeEnvironment.getApplication(), SharedPreUtil.CITYINFO, "cname", "南京");
        SharedPreUtil.putValue(RuntimeEnvironment.getApplication(), SharedPreUtil.CITYINFO, "cid", "320100");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.layout_second).performClick();
        final ListView list = list(forum(main));
        waitUntil(() -> rows(list) > 0 && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        return main;
    }

    /** The tech tab (FragmentJishu) of the main screen. */
    protected static View forum(ActivityController<MainActivity> main) {
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentJishu) {
                return f.getView();
            }
        }
        throw new AssertionError("no tech tab");
    }

    /** Searches through the search screen that the list screen opens for a result, and comes back. */
    protected static void search(final ActivityController<? extends Activity> from, View searchField,
            final Class<? extends Activity> screen, String keyword) throws Exception {
        searchField.performClick();
        final Activity search = open(from, screen).get();
        typeAndEnter((EditText) search.findViewById(R.id.maintenancesearchEt), keyword);
        request(() -> {
            back(from, search);
            return null;
        });
    }

    /** Does what starts one request and waits until the app has handled its answer (its wait dialog closed). */
    protected static <T> T request(Callable<T> action) throws Exception {
        final Dialog before = ShadowDialog.getLatestDialog();
        T result = action.call();
        waitUntil(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
        return result;
    }

    protected static ListView list(View root) {
        return (ListView) root.findViewById(R.id.mListView);
    }

    protected static int rows(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Row i of the list as its adapter draws it. */
    protected static View row(ListView list, int i) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(i, null, list);
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The text at the list's foot ("点击加载更多" / "没有更多了"). */
    protected static TextView foot(ListView list) {
        return (TextView) ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0);
    }

    protected static void loadMore(final ListView list) throws Exception {
        request(() -> foot(list).performClick());
    }

    /** Drags the list down from its top and lets go. */
    protected static void pull(final ListView list) throws Exception {
        request(() -> {
            long t = SystemClock.uptimeMillis();
            int[] ys = {20, 60, 100, 400, 400};
            for (int i = 0; i < ys.length; i++) {
                int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, 100, ys[i], 0));
            }
            return null;
        });
    }

    /** Types into a field and presses Enter, as on a search screen. */
    protected static void typeAndEnter(EditText field, String text) {
        field.setText(text);
        shadowOf((Activity) field.getContext()).setCurrentFocus(field); // Robolectric's own record of the focus
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** Starts the screen that the activity asked for (which pauses). */
    protected static <T extends Activity> ActivityController<T> open(ActivityController<? extends Activity> from, Class<T> screen) {
        Intent it = shadowOf(from.get()).getNextStartedActivity();
        assertEquals(screen.getName(), it.getComponent().getClassName());
        from.pause();
        return Robolectric.buildActivity(screen, it).setup();
    }

    /** The screen has closed: its result (if asked for) goes back to the activity, which resumes. */
    protected static void back(ActivityController<? extends Activity> to, Activity closed) {
        assertTrue(closed.isFinishing());
        if (shadowOf(closed).getResultIntent() != null) {
            shadowOf(to.get()).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
        }
        to.resume();
    }

    /** Logs in on the login screen that the activity opened, and comes back. */
    protected static void logIn(ActivityController<? extends Activity> from, String phone, String password) throws Exception {
        final LoginActivity login = open(from, LoginActivity.class).get();
        ((EditText) login.findViewById(R.id.login_username_ev)).setText(phone);
        ((EditText) login.findViewById(R.id.login_password_ev)).setText(password);
        request(() -> login.findViewById(R.id.login_submit_bt).performClick());
        back(from, login);
    }
}
