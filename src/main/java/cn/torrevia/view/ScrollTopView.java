/*
 * Shows one news title at a time and moves to the next every three seconds, the new title sliding
 * in from below while the old one slides out above. setData resets to the first title and calls
 * start, which schedules the repeating task only when there are at least two items. Attaching to
 * the window removes any pending task and schedules it again; detaching removes it. A click hands
 * the item at the current index to the listener.
 */
package cn.torrevia.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.torrevia.adapter.OnAdapterClickListener;
import cn.torrevia.bean.HomeBean;

import java.util.List;

/**
 * 头条滚动条：一次显示一条头条标题，每 3 秒向上滚到下一条；点击把当前显示的那条交给监听。
 */
public class ScrollTopView extends TextSwitcher implements ViewSwitcher.ViewFactory {

    private static final int SCROLL_TIME = 3000;

    private List<HomeBean.ResultEntity.NewsEntity> mData;
    private int mIndex;
    private OnAdapterClickListener<HomeBean.ResultEntity.NewsEntity> mClickListener;
    private Handler mHandler = new Handler();

    /**
     * Advances the index with wrap-around (with 3 items, index 2 goes to 0) and reposts itself, so
     * one post keeps the cycle going until the task is removed.
     */
    private Runnable mScrollTask = new Runnable() {
        @Override
        public void run() {
            mIndex = (mIndex + 1) % mData.size();
            setText(mData.get(mIndex).getTitle());
            mHandler.postDelayed(this, SCROLL_TIME);
        }
    };

    public ScrollTopView(Context context) {
        this(context, null);
    }

    public ScrollTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFactory(this);
        // Offsets are fractions of the view's own height: the incoming title moves from 1 (one
        // height below) to 0, the outgoing one from 0 to -1 (one height above).
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without this guard a null or empty list would make mData.get(mIndex) fail.
                if (mClickListener != null && mData != null && mData.size() > 0) {
                    mClickListener.onAdapterClick(v, mData.get(mIndex));
                }
            }
        });
    }

    private Animation slide(float fromY, float toY) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(500);
        return animation;
    }

    @Override
    public View makeView() {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setSingleLine(true);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setTextSize(14);
        tv.setTextColor(Color.DKGRAY);
        return tv;
    }

    public void setClickListener(OnAdapterClickListener<HomeBean.ResultEntity.NewsEntity> listener) {
        mClickListener = listener;
    }

    public void setData(List<HomeBean.ResultEntity.NewsEntity> data) {
        mData = data;
        mIndex = 0;
        // Removing first keeps a second chain of posts from running alongside the old one.
        mHandler.removeCallbacks(mScrollTask);
        // setCurrentText shows the first title without the slide animation; a null or empty list
        // shows an empty string.
        setCurrentText(data != null && data.size() > 0 ? data.get(0).getTitle() : "");
        start();
    }

    private void start() {
        if (mData != null && mData.size() > 1) {
            mHandler.postDelayed(mScrollTask, SCROLL_TIME);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mHandler.removeCallbacks(mScrollTask);
        start();
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mScrollTask);
        super.onDetachedFromWindow();
    }
}
