/*
 * Colors the status bar, or lets content draw behind it, on Android 5.0 and later; below that, the
 * public methods do nothing. setColor darkens the requested color by blending it toward black with
 * the given alpha. setTranslucentForImageView lays content out under a semi-transparent black bar
 * and can push one view down by the bar height so it is not covered.
 */
package cn.torrevia.library;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏颜色 / 透明（Android 5.0 及以上）
 */
public class StatusBarUtil {
    // 透明状态栏上叠加的黑色透明度
    private static final int DEFAULT_STATUS_BAR_ALPHA = 64;

    /**
     * 设置状态栏颜色
     * @param statusBarAlpha 叠加在颜色上的黑色透明度 0-255
     */
    public static void setColor(Activity activity, int color, int statusBarAlpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // The translucent flag must be cleared and system bar backgrounds enabled, or the
            // color set next is not drawn.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(calculateStatusColor(color, statusBarAlpha));
        }
    }

    /**
     * 内容延伸到状态栏下（顶部为图片的页面），状态栏为半透明黑色
     * @param needOffsetView 需要下移一个状态栏高度的View，可为null
     */
    public static void setTranslucentForImageView(Activity activity, int statusBarAlpha, View needOffsetView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // LAYOUT_FULLSCREEN lets the layout extend under the status bar, and LAYOUT_STABLE
            // keeps the reported insets steady.
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.argb(statusBarAlpha, 0, 0, 0));
            if (needOffsetView != null) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) needOffsetView.getLayoutParams();
                // Adds to the existing top margin, so calling this twice on the same view shifts
                // it down twice; the view's layout params must be MarginLayoutParams.
                lp.topMargin += getStatusBarHeight(activity);
                needOffsetView.setLayoutParams(lp);
            }
        }
    }

    // 页面由多个Fragment组成时使用
    public static void setTranslucentForImageViewInFragment(Activity activity, View needOffsetView) {
        setTranslucentForImageView(activity, DEFAULT_STATUS_BAR_ALPHA, needOffsetView);
    }

    private static int calculateStatusColor(int color, int alpha) {
        // Example: rgb(200,100,0) with alpha 64 gives a = 1 - 64/255 ≈ 0.749, so red becomes
        // (int)(149.8 + 0.5) = 150, green 75 and blue 0; alpha 0 keeps the color and 255 gives
        // black.
        float a = 1 - alpha / 255f;
        int red = (int) (Color.red(color) * a + 0.5);
        int green = (int) (Color.green(color) * a + 0.5);
        int blue = (int) (Color.blue(color) * a + 0.5);
        return Color.rgb(red, green, blue);
    }

    private static int getStatusBarHeight(Activity activity) {
        // Looks up the platform's status_bar_height dimension by name and returns it in pixels.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return activity.getResources().getDimensionPixelSize(id);
    }
}
