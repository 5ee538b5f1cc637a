/*
 * Settings screen that shows the logged-in user's name and head image from stored user info. Its
 * rows open other screens through ActivityManager. Its logout button, after a confirm dialog,
 * clears the stored info, marks the app logged out, starts MainActivity and removes this screen.
 */
package cn.torrevia.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.torrevia.R;
import cn.torrevia.common.ActivityManager;
import cn.torrevia.common.MyApplication;
import cn.torrevia.exmpleui.BaseActivity;
import cn.torrevia.library.StatusBarUtil;
import cn.torrevia.utils.BitmapCache;
import cn.torrevia.utils.DialogUtil;
import cn.torrevia.utils.SharedPreUtil;
import cn.torrevia.view.CircleNetImageView;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton back;
    private LinearLayout asShezhiLl;
    private RelativeLayout shezhiTouxiangRl;
    private CircleNetImageView wodeTouxiangCiv;
    private RelativeLayout asGuanyuRl;
    private RelativeLayout shezhiYonghumingRl;
    private ImageView asImageviewIv;
    private TextView asfYonghumingTv;
    private RelativeLayout shezhiXiugaimimaRl;
    private Button asLoginoutBt;

    private void assignViews() {
        back = (ImageButton) findViewById(R.id.back);
        asShezhiLl = (LinearLayout) findViewById(R.id.as_shezhi_ll);
        shezhiTouxiangRl = (RelativeLayout) findViewById(R.id.shezhi_touxiang_rl);
        wodeTouxiangCiv = (CircleNetImageView) findViewById(R.id.wode_touxiang_civ);
        asGuanyuRl = (RelativeLayout) findViewById(R.id.as_guanyu_rl);
        shezhiYonghumingRl = (RelativeLayout) findViewById(R.id.shezhi_yonghuming_rl);
        asImageviewIv = (ImageView) findViewById(R.id.as_imageview_iv);
        asfYonghumingTv = (TextView) findViewById(R.id.asfm_banben_tv);
        shezhiXiugaimimaRl = (RelativeLayout) findViewById(R.id.shezhi_xiugaimima_rl);
        asLoginoutBt = (Button) findViewById(R.id.as_loginout_bt);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ActivityManager.getInstance().addActivity(this);
        assignViews();
        back.setOnClickListener(this);
        shezhiTouxiangRl.setOnClickListener(this);
        shezhiYonghumingRl.setOnClickListener(this);
        shezhiXiugaimimaRl.setOnClickListener(this);
        asLoginoutBt.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every return to the screen, so a name or head image changed in the screens
        // opened below shows when the user comes back. When not logged in, the views keep whatever
        // they already had.
        if (MyApplication.getInstance(this).isLogin()) {
            asfYonghumingTv.setText(SharedPreUtil.getValue(this, SharedPreUtil.USERINFO, "name"));
            // The head url is loaded only when it is non-empty and contains "http"; any other
            // value leaves the image view as it was.
            if (!TextUtils.isEmpty(SharedPreUtil.getValue(this, SharedPreUtil.USERINFO, "headurl")) && SharedPreUtil.getValue(this, SharedPreUtil.USERINFO, "headurl").contains("http")) {
                wodeTouxiangCiv.setImageUrl(SharedPreUtil.getValue(this, SharedPreUtil.USERINFO, "headurl"), BitmapCache.getImageloader(this));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                ActivityManager.getInstance().removeActivity(this);
                break;
            case R.id.shezhi_touxiang_rl:
                // The head row and the name row both open ChangeHeadPicActivity.
                ActivityManager.getInstance().startNextActivity(this, ChangeHeadPicActivity.class);
                break;
            case R.id.shezhi_yonghuming_rl:
                ActivityManager.getInstance().startNextActivity(this, ChangeHeadPicActivity.class);
                break;
            case R.id.shezhi_xiugaimima_rl:
                ActivityManager.getInstance().startNextActivity(this, ChangePasswordActivity.class);
                break;
            case R.id.as_loginout_bt:
                // Nothing changes until the dialog's confirm button is pressed.
                DialogUtil.showDialog(this, "确定退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stored user info is cleared and the login flag is reset before
                        // MainActivity is started, so the logged-out state is already in place
                        // when it opens.
                        SharedPreUtil.clear(SettingActivity.this, SharedPreUtil.USERINFO);
                        MyApplication.getInstance(SettingActivity.this).setIsLogin(false);
                        ActivityManager.getInstance().startNextActivity(SettingActivity.this, MainActivity.class);
                        ActivityManager.getInstance().removeActivity(SettingActivity.this);
                    }
                });
                break;
        }
    }

    @Override
    protected void setStatusBar() {
        // Colors the status bar with colorPrimaryDark, passing 0 as the third argument.
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimaryDark), 0);
    }
}
