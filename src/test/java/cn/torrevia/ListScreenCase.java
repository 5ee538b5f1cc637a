package cn.torrevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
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
import org.robolectric.shadows.ShadowToast;

import java.util.StringJoiner;
import java.util.concurrent.Callable;

import cn.torrevia.activity.LoginActivity;
import cn.torrevia.activity.MainActivity;
import cn.torrevia.utils.SharedPreUtil;

/** A user's steps on the list screens: start the app, read rows and footer, pull, load more, search, log in. */
public abstract class ListScreenCase extends AppTestCase {

    /** Starts the app as its launcher does (Nanjing already chosen) and lets the tech tab load. */
    protected static ActivityController<MainActivity> startApp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreUtil.putValue(app, SharedPreUtil.CITYINFO, "cname", "南京");
        SharedPreUtil.putValue(app, SharedPreUtil.CITYINFO, "cid", "320100");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        tap(main.get(), R.id.layout_second);
        final ListView list = list(forum(main));
        waitUntil(() -> rows(list) > 0 && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        return main;
    }

    /** The tech tab, FragmentJishu (the pager's second page). */
    protected static View forum(ActivityController<MainActivity> main) {
        return main.get().getSupportFragmentManager().getFragments().get(1).getView();
    }

    /** Does what sends a request, then waits until the app has handled the answer (its wait dialog closed). */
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

    protected static View row(ListView list, int i) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(i, null, list);
    }

    /** The texts of these views in a screen (an Activity) or in a row (a View), joined with "|". */
    protected static String text(Object where, int... ids) {
        View v = where instanceof Activity ? ((Activity) where).getWindow().getDecorView() : (View) where;
        StringJoiner texts = new StringJoiner("|");
        for (int id : ids) {
            texts.add(((TextView) v.findViewById(id)).getText());
        }
        return texts.toString();
    }

    protected static boolean tap(Activity a, int id) {
        return a.findViewById(id).performClick();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The list's foot ("load more" / "no more"). */
    protected static TextView foot(ListView list) {
        return (TextView) ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0);
    }

    protected static void loadMore(ListView list) throws Exception {
        request(() -> foot(list).performClick());
    }

    /** Drags the list down from its top and lets go. */
    protected static void pull(ListView list) throws Exception {
        request(() -> {
            long t = SystemClock.uptimeMillis();
            int[] ys = {20, 60, 100, 400, 400};
            for (int i = 0; i < ys.length; i++) {
                int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, 100, ys[i], 0));
            }
            return null;
        });
    }

    /** Taps the search field; on the search screen types the keyword, presses Enter; back with the result. */
    protected static void search(ActivityController<? extends Activity> from, View field, Class<? extends Activity> screen,
            String keyword) throws Exception {
        field.performClick();
        Activity search = open(from, screen).get();
        EditText input = (EditText) search.findViewById(R.id.maintenancesearchEt);
        input.setText(keyword);
        shadowOf(search).setCurrentFocus(input);   // Robolectric keeps its own record of the focus
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        request(() -> back(from, search));
    }

    /** Starts the screen that the activity asked for; the activity pauses. */
    protected static <T extends Activity> ActivityController<T> open(ActivityController<? extends Activity> from, Class<T> screen) {
        Intent it = shadowOf(from.get()).getNextStartedActivity();
        assertEquals(screen.getName(), it.getComponent().getClassName());
        from.pause();
        return Robolectric.buildActivity(screen, it).setup();
    }

    /** The screen has closed: its result goes back to the activity, which resumes. */
    protected static Object back(ActivityController<? extends Activity> to, Activity closed) {
        assertTrue(closed.isFinishing());
        if (shadowOf(closed).getResultIntent() != null) {
            shadowOf(to.get()).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
        }
        return to.resume();
    }

    protected static void logIn(ActivityController<? extends Activity> from, String phone, String password) throws Exception {
        LoginActivity login = open(from, LoginActivity.class).get();
        type(login, R.id.login_username_ev, phone);
        type(login, R.id.login_password_ev, password);
        request(() -> tap(login, R.id.login_submit_bt));
        back(from, login);
    }
}
