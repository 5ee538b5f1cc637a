/*
 * Drives the nickname and head-picture screen against the test back end. A logged-in user picks a
 * picture from the gallery or the camera screen, and the test waits until the stored head URL
 * points at an upload. It then checks the image that was sent, the server's user record, and the
 * pictures shown on this screen, in the settings and on the mine tab. The helpers open the popup,
 * write a one-colour JPEG and read back the colour an image view shows, so checks compare colours
 * rather than bytes. The failing paths are a blank nickname, no storage card, an unknown gallery
 * entry and a server answer that is not JSON.
 */
package cn.torrevia.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import cn.torrevia.AppTestCase;
import cn.torrevia.R;
import cn.torrevia.camera.activity.MyCameraActivity;

/** Nickname and head picture (gallery or camera, compressed, uploadPhoto type 1) from the settings. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChangeHeadPicActivityTest extends AppTestCase {
    @Test
    public void galleryPictureAndNicknameShowInSettingsAndMineTab() throws Exception {
        logIn("13800000000", "123456");
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity setting = settings.get();
        assertEquals("老王", text(setting, R.id.asfm_banben_tv));
        tap(setting, R.id.shezhi_yonghuming_rl);
        // open expects the settings screen to have just asked for this screen after the tap, and
        // builds it from that intent.
        ChangeHeadPicActivity head = open(setting, ChangeHeadPicActivity.class);
        assertEquals("老王", text(head, R.id.ach_nickname_et));

        ShadowActivity.IntentForResult gallery = choose(head, R.id.item_popupwindows_Photo);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.jpg");
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The picture is inserted into the media store so that the URI returned as the gallery's
        // result resolves to real image bytes.
        Uri picked = head.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        picture(head.getContentResolver().openOutputStream(picked), Color.RED);
        shadowOf(head).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The upload runs off the main thread; the stored URL gaining the upload path marks it as
        // finished.
        waitUntil(() -> stored("headurl").contains("/upload/head/"));
        assertEquals("1", server.lastRequest("uploadPhoto").get("type"));
        byte[] sent = server.photo(stored("headurl"));
        // A photo written 1200 pixels wide arriving 600 wide shows it was halved before the
        // upload.
        assertEquals(600, BitmapFactory.decodeByteArray(sent, 0, sent.length).getWidth());
        // Moves the main looper's clock on by a second so that delayed work runs before the shown
        // colour is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Color.RED, shown(head.findViewById(R.id.fm_user_icon)));

        type(head, R.id.ach_nickname_et, "王师傅");
        tap(head, R.id.aa_submit_bt);
        waitUntil(head::isFinishing);
        assertEquals("王师傅", server.user("13800000000").get("name").getAsString());
        assertEquals(stored("headurl"), server.user("13800000000").get("favicon").getAsString());
        // Pausing and resuming makes the settings screen show the changed name and picture, as
        // when the user comes back to it.
        settings.pause().resume();
        assertEquals("王师傅", text(setting, R.id.asfm_banben_tv));
        waitForPictures(() -> shown(setting.findViewById(R.id.wode_touxiang_civ)) == Color.RED);
        MainActivity main = mineTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals("王师傅", text(main, R.id.yonghuming_tv));
    }

    @Test
    public void cameraPhotoIsUploaded() throws Exception {
        logIn("13700000000", "111111");
        // The camera choice needs mounted storage; the third test leaves storage unmounted to get
        // the no-card toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ChangeHeadPicActivity head = Robolectric.buildActivity(ChangeHeadPicActivity.class).setup().get();
        ShadowActivity.IntentForResult camera = choose(head, R.id.item_popupwindows_camera);
        assertEquals(MyCameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        File file = new File(head.getCacheDir(), "photo.jpg");
        picture(new FileOutputStream(file), Color.BLUE);
        // The first result fails on the non-JSON answer and shows the busy toast; answerAll(null)
        // restores normal answers, so the same photo sent again succeeds.
        server.answerAll("服务器维护中");   // an answer that is not JSON
        shadowOf(head).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("url", file.getPath()));
        toast("服务器正忙，请稍后重试");
        server.answerAll(null);
        shadowOf(head).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("url", file.getPath()));
        waitUntil(() -> stored("headurl").contains("/upload/head/"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Color.BLUE, shown(head.findViewById(R.id.fm_user_icon)));
    }

    @Test
    public void emptyNicknameNoCardAndUnknownPicture() throws Exception {
        logIn("13700000000", "111111");
        ChangeHeadPicActivity head = Robolectric.buildActivity(ChangeHeadPicActivity.class).setup().get();
        // A nickname of only spaces counts as empty, and no update request reaches the server.
        type(head, R.id.ach_nickname_et, "  ");
        tapShows(head.findViewById(R.id.aa_submit_bt), "用户名不能为空");
        assertNull(server.lastRequest("updateNameFavicon"));

        tap(head, R.id.fm_user_icon);
        tapShows(popup().getContentView().findViewById(R.id.item_popupwindows_camera), "没有可用的存储卡");
        assertNull(shadowOf(head).getNextStartedActivityForResult());

        ShadowActivity.IntentForResult gallery = choose(head, R.id.item_popupwindows_Photo);
        // No row was inserted for this media URI, so the screen can't find the file: it shows a
        // toast and sends no upload.
        shadowOf(head).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/99")));
        assertEquals("未在存储卡中找到这个文件", toast());
        assertNull(server.lastRequest("uploadPhoto"));

        server.answerAll("服务器维护中");   // an answer that is not JSON
        type(head, R.id.ach_nickname_et, "王师傅");
        tap(head, R.id.aa_submit_bt);
        toast("服务器正忙，请稍后重试");
        // When saving fails, the screen stays open.
        assertFalse(head.isFinishing());
    }

    /** Taps the head picture, then a button of the popup; returns what that started for a result. */
    private static ShadowActivity.IntentForResult choose(Activity head, int button) {
        tap(head, R.id.fm_user_icon);
        PopupWindow popup = popup();
        assertTrue(popup.isShowing());
        // The button's handler starts the gallery or the camera for a result; the method returns
        // null if nothing was started.
        popup.getContentView().findViewById(button).performClick();
        return shadowOf(head).getNextStartedActivityForResult();
    }

    /** Writes a 1200x1800 photo of one colour as a JPEG (CompressImageUtil halves it). */
    private static void picture(OutputStream out, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(1200, 1800, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
    }

    /** The colour in the middle of the picture an image view shows, or 0. */
    private static int shown(View view) {
        Drawable drawable = ((ImageView) view).getDrawable();
        Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        if (bitmap == null) {
            return 0;
        }
        // Integer division does the rounding: a channel of 250 gives 250 / 128 = 1, times 255 =
        // 255, and a channel of 6 gives 0; with the alpha that Color.rgb adds, the result can
        // equal Color.RED or Color.BLUE exactly.
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // JPEG colours come back a little off: round each channel to 0 or 255
        return Color.rgb(Color.red(pixel) / 128 * 255, Color.green(pixel) / 128 * 255, Color.blue(pixel) / 128 * 255);
    }
}
