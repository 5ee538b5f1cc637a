/*
 * Lets the user choose a new profile picture from a custom camera screen or the system gallery,
 * and change their nickname. Tapping the avatar opens a bottom popup, and the chosen image path
 * comes back in onActivityResult. A worker thread compresses the image into bytes, and mHandler
 * hands them to uploadImage on the main thread, which posts them Base64-encoded. A successful
 * upload stores the returned address in mHeadPhoto and in preferences, and submit later sends that
 * address with the nickname in a second request, so submitting before any upload sends an empty
 * image address. Both requests decode the reply as GBK JSON into CommonBean, and code 0 means
 * success.
 */
package cn.torrevia.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.torrevia.R;
import cn.torrevia.bean.CommonBean;
import cn.torrevia.camera.activity.MyCameraActivity;
import cn.torrevia.common.ActivityManager;
import cn.torrevia.common.Common;
import cn.torrevia.common.MyApplication;
import cn.torrevia.exmpleui.BaseActivity;
import cn.torrevia.library.StatusBarUtil;
import cn.torrevia.utils.Base64;
import cn.torrevia.utils.BitmapCache;
import cn.torrevia.utils.CompressImageUtil;
import cn.torrevia.utils.DialogUtil;
import cn.torrevia.utils.ImageUtil;
import cn.torrevia.utils.MyHttpUtil;
import cn.torrevia.utils.SharedPreUtil;
import cn.torrevia.view.CircleNetImageView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * 更换个人头像
 */
public class ChangeHeadPicActivity extends BaseActivity implements OnClickListener {
    /**
     * Root view inflated in onCreate and kept so the popup can be anchored to it in onClick.
     */
    private View parentView;
    private ImageButton back;
    private RelativeLayout achHeadRl;
    private CircleNetImageView fmUserIcon;
    private ImageView achLine01Iv;
    private EditText achNicknameEt;
    private Button aaSubmitBt;
    /**
     * Built once in initView and reused for every avatar tap.
     */
    private PopupWindow pop = null;
    /**
     * Inner panel of the popup; it is animated in when the popup opens, and every dismiss path
     * clears that animation.
     */
    private LinearLayout ll_popup;
    // 请求识别码
    private static final int MYCAMERA_WITH_DATA = 3023;//使用自定义相机
    private static final int PHOTO_PICKED_WITH_DATA = 3021;// 使用系统相册
    /**
     * Written on the main thread in onActivityResult and read by the compression thread started
     * right after.
     */
    private String mFilePath;
    /**
     * Stays empty until an upload succeeds; submit sends it as imgurl.
     */
    private String mHeadPhoto = "";

