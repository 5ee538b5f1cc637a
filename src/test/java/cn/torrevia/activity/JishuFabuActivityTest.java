/*
 * Exercises the forum's posting form against the test server, with native graphics so real JPEGs
 * are encoded and decoded. The first test logs in and posts with two gallery photos. It then finds
 * the post both in the forum list and under the mine tab's own posts. The second test walks the
 * form's checks, the camera branch, non-JSON answers, the five-photo limit and removal by long
 * press. The helpers chain together: openPosting reaches the form, addFromGallery writes a photo
 * into the MediaStore and returns it as the pick result, and tapAddAnd opens the sheet through the
 * grid's last cell.
 */
package cn.torrevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.OutputStream;

import cn.torrevia.AppTestCase;
import cn.torrevia.R;
import cn.torrevia.common.Common;

/**
 * Native mode makes Bitmap.compress and BitmapFactory do real work, which the width check on the
 * uploaded JPEG relies on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JishuFabuActivityTest extends AppTestCase {

    @Test
    public void postsWithGalleryPhotosAfterLoggingIn() throws Exception {
        ActivityController<MainActivity> main = startApp();
        View tab = forum(main);
        JishuFabuActivity fabu = openPosting(main);
        // The category chosen here is what the post carries as aid, asserted below as 2.
        tap(fabu, R.id.jishufabu02_bt);
        type(fabu, R.id.biaoti_et, "年检");
        type(fabu, R.id.neirong_et, "先查灯光");
        // The first photo is larger than 480 x 800 and the second already fits, so the width
        // checked later can only come from a scaled image.
        addFromGallery(fabu, 960, 1280);
        addFromGallery(fabu, 200, 100);
        request(() -> tap(fabu, R.id.fabu_tv));
        assertEquals("发布成功", toast());
        back(main, fabu);

        // The post's four fields are joined into one string, so a single failure shows all of them
        // at once.
        assertEquals("2", server.lastRequest("uploadPhoto").get("type"));
        JsonObject post = server.posts().get(0);
        assertEquals("2 年检 先查灯光 13800000000", post.get("aid").getAsString() + " "
                + post.get("title").getAsString() + " " + post.get("content").getAsString() + " " + post.get("owner").getAsString());
        // path holds the uploaded photos' addresses joined by commas, one per photo, so two photos
        // give two parts.
        String[] urls = post.get("path").getAsString().split(",");
        assertEquals(2, urls.length);
        byte[] jpeg = server.photo(urls[0]);
        assertEquals(480, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());  // compressed to fit 480 x 800

        // Pulling the list refreshes it from the server, which puts the new post at row 0.
        request(() -> pull(list(tab)));
        assertEquals("年检", text(row(list(tab), 0), R.id.item_name_Tv));
        // The same post must also be listed under the mine tab's own posts for the logged-in user.
        tap(main.get(), R.id.layout_fifth);
        tap(main.get(), R.id.wode_daohang04_rl);
        WodeJishuActivity mine = request(() -> open(main, WodeJishuActivity.class)).get();
        assertEquals("年检", text(row(list(mine), 0), R.id.item_name_Tv));
    }

    @Test
    public void missingFieldsCameraFivePhotosAndLongPress() throws Exception {
        JishuFabuActivity fabu = openPosting(startApp());
        // The checks run in order (category, title, content), and each tap reports only the first
        // missing field.
        tap(fabu, R.id.fabu_tv);
        assertEquals("请选择类别", toast());
        tap(fabu, R.id.jishufabu04_bt);
        tap(fabu, R.id.fabu_tv);
        assertEquals("请填写标题", toast());
        type(fabu, R.id.biaoti_et, "标题");
        tap(fabu, R.id.fabu_tv);
        assertEquals("请填写内容", toast());
        type(fabu, R.id.neirong_et, "内容");

        // the camera: with a card and a camera app, SDK 35's MediaStore refuses the _data path that
        // the app's SDK 24+ branch inserts, so no camera is asked (a limit of the device's system)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registering an activity for ACTION_IMAGE_CAPTURE lets the package manager find a camera,
        // so the error seen next comes after the MediaStore insert, not from a missing app.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = camera.activityInfo.name = "camera";
        shadowOf(fabu.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        tapAddAnd(fabu, R.id.item_popupwindows_camera);
        assertEquals("调用系统相机错误", toast());
        // The row the app tried to insert still records its target file path, which must lie under
        // Common.CHE_PATH_IMAGE.
        ContentValues inserted = shadowOf(fabu.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertTrue(inserted.getAsString(MediaStore.Images.Media.DATA).startsWith(Common.CHE_PATH_IMAGE));
        assertNull(shadowOf(fabu).getNextStartedActivity());

        // With a non-JSON answer this upload fails with the busy toast. answerAll(null) comes
        // before the next five uploads, which are expected to succeed.
        server.answerAll("服务器维护中");   // not JSON
        addFromGallery(fabu, 40, 30);
        assertEquals("服务器正忙，请重试", toast());
        server.answerAll(null);
        // Five photos fill the grid. The adapter still has a sixth cell, the add cell, but its
        // image is GONE, so no further photo can be picked.
        for (int i = 0; i < 5; i++) {
            addFromGallery(fabu, 40, 30);
        }
        GridView grid = (GridView) fabu.findViewById(R.id.noScrollgridview);
        View hidden = grid.getAdapter().getView(5, null, grid);
        assertEquals(View.GONE, hidden.findViewById(R.id.item_grida_image).getVisibility());
        // Long-pressing position 1 and confirming removes the second photo. The count drops from 6
        // to 5 and the add cell, now at position 4, shows again.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 0);
        yes();
        assertEquals(5, grid.getAdapter().getCount());
        // Passing the hidden cell as the convert view checks that a recycled cell gets its image
        // set back to VISIBLE.
        assertEquals(View.VISIBLE, grid.getAdapter().getView(4, hidden, grid).findViewById(R.id.item_grida_image).getVisibility());
        // A failed post leaves the form and its four photos in place, so the next tap sends the
        // same paths.
        server.answerAll("服务器维护中");
        request(() -> tap(fabu, R.id.fabu_tv));
        assertEquals("服务器正忙，请重试", toast());
        server.answerAll(null);
        request(() -> tap(fabu, R.id.fabu_tv));
        // photo 2 of the five is gone: the paths sent are those of uploads 1, 3, 4 and 5
        assertEquals("1,3,4,5", server.posts().get(0).get("path").getAsString().replaceAll("[^,]*/(\\d)\\.jpg", "$1"));
    }

    /** Taps 发布 on the forum, logs in as 老王 when asked, taps 发布 again. */
    private static JishuFabuActivity openPosting(ActivityController<MainActivity> main) throws Exception {
        // The same button view is clicked twice: the first click leads to the login, and the
        // second, made while logged in, starts the form.
        View fabu = forum(main).findViewById(R.id.fabu_tv);
        fabu.performClick();
        logIn(main, "13800000000", "123456");
        fabu.performClick();
        return open(main, JishuFabuActivity.class).get();
    }

    /** Taps the grid's add cell, then a button of the sheet that pops up. */
    private static void tapAddAnd(Activity fabu, int button) {
        GridView grid = (GridView) fabu.findViewById(R.id.noScrollgridview);
        // The add cell sits at the adapter's last position, so getCount() - 1 targets it whatever
        // the number of photos.
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        popup().getContentView().findViewById(button).performClick();
    }

    /** A w x h photo put in the device's MediaStore, then picked in the gallery and let upload. */
    private static void addFromGallery(Activity fabu, int w, int h) throws Exception {
        ContentValues values = new ContentValues();
        // nanoTime gives each inserted row a distinct display name, so several photos in one test
        // do not collide.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, System.nanoTime() + ".jpg");
        Uri photo = fabu.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = fabu.getContentResolver().openOutputStream(photo)) {
            // A blank w x h bitmap is encoded as JPEG at quality 90 straight into the new row, so
            // the app reads real image bytes of that size.
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        tapAddAnd(fabu, R.id.item_popupwindows_Photo);
        // The pick is started for a result, so the answer is delivered with receiveResult carrying
        // the new row's URI. Wrapping it in request covers the upload the answer triggers.
        Intent pick = shadowOf(fabu).getNextStartedActivityForResult().intent;   // ACTION_GET_CONTENT
        request(() -> {
            shadowOf(fabu).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
            return null;
        });
    }
}
