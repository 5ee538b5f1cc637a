/*
 * Network image view that clips its drawing to a circle centered in the view, with the shorter
 * side as its diameter.
 */
package cn.torrevia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * 圆形网络图片（头像）：图片居中裁剪后只画在内切圆里。
 */
public class CircleNetImageView extends NetworkImageView {

    private final Path mPath = new Path();

    public CircleNetImageView(Context context) {
        this(context, null);
    }

    public CircleNetImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleNetImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // CENTER_CROP fills the whole view, so the circle has no empty area.
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt on each draw so size changes are picked up; e.g. a 100×80 view clips
        // to radius 40 at (50,40).
        mPath.reset();
        mPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // save and restore keep the clip from affecting anything drawn after this view.
        canvas.save();
        canvas.clipPath(mPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
