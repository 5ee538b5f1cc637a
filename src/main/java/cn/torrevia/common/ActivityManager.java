/*
 * Keeps a process-wide stack of activities that callers register, so they can be finished one at a
 * time or all together. It also wraps the explicit-intent calls that open the next screen. The
 * single shared instance is created lazily on the first getInstance call. The navigation helpers
 * only start activities and never add them to the stack.
 */
package cn.torrevia.common;

import android.app.Activity;
import android.content.Intent;

import java.util.Stack;

/**
 * Activity 堆栈管理与页面跳转
 */
public class ActivityManager {
    private static ActivityManager instance;
    private Stack<Activity> activityStack = new Stack<>();

    private ActivityManager() {
    }

    public static ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    // 添加activity到堆栈
    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    // 从堆栈移除并关闭activity（未加入堆栈的也会关闭）
    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
        activity.finish();
    }

    // 关闭堆栈中所有activity
    public void removeAllActivity() {
        for (Activity activity : activityStack) {
            activity.finish();
        }
        // Clearing only after the loop avoids changing the stack while the for-each is still
        // iterating over it.
        activityStack.clear();
    }

    // 跳转到下一个页面
    public void startNextActivity(Activity from, Class<?> to) {
        from.startActivity(new Intent(from, to));
    }

    // 带参数跳转，参数已放在it中
    public void startNextActivityWithParam(Intent it, Activity from, Class<?> to) {
        // setClass only sets the target component, so the extras already put into it travel with
        // the intent.
        it.setClass(from, to);
        from.startActivity(it);
    }

    // 跳转并等待返回结果
    public void startNextActivityForResult(Activity from, Class<?> to, int requestCode) {
        from.startActivityForResult(new Intent(from, to), requestCode);
    }
}
