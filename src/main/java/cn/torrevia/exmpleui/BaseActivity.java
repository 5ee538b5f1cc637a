/*
 * Base activity that makes each subclass apply its own status bar style right after setContentView
 * with a layout id or a view, so views from that layout are available to setStatusBar.
 */
package cn.torrevia.exmpleui;

import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Activity 基类：设置布局后调用 setStatusBar() 设置状态栏
 */
public abstract class BaseActivity extends FragmentActivity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        setStatusBar();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        setStatusBar();
    }

    // 各页面设置自己的状态栏样式
    protected abstract void setStatusBar();
}