    /**
     * Must run after setContentView. Only back, the avatar and the submit button get this activity
     * as click listener.
     */
    private void assignViews() {
        back = (ImageButton) findViewById(R.id.back);
        achHeadRl = (RelativeLayout) findViewById(R.id.ach_head_rl);
        fmUserIcon = (CircleNetImageView) findViewById(R.id.fm_user_icon);
        achLine01Iv = (ImageView) findViewById(R.id.ach_line01_iv);
        achNicknameEt = (EditText) findViewById(R.id.ach_nickname_et);
        aaSubmitBt = (Button) findViewById(R.id.aa_submit_bt);
        back.setOnClickListener(ChangeHeadPicActivity.this);
        fmUserIcon.setOnClickListener(ChangeHeadPicActivity.this);
        aaSubmitBt.setOnClickListener(ChangeHeadPicActivity.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated by hand instead of by layout id so the root view is kept for showAtLocation.
        parentView = getLayoutInflater().inflate(R.layout.activity_change_head_pic, null);
        setContentView(parentView);
        // Paired with the removeActivity calls on back and after a successful save.
        ActivityManager.getInstance().addActivity(this);
        assignViews();
        // Must run before any click, because onClick uses pop and ll_popup, which are created
        // here.
        initView();
        // Only a stored headurl containing "http" is loaded; an empty or other value leaves the
        // layout's default image.
        if (!TextUtils.isEmpty(SharedPreUtil.getValue(this,SharedPreUtil.USERINFO,"headurl")) && SharedPreUtil.getValue(this,SharedPreUtil.USERINFO,"headurl").contains("http")){
            fmUserIcon.setImageUrl(SharedPreUtil.getValue(this,SharedPreUtil.USERINFO,"headurl"), BitmapCache.getImageloader(this));
        }
        // Prefilled from preferences; submit also reads this stored name again as oldname.
        achNicknameEt.setText(SharedPreUtil.getValue(this, SharedPreUtil.USERINFO, "name"));
    }

    public void initView() {
        // 添加照片弹窗
        pop = new PopupWindow(ChangeHeadPicActivity.this);
        View view = getLayoutInflater().inflate(R.layout.item_popupwindows, null);
        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        pop.setWidth(LayoutParams.MATCH_PARENT);
        pop.setHeight(LayoutParams.WRAP_CONTENT);
        // A background drawable is what lets the popup be dismissed by outside touches on older
        // Android versions, together with setOutsideTouchable.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);
        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        Button bt1 = (Button) view
                .findViewById(R.id.item_popupwindows_camera);
        Button bt2 = (Button) view
                .findViewById(R.id.item_popupwindows_Photo);
        Button bt3 = (Button) view
                .findViewById(R.id.item_popupwindows_cancel);
        // Tapping the popup's own backdrop closes it without choosing anything.
        parent.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        // Camera choice: goes through the storage check in doPickPhotoAction before the custom
        // camera opens.
        bt1.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                doPickPhotoAction();
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt2.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                try {
                    // Gallery choice: any app answering ACTION_GET_CONTENT for images can reply,
                    // and its result returns under PHOTO_PICKED_WITH_DATA.
                    Intent i = new Intent(
                            Intent.ACTION_GET_CONTENT, null);
                    i.setType("image/*");
                    startActivityForResult(i, PHOTO_PICKED_WITH_DATA);

                } catch (ActivityNotFoundException e) {
                    DialogUtil.showToast(ChangeHeadPicActivity.this, "没有找到照片");
                }
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt3.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Dispatches clicks for the three views registered in assignViews.
        switch (view.getId()) {
            case R.id.back:
                ActivityManager.getInstance().removeActivity(this);
                break;
            case R.id.fm_user_icon:
                // The slide-in animation is started before the popup is shown so the panel
                // animates as it appears.
                ll_popup.startAnimation(AnimationUtils.loadAnimation(
                        ChangeHeadPicActivity.this,
                        R.anim.activity_translate_in));
                pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.aa_submit_bt:
                submit();
                break;
            default:
                break;
        }
    }

    /**
     * Validates the trimmed nickname, then posts it with mHeadPhoto. For example, "  " trims to
     * empty, so only a toast is shown and no request is sent.
     */
    private void submit() {
        final String nicheng = achNicknameEt.getText().toString().trim();
        if (TextUtils.isEmpty(nicheng)) {
            DialogUtil.showToast(this, "用户名不能为空");
        } else {
            RequestParams params = new RequestParams();
            params.put("fn", "updateNameFavicon");
            params.put("token", MyApplication.getInstance(this).getToken());
            params.put("imgurl", mHeadPhoto);
            // The name still stored in preferences, which is the value before this edit.
            params.put("oldname", SharedPreUtil.getValue(this, SharedPreUtil.USERINFO, "name"));
            params.put("name", nicheng);
            MyHttpUtil.getInstance().getClient()
                    .post("http://app1.backend.example:8082/EntInterface/servletLogin", params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            // The progress dialog opened here is dismissed first in both onSuccess
                            // and onFailure.
                            DialogUtil.showProgressDialog(ChangeHeadPicActivity.this, "请稍等...", true);
                        }

                        @Override
                        public void onSuccess(int i, Header[] headers, byte[] bytes) {
                            DialogUtil.dismissProgressDialog();
                            try {
                                // The server reply is decoded as GBK before being parsed as JSON.
                                String result = new String(bytes, "GBK");
                                Log.e("result", result);
                                if (TextUtils.isEmpty(result)) {
                                    Toast.makeText(ChangeHeadPicActivity.this, "服务器正忙，请稍后重试", Toast.LENGTH_SHORT).show();
                                } else {
                                    Gson gson = new Gson();
                                    CommonBean bean = gson.fromJson(result, CommonBean.class);
                                    if (bean.getCode() == 0) {
                                        // Only the name is saved locally here; headurl was already
                                        // saved when the upload succeeded.
                                        SharedPreUtil.putValue(ChangeHeadPicActivity.this, SharedPreUtil.USERINFO, "name", nicheng);
                                        DialogUtil.showToast(ChangeHeadPicActivity.this,"修改成功");
                                        ActivityManager.getInstance().removeActivity(ChangeHeadPicActivity.this);
                                    } else {
                                        // Concatenating with "" turns a null message into the text
                                        // "null" rather than passing null to the toast.
                                        Toast.makeText(ChangeHeadPicActivity.this, "" + bean.getMsg(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (Exception e) {
                                Toast.makeText(ChangeHeadPicActivity.this, "服务器正忙，请稍后重试", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();

                            }
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            DialogUtil.dismissProgressDialog();
                            Toast.makeText(ChangeHeadPicActivity.this, "服务器正忙，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    /**
     * 选择头像来源
     */
    private void doPickPhotoAction() {

        // The custom camera is opened only when external storage is mounted; otherwise only a
        // toast is shown.
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            doTakePhoto();
        } else {
            Toast.makeText(this, "没有可用的存储卡", Toast.LENGTH_SHORT).show();
        }
    }

    protected void doTakePhoto() {
        try {
            // Any exception while starting the camera screen is caught and reported as a toast.
            ActivityManager.getInstance().startNextActivityForResult(this, MyCameraActivity.class,
                    MYCAMERA_WITH_DATA);
        } catch (Exception e) {
            Toast.makeText(this, "未找到系统相机程序", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only RESULT_OK is handled, so a cancelled pick changes nothing. Both branches end by
     * compressing the file off the main thread and passing the bytes to mHandler.
     */
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent mIntent) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PHOTO_PICKED_WITH_DATA:// 系统相册
                    Uri uri = mIntent.getData();
                    // Turns the gallery content URI into a file path; an empty result falls to the
                    // toast below.
                    mFilePath = ImageUtil.getPath(this, uri);
                    Log.e("123", "path:" + mFilePath);

                    if (!TextUtils.isEmpty(mFilePath)) {
                        // Compression runs on a worker thread. The bytes travel back in the Bundle
                        // under "array", with arg1 set to 1, the only value mHandler acts on.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                byte[] array = CompressImageUtil.getimage(mFilePath);
                                Bundle bundle = new Bundle();
                                bundle.putByteArray("array", array);
                                Message message = new Message();
                                message.setData(bundle);
                                message.arg1 = 1;
                                mHandler.sendMessage(message);
                            }
                        }).start();

                    } else {
                        Toast.makeText(this, "未在存储卡中找到这个文件", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case MYCAMERA_WITH_DATA:// 自定义相机
                    // The custom camera screen returns the saved photo's path in the "url" extra.
                    mFilePath = mIntent.getStringExtra(
                            "url");
                    Log.e("222", "path111:" + Common.CHE_PATH);

                    Log.e("123", "path:" + mFilePath);

                    if (!TextUtils.isEmpty(mFilePath)) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                byte[] array = CompressImageUtil.getimage(mFilePath);
                                Bundle bundle = new Bundle();
                                bundle.putByteArray("array", array);
                                Message message = new Message();
                                message.setData(bundle);
                                message.arg1 = 1;
                                mHandler.sendMessage(message);
                            }
                        }).start();

                    } else {
                        Toast.makeText(this, "未在存储卡中找到这个文件", Toast.LENGTH_SHORT).show();
                    }

                    break;
            }
        }
    }

    /**
     * Created during field initialisation on the main thread, so handleMessage, and therefore
     * uploadImage, runs on the main thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.arg1) {
                case 1:
                    uploadImage(msg.getData().getByteArray("array"));
                    break;
            }

        }
    };

    /**
     * Posts the compressed bytes Base64-encoded with type 1. On success it records the returned
     * address for submit and updates the avatar.
     */
    public void uploadImage(byte[] array) {
        // Decoded before the request so the local picture can be shown once the server accepts it.
        final Bitmap bitmap = BitmapFactory.decodeByteArray(array, 0, array.length);
        RequestParams params = new RequestParams();
        params.put("fn", "uploadPhoto");
        params.put("token", MyApplication.getInstance(this).getToken());
        params.put("type", 1);
        params.put("photo", Base64.encode(array));
        MyHttpUtil.getInstance().getClient()
                .post("http://app1.backend.example:8082/EntInterface/servletLogin", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        DialogUtil.showProgressDialog(ChangeHeadPicActivity.this, "请稍等...", true);
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        DialogUtil.dismissProgressDialog();
                        try {
                            String result = new String(bytes, "GBK");
                            Log.e("result", result);
                            if (TextUtils.isEmpty(result)) {
                                Toast.makeText(ChangeHeadPicActivity.this, "服务器正忙，请稍后重试", Toast.LENGTH_SHORT).show();
                            } else {
                                Gson gson = new Gson();
                                CommonBean bean = gson.fromJson(result, CommonBean.class);
                                if (bean.getCode() == 0) {
                                    // The server's result is kept as a string; submit later sends
                                    // it as imgurl.
                                    mHeadPhoto = bean.getResult().toString();
                                    if (!TextUtils.isEmpty(mHeadPhoto) && mHeadPhoto.contains("http")) {
                                        // The remote image is loaded only when the returned value
                                        // contains "http".
                                        fmUserIcon.setImageUrl(mHeadPhoto, BitmapCache.getImageloader(ChangeHeadPicActivity.this));
                                    }
                                    // Stored in preferences whether or not it contains "http", so
                                    // the next onCreate applies the same check to it.
                                    SharedPreUtil.putValue(ChangeHeadPicActivity.this, SharedPreUtil.USERINFO, "headurl", mHeadPhoto);
                                    if (!TextUtils.isEmpty(SharedPreUtil.getValue(ChangeHeadPicActivity.this,SharedPreUtil.USERINFO,"headurl")) && SharedPreUtil.getValue(ChangeHeadPicActivity.this,SharedPreUtil.USERINFO,"headurl").contains("http")) {
                                        // When the stored address contains "http", the locally
                                        // decoded bitmap is also set on the avatar view.
                                        fmUserIcon.setImageBitmap(bitmap);
                                    }

                                    Toast.makeText(ChangeHeadPicActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(ChangeHeadPicActivity.this, "" + bean.getMsg(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            Toast.makeText(ChangeHeadPicActivity.this, "服务器正忙，请稍后重试", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();

                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        DialogUtil.dismissProgressDialog();
                        Toast.makeText(ChangeHeadPicActivity.this, "服务器正忙，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected void setStatusBar() {
        // Colours the status bar with the app's dark primary colour, passing 0 as the last
        // argument.
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimaryDark), 0);
    }
}
