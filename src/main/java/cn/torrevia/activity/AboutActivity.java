/*
 * Shows the app's label and its version name, both read from the package manager once in onCreate.
 * A back button hands this activity to ActivityManager's removeActivity, which pairs with the
 * addActivity call made at creation.
 */
package cn.torrevia.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.torrevia.R;
import cn.torrevia.common.ActivityManager;
import cn.torrevia.exmpleui.BaseActivity;
import cn.torrevia.library.StatusBarUtil;

/**
 * 关于：显示应用名称和版本号
 */
public class AboutActivity extends BaseActivity {

    private ImageButton back;
    private TextView aboutNameTv;
    private TextView aboutBanbenTv;

    private void assignViews() {
        back = (ImageButton) findViewById(R.id.back);
        aboutNameTv = (TextView) findViewById(R.id.about_name_tv);
        aboutBanbenTv = (TextView) findViewById(R.id.about_banben_tv);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityManager.getInstance().removeActivity(AboutActivity.this);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Registered with the shared ActivityManager here; the back listener set up by assignViews
        // hands the same instance back for removal.
        ActivityManager.getInstance().addActivity(this);
        // Must run after setContentView, because findViewById only finds views once the layout has
        // been inflated.
        assignViews();
        // loadLabel turns the label resource into text, so the name shown follows the device
        // locale.
        aboutNameTv.setText(getApplicationInfo().loadLabel(getPackageManager()));
        try {
            // Flag 0 asks for no extra package data, since only versionName is read. Looking up
            // our own package is not expected to fail, but the checked exception must still be
            // caught, and if it happens the version view keeps its current text.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            aboutBanbenTv.setText("版本号：" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimaryDark), 0);
    }
}
