/*
 * Shows one image full screen from the "path" extra with MatrixNetImageView, and closes through
 * ActivityManager on a single tap or the back key.
 */
package cn.torrevia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import cn.torrevia.R;
import cn.torrevia.common.ActivityManager;
import cn.torrevia.utils.BitmapCache;
import cn.torrevia.view.MatrixNetImageView;

public class ShowFullImageActivity extends Activity implements
		MatrixNetImageView.OnSingleTapListener {
	private MatrixNetImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_show_full_image);
		ActivityManager.getInstance().addActivity(this);
		imageView = (MatrixNetImageView) findViewById(R.id.full_imageview_iv);
		String path = getIntent().getStringExtra("path");
		imageView.setDefaultImageResId(R.drawable.tupianloading);
		imageView.setErrorImageResId(R.drawable.tupianloading);

		// path must be non-null; only values containing "http" start a load through the shared
		// image loader, otherwise no URL is set.
		if (path.contains("http")) 
                {
			imageView.setImageUrl(path, BitmapCache.getImageloader(this));
		}

		imageView.setOnSingleTapListener(this);
	}

	@Override
	public void onSingleTap() {
		// The view's drawing cache is released before the screen is removed.
		imageView.destroyDrawingCache();
		ActivityManager.getInstance().removeActivity(ShowFullImageActivity.this);
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean result;
		// Only back key-down closes the screen; other keys fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
	        ActivityManager.getInstance().removeActivity(this);
			result = true;
	    } else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;

    }
}
