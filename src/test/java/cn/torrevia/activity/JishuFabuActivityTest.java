package cn.torrevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import cn.torrevia.ListScreenCase;
import cn.torrevia.R;
import cn.torrevia.common.Common;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JishuFabuActivityTest extends ListScreenCase {

    @Test
    public void postsWithGalleryPhotosAfterLoggingIn() throws Exception {
        ActivityController<MainActivity> main = startApp();
        View tab = forum(main);
        JishuFabuActivity fabu = openPosting(main);
        fabu.findViewById(R.id.jishufabu02_bt).performClick();
        ((EditText) fabu.findViewById(R.id.biaoti_et)).setText("检测线年检经验");
        ((EditText) fabu.findViewById(R.id.neirong_et)).setText("先查灯光再查尾气。");
        addFromGallery(fabu, 960, 1280);
        addFromGallery(fabu, 200, 100);
        request(() -> fabu.findViewById(R.id.fabu_tv).performClick());
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        back(main, fabu);

        assertEquals("2", server.lastRequest("uploadPhoto").get("type"));
        JsonObject post = server.posts().get(0);
        assertEquals("2|检测线年检经验|先查灯光再查尾气。|13800000000", post.get("aid").getAsString() + "|"
                + post.get("title").getAsString() + "|" + post.get("content").getAsString() + "|" + post.get("owner").getAsString());
        String[] urls = post.get("path").getAsString().split(",");
        assertEquals(2, urls.length);
        byte[] jpeg = server.photo(urls[0]);
        Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(480, sent.getWidth());   // compressed: sampled down to fit 480 x 800
        assertEquals((byte) 0xD8, jpeg[1]);

        pull(list(tab));
        assertEquals("检测线年检经验", text(row(list(tab), 0), R.id.item_name_Tv));
        main.get().findViewById(R.id.layout_fifth).performClick();
        main.get().findViewById(R.id.wode_daohang04_rl).performClick();
        WodeJishuActivity mine = request(() -> open(main, WodeJishuActivity.class)).get();
        assertEquals("检测线年检经验", text(row(list(mine.getWindow().getDecorView()), 0), R.id.item_name_Tv));
    }

    @Test
    public void missingFieldsCameraFivePhotosAndLongPress() throws Exception {
        JishuFabuActivity fabu = openPosting(startApp());
        fabu.findViewById(R.id.fabu_tv).performClick();
        assertEquals("请选择类别", ShadowToast.getTextOfLatestToast());
        fabu.findViewById(R.id.jishufabu04_bt).performClick();
        fabu.findViewById(R.id.fabu_tv).performClick();
        assertEquals("请填写标题", ShadowToast.getTextOfLatestToast());
        ((EditText) fabu.findViewById(R.id.biaoti_et)).setText("标题");
        fabu.findViewById(R.id.fabu_tv).performClick();
        assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());
        ((EditText) fabu.findViewById(R.id.neirong_et)).setText("内容");

        // the camera: no card; then a card and a camera app, but SDK 35's MediaStore refuses the
        // _data path that the app's SDK 24+ branch inserts, so no camera is asked (a device's limit)
        tapAddAnd(fabu, R.id.item_popupwindows_camera);
        assertEquals("没有可用的存储卡", ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        shadowOf(fabu.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        tapAddAnd(fabu, R.id.item_popupwindows_camera);
        assertEquals("调用系统相机错误", ShadowToast.getTextOfLatestToast());
        ContentValues inserted = shadowOf(fabu.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertTrue(inserted.getAsString(MediaStore.Images.Media.DATA).startsWith(Common.CHE_PATH_IMAGE));
        assertNull(shadowOf(fabu).getNextStartedActivity());

        for (int i = 0; i < 5; i++) {
            addFromGallery(fabu, 40, 30);
        }
        GridView grid = (GridView) fabu.findViewById(R.id.noScrollgridview);
        assertEquals(View.GONE, grid.getAdapter().getView(5, null, grid).findViewById(R.id.item_grida_image).getVisibility());
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, grid.getAdapter().getCount());
        request(() -> fabu.findViewById(R.id.fabu_tv).performClick());
        // photo 2 of the five is gone: the paths sent are those of uploads 1, 3, 4 and 5
        assertEquals("1,3,4,5", server.posts().get(0).get("path").getAsString().replaceAll("[^,]*/(\\d)\\.jpg", "$1"));
    }

    /** Taps 发布 on the forum, logs in as 老王 when asked, taps 发布 again. */
    private static JishuFabuActivity openPosting(ActivityController<MainActivity> main) throws Exception {
        forum(main).findViewById(R.id.fabu_tv).performClick();
        logIn(main, "13800000000", "123456");
        forum(main).findViewById(R.id.fabu_tv).performClick();
        return open(main, JishuFabuActivity.class).get();
    }

    private static void tapAddAnd(Activity fabu, int button) {
        GridView grid = (GridView) fabu.findViewById(R.id.noScrollgridview);
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
    }

    /** Picks a w x h photo (a JPEG file on the card, known to the gallery's provider) and lets it upload. */
    private static void addFromGallery(final Activity fabu, int w, int h) throws Exception {
        final File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
                c.addRow(new Object[] {file.getPath()});
                return c;
            }

            public boolean onCreate() { return true; }
            public String getType(Uri uri) { return "image/jpeg"; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String s, String[] a) { return 0; }
            public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        });
        tapAddAnd(fabu, R.id.item_popupwindows_Photo);
        final Intent pick = shadowOf(fabu).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        request(() -> {
            shadowOf(fabu).receiveResult(pick, Activity.RESULT_OK,
                    new Intent().setData(Uri.parse("content://media/external/images/media/7")));
            return null;
        });
    }
}
