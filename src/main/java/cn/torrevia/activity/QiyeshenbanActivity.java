/*
 * Registers with ActivityManager on creation and removes itself there when back is pressed. Its
 * two rows each start QichetiaojianWebActivity through ActivityManager. Each row passes its page
 * address as the "url" extra, which that activity reads and loads in onResume. There is no state
 * beyond the view references set up in assignViews.
 */
package cn.torrevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import cn.torrevia.R;
import cn.torrevia.common.ActivityManager;
import cn.torrevia.exmpleui.BaseActivity;
import cn.torrevia.library.StatusBarUtil;

/**
 * 企业审办
 *
 * Menu with two entries. Each opens a fixed page in QichetiaojianWebActivity.
 */
public class QiyeshenbanActivity extends BaseActivity implements View.OnClickListener{

    private ImageButton back;
    private RelativeLayout aboutRl01, aboutRl02;

    private void assignViews() {
        back = (ImageButton) findViewById(R.id.back);

        aboutRl01 = (RelativeLayout) findViewById(R.id.about_rl01);
        aboutRl02 = (RelativeLayout) findViewById(R.id.about_rl02);
        back.setOnClickListener(this);
        aboutRl01.setOnClickListener(this);
        aboutRl02.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qiyeshenban);
        ActivityManager.getInstance().addActivity(this);
        assignViews();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                ActivityManager.getInstance().removeActivity(this);
                break;
            case R.id.about_rl01:
                // The extra key must be "url", because that is the name QichetiaojianWebActivity
                // reads; any other key leaves it showing only its cannot-load toast.
                Intent it = new Intent();
                it.putExtra("url", "http://app1.autoservice.example:8082/EntInterface/word/kytj1.html");
                ActivityManager.getInstance().startNextActivityWithParam(it, this, QichetiaojianWebActivity.class);
                break;
            case R.id.about_rl02:
                // Uses its own Intent with the same "url" key, pointing at the second fixed page.
                Intent it1 = new Intent();
                it1.putExtra("url", "http://app1.autoservice.example:8082/EntInterface/word/kytj2.html");
                ActivityManager.getInstance().startNextActivityWithParam(it1, this, QichetiaojianWebActivity.class);
                break;
        }
    }

    @Override
    protected void setStatusBar() {
        // Colors the status bar with colorPrimaryDark, as the other screens in this package do.
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimaryDark), 0);
    }
}
