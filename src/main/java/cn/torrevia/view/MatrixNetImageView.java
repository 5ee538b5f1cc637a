/*
 * Network image view that draws its image through one Matrix. The image is first fitted and
 * centered; pinch, double-tap and drag then change that matrix. After each gesture change, a
 * bounds correction centers a smaller image and closes gaps around a larger one. Scale is read
 * back from the matrix and kept between the fit scale and four times it. A new image or a size
 * change resets it to the fit.
 */
package cn.torrevia.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.android.volley.toolbox.NetworkImageView;

/**
 * 可缩放的网络图片：双指缩放、双击放大/还原、放大后拖动；单击回调 OnSingleTapListener（并触发点击监听）。
 */
public class MatrixNetImageView extends NetworkImageView {

    public interface OnSingleTapListener {
        void onSingleTap();
    }

    private static final float MAX_SCALE = 4f;  // 相对适应屏幕时的最大倍数

    private final Matrix mMatrix = new Matrix();
    /**
     * Scratch array for reading matrix values without allocating on each call.
     */
    private final float[] mValues = new float[9];
    /**
     * Scale at which the whole image fits the view; the zoom floor and the zoomed test are
     * measured against it.
     */
    private float mFitScale = 1f;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;
    private OnSingleTapListener mSingleTapListener;

    public MatrixNetImageView(Context context) {
        this(context, null);
    }

    public MatrixNetImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MatrixNetImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            // onDown must return true, or the detector does not go on to report taps and scrolls.
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            // Fires only after the double-tap timeout passes without a second tap, so a double tap
            // is never also a single tap.
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mSingleTapListener != null) {
                    mSingleTapListener.onSingleTap();
                }
                performClick();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles: a zoomed image goes back to fit, otherwise the scale doubles around the
                // tap point, still capped by MAX_SCALE.
                if (isZoomed()) {
                    fitImage();
                } else {
                    zoom(2f, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (isZoomed()) {
                    // Scroll distances are the previous position minus the current one, so they
                    // are negated to move the image with the finger; at fit scale dragging does
                    // nothing.
                    mMatrix.postTranslate(-distanceX, -distanceY);
                    fixBounds();
                }
                return true;
            }
        });
    }

    public void setOnSingleTapListener(OnSingleTapListener listener) {
        mSingleTapListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Refitting for each new drawable discards any zoom of the previous image.
        fitImage();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /** 图片按比例适应控件并居中 */
    private void fitImage() {
        Drawable d = getDrawable();
        // Does nothing until the view is laid out and the drawable reports a real size.
        if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        int dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
        // Example: a 1000×500 image in a 400×600 view gives min(0.4, 1.2) = 0.4, i.e. 400×200,
        // shifted by (0, 200) to center it.
        mFitScale = Math.min((float) getWidth() / dw, (float) getHeight() / dh);
        mMatrix.setScale(mFitScale, mFitScale);
        mMatrix.postTranslate((getWidth() - dw * mFitScale) / 2, (getHeight() - dh * mFitScale) / 2);
        setImageMatrix(mMatrix);
    }

    private float getScale() {
        mMatrix.getValues(mValues);
        // Each change scales both axes equally and never rotates, so MSCALE_X alone gives the
        // scale.
        return mValues[Matrix.MSCALE_X];
    }

    private boolean isZoomed() {
        // The 1% margin keeps float rounding at fit scale from counting as zoomed.
        return getScale() > mFitScale * 1.01f;
    }

    private void zoom(float factor, float px, float py) {
        if (getDrawable() == null) {
            return;
        }
        float scale = getScale();
        // Example: with fit 0.4, a factor of 2 from 0.4 targets 0.8; from 1.5 it is capped at 1.6,
        // a step of about 1.067.
        float target = Math.max(mFitScale, Math.min(mFitScale * MAX_SCALE, scale * factor));
        // Scaling by target/scale around the focus point keeps the point under the fingers in
        // place.
        mMatrix.postScale(target / scale, target / scale, px, py);
        fixBounds();
    }

    /** 图片小于控件时居中，大于控件时不留空边 */
    private void fixBounds() {
        Drawable d = getDrawable();
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mMatrix.mapRect(r);
        float dx = 0, dy = 0;
        // Example: an image 1200 px wide in a 400 px view with its left edge at 50 moves by -50,
        // so no gap is left on the left.
        if (r.width() <= getWidth()) {
            dx = (getWidth() - r.width()) / 2 - r.left;
        } else if (r.left > 0) {
            dx = -r.left;
        } else if (r.right < getWidth()) {
            dx = getWidth() - r.right;
        }
        if (r.height() <= getHeight()) {
            dy = (getHeight() - r.height()) / 2 - r.top;
        } else if (r.top > 0) {
            dy = -r.top;
        } else if (r.bottom < getHeight()) {
            dy = getHeight() - r.bottom;
        }
        mMatrix.postTranslate(dx, dy);
        setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // The parent clears this flag at the start of each gesture, so it is set again on every
        // event while zoomed.
        if (isZoomed()) {
            // 放大时拖动图片，不让外层（如 ViewPager）翻页
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Every event is consumed so the detectors see whole gestures; clicks reach listeners only
        // through performClick in onSingleTapConfirmed.
        return true;
    }
}
