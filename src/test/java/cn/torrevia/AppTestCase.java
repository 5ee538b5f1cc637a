package cn.torrevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.StringJoiner;
import java.util.concurrent.Callable;

import backend.BackendServer;
import cn.torrevia.activity.LoginActivity;
import cn.torrevia.activity.MainActivity;
import cn.torrevia.utils.SharedPreUtil;

/**
 * Starts the back end's stand-in for each test and waits for the app's requests on the main looper;
 * the user's steps the tests share: start screens, read and tap lists, type, search, log in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected BackendServer server;

    @Before
    public void startServer() {
        server = BackendServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (loopj answers there), for at most 10 s. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }

    /** As waitUntil, the clock moving 100 ms a turn: Volley hands its pictures over 100 ms late on the main looper. */
    protected static void waitForPictures(Callable<Boolean> condition) throws Exception {
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    /** Does what sends a request, then waits until the app has handled the answer (its wait dialog closed). */
    protected static <T> T request(Callable<T> action) throws Exception {
        final Dialog before = ShadowDialog.getLatestDialog();
        T result = action.call();
        waitUntil(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
        return result;
    }

    /** One call to the back end as another client makes it (a form POST); the answer's text. */
    protected static String backEnd(String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://app1.example:8082/EntInterface/servletLogin").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        return new Scanner(c.getInputStream(), "GBK").useDelimiter("\\A").next();
    }

    // ---- screens

    /** The intent of the screen the activity started next, which must be of this type. */
    protected static Intent started(Activity from, Class<?> type) {
        Intent it = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), it.getComponent().getClassName());
        return it;
    }

    /** Starts the screen the activity asked for next, with the app's intent. */
    protected static <T extends Activity> T open(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    /** Starts the screen that the activity asked for; the activity pauses. */
    protected static <T extends Activity> ActivityController<T> open(ActivityController<? extends Activity> from, Class<T> screen) {
        Intent it = started(from.get(), screen);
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

    /** Starts the screen with this extra in its intent. */
    protected static <T extends Activity> ActivityController<T> start(Class<T> type, String key, String value) {
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra(key, value)).setup();
    }

    /** Taps `view`, runs `user` on the screen started for a result, hands back and answers its result. */
    protected static Intent forResult(Activity from, int view, Class<? extends Activity> type, Step user) throws Exception {
        tap(from, view);
        ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), asked.intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(type, asked.intent).setup().get();
        user.run(screen);
        waitUntil(screen::isFinishing);
        shadowOf(from).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return shadowOf(screen).getResultIntent();
    }

    protected interface Step {
        void run(Activity screen) throws Exception;
    }

    // ---- the app

    /** As CitySelectActivity stores it. */
    protected static void city(String cid, String cname) {
        RuntimeEnvironment.getApplication().getSharedPreferences(SharedPreUtil.CITYINFO, 0).edit()
                .putString("cid", cid).putString("cname", cname).commit();
    }

    /** Starts MainActivity as the launcher does, this city already chosen (so the city screen does not open). */
    protected static ActivityController<MainActivity> startMain(String cid, String cname) {
        city(cid, cname);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Starts the app (Nanjing already chosen) and lets the tech tab load. */
    protected static ActivityController<MainActivity> startApp() throws Exception {
        ActivityController<MainActivity> main = startMain("320100", "南京");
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

    protected static MainActivity mineTab(MainActivity main) {
        tap(main, R.id.layout_fifth);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    // ---- lists

    /** A screen's (an Activity's) or a view's list R.id.mListView. */
    protected static ListView list(Object where) {
        return (ListView) root(where).findViewById(R.id.mListView);
    }

    /** Without header and footer views. */
    protected static int rows(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Row i of the list's data (headers not counted), as its adapter makes it. */
    protected static View row(ListView list, int i) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(i, null, list);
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

    /** The list's foot ("点击加载更多" / "没有更多了" / "正在加载..."). */
    protected static TextView foot(ListView list) {
        return (TextView) ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0);
    }

    protected static void loadMore(ListView list) throws Exception {
        request(() -> foot(list).performClick());
    }

    /** Pulls the list down from its top and lets go, on the list's own touch handling (a pull to refresh). */
    protected static boolean pull(ListView list) {
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 50, 800, 0));
        return list.onTouchEvent(MotionEvent.obtain(0, 99, MotionEvent.ACTION_UP, 50, 800, 0));
    }

    // ---- views

    private static View root(Object where) {
        return where instanceof Activity ? ((Activity) where).getWindow().getDecorView() : (View) where;
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The texts of these views in a screen (an Activity) or in a row (a View), joined with "|". */
    protected static String text(Object where, int... ids) {
        StringJoiner texts = new StringJoiner("|");
        for (int id : ids) {
            texts.add(((TextView) root(where).findViewById(id)).getText());
        }
        return texts.toString();
    }

    /** The drawable resource the view's background was made from. */
    protected static int drawn(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    protected static boolean tap(Activity a, int id) {
        return a.findViewById(id).performClick();
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** On a search screen: types the keyword in its field and presses Enter. */
    protected static void enter(Activity search, String keyword) {
        EditText field = (EditText) search.findViewById(R.id.maintenancesearchEt);
        field.requestFocus();
        shadowOf(search).setCurrentFocus(field); // else Robolectric's getCurrentFocus() is null
        field.setText(keyword);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** Taps the search field; on the search screen enters the keyword; back with the result. */
    protected static void search(ActivityController<? extends Activity> from, View field, Class<? extends Activity> screen,
            String keyword) throws Exception {
        field.performClick();
        Activity search = open(from, screen).get();
        enter(search, keyword);
        request(() -> back(from, search));
    }

    protected static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    // ---- messages

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until the latest toast says the text. */
    protected static void toast(String text) throws Exception {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void tapShows(View view, String toast) {
        view.performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    protected static void yes() {
        tapDialogButton(AlertDialog.BUTTON_POSITIVE);
    }

    protected static void no() {
        tapDialogButton(AlertDialog.BUTTON_NEGATIVE);
    }

    /** Taps the button of the latest alert dialog and lets its answer run. */
    protected static void tapDialogButton(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- the user

    /** A value of the stored user (SharedPreUtil.USERINFO). */
    protected static String stored(String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(SharedPreUtil.USERINFO, 0).getString(key, "");
    }

    /** On the login screen: types phone and password and taps the login button. */
    protected static boolean submitLogin(Activity login, String phone, String password) {
        type(login, R.id.login_username_ev, phone);
        type(login, R.id.login_password_ev, password);
        return tap(login, R.id.login_submit_bt);
    }

    /** Logs in through LoginActivity (started with this intent) as a user does; it closes when the server accepts. */
    protected static LoginActivity logIn(Intent intent, String phone, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        int toasts = ShadowToast.shownToastCount();
        submitLogin(login, phone, password);
        waitUntil(() -> login.isFinishing() || ShadowToast.shownToastCount() > toasts);
        return login;
    }

    protected static LoginActivity logIn(String phone, String password) throws Exception {
        return logIn(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class), phone, password);
    }

    /** Logs in on the login screen the activity asked for; back there. */
    protected static void logIn(ActivityController<? extends Activity> from, String phone, String password) throws Exception {
        LoginActivity login = open(from, LoginActivity.class).get();
        request(() -> submitLogin(login, phone, password));
        back(from, login);
    }

    /** Taps collect while logged out and logs in. */
    protected static void logInToCollect(Activity from, String phone, String password) throws Exception {
        forResult(from, R.id.shoucang_tv, LoginActivity.class, login -> submitLogin(login, phone, password));
    }

    // ---- the codes of registering and of a forgotten password

    /** Taps the code button; the dialog shows the picture sendCodeImg drew. */
    protected static Dialog openCodeDialog(View codeButton) throws Exception {
        codeButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView picture = (ImageView) dialog.findViewById(R.id.dialog_img);
        waitUntil(() -> picture.getDrawable() != null);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    protected static void sendPictureCode(Dialog dialog, String code) {
        ((TextView) dialog.findViewById(R.id.dialog_vcode)).setText(code);
        dialog.findViewById(R.id.dialog_queding).performClick();
    }

    /** The button shows 60 at the timer's first tick; its next 60 ticks are sent at once, then it is back. */
    protected static void runCountdown(Handler handler, Button button) throws Exception {
        waitUntil(() -> "60".equals(button.getText().toString()));
        assertFalse(button.isEnabled());
        for (int i = 0; i < 60; i++) {
            handler.sendEmptyMessage(1);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(button.isEnabled());
        assertEquals("获取验证码", button.getText().toString());
    }
}
