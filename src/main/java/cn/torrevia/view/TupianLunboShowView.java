/*
 * Runs an image carousel inside a given RelativeLayout. A ViewPager found by id gets one inflated
 * item view per local drawable resource or per image URL, and a row of dot indicators is rebuilt
 * to match the page count. One of the init overloads must run first, because it creates the
 * adapter, page listener and timer that setNewDate later relies on. The page-change listener
 * records the current index, reports it to an optional position listener and highlights the
 * matching dot. A Timer advances the pager every 3000 ms on the UI thread until stopTimer cancels
 * it, so the context must be an Activity.
 */
package cn.torrevia.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.torrevia.R;
import cn.torrevia.utils.BitmapCache;
import cn.torrevia.utils.DialogUtil;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Suppresses the lint warning for inflating item layouts with a null parent, which every page
 * inflation here does.
 */
@SuppressLint("InflateParams")
public class TupianLunboShowView {
	private RelativeLayout mRelativeLayout;
	private Context mContext;
	/**
	 * Selected page index; initIndicator focuses the dot at this index and onPageSelected updates
	 * it.
	 */
	private int mCurrentPageIndex = 0;
	/**
	 * Both the delay before the first auto-advance and the period between later ones, in
	 * milliseconds.
	 */
	private int mScrollTime = 3000;
	/**
	 * One inflated item view per page, indexed by page position; its size is the adapter's page
	 * count.
	 */
	private List<View> mListViews = new ArrayList<View>();
	private List<String> mImageUrlList = new ArrayList<String>();
	/**
	 * Filled from the second argument of the URL init and setNewDate whenever that argument is
	 * non-null.
	 */
	private List<String> mImageForUrlList = new ArrayList<String>();
	private ViewPager mViewPager;
	private MyAdapter mAdapter;
	private Timer timer;
	private OnGetPosiotionLinstener mGetPosiotionLinstener;
	private OnMyClickLinstener myClickLinstener;
	/**
	 * Reassigned as each page is instantiated, so it holds the image of the most recently built
	 * page.
	 */
	private NetworkImageView mImageView;
	private View mItemView;
	private List<ImageView> mIndicatorList = new ArrayList<ImageView>();
	/**
	 * Drawable ids; when the URL list is empty, the adapter shows these as page images by
	 * position.
	 */
	private List<Integer> mLocalImageList = new ArrayList<Integer>();

	// 获取图片当前位置
	public interface OnGetPosiotionLinstener {
		public void getCurrentIndex(int position);
	}
	
	// 获取图片点击位置
		public interface OnMyClickLinstener {
			public void setClick(int position);
		}

	public void setOnGetPosiotionLinstener(OnGetPosiotionLinstener linstener) {
		this.mGetPosiotionLinstener = linstener;
	}
	
	public void setOnClickLinstener(OnMyClickLinstener linstener) {
		this.myClickLinstener = linstener;
	}

	/**
	 * The layout must contain a ViewPager with id view_pager and a ViewGroup with id indicator.
	 */
	public TupianLunboShowView(RelativeLayout _relativeLayout, Context _context) {
		this.mContext = _context;
		this.mRelativeLayout = _relativeLayout;
		mViewPager = (ViewPager) _relativeLayout.findViewById(R.id.view_pager);
	}
	
	/**
	 * 初始化本地图片资源
	 * 
	 * @param resources
	 */
	public void init(int[] resources) {
		for (int resource : resources) {
			mLocalImageList.add(resource);
		}
		
		for (int i = 0; i < mLocalImageList.size(); i++) {
			mItemView = LayoutInflater.from(mContext).inflate(R.layout.item_home_ad, null);
			mListViews.add(mItemView);
		}
		
		mAdapter = new MyAdapter();
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new MyListener());
		initIndicator(mRelativeLayout, mLocalImageList.size());
		// A non-empty array passes a non-zero length, so the timer steps through the local list;
		// an empty array passes zero and selects the URL branch instead.
		startTimer(resources.length);
	}
	
	/**
	 * 新的view
	 * 
	 * @param resources
	 */
	public void setNewDate(int[] resources){
		mLocalImageList.clear();
		mListViews.clear();
		// Detaches the old pages before the lists are refilled and the adapter is refreshed.
		mViewPager.removeAllViews();
		
		for (int i = 0; i < resources.length; i++) {
			mLocalImageList.add(resources[i]);
		}
		
		for (int i = 0; i < mLocalImageList.size(); i++) {
			mItemView = LayoutInflater.from(mContext).inflate(R.layout.item_home_ad, null);
			mListViews.add(mItemView);
		}
		
		// Because getItemPosition returns POSITION_NONE, this makes the pager drop every old page
		// and build new ones from the refilled list.
		mAdapter.notifyDataSetChanged();
		initIndicator(mRelativeLayout, mLocalImageList.size());
		if(mListViews.size()>0){
			mViewPager.setCurrentItem(0);
		}
		
	}

	/**
	 * 初始化网络图片资源
	 */
	public void init(String[] _urlStrings, String[] imageForStrings) {
		for (String _urlString : _urlStrings) {
			mImageUrlList.add(_urlString);
		}
		// A null second array is allowed and leaves the list empty.
		if (imageForStrings != null) {
			for (String _forString : imageForStrings) {
				mImageForUrlList.add(_forString);
			}
		}
		for (int i = 0; i < mImageUrlList.size(); i++) {
			mItemView = LayoutInflater.from(mContext).inflate(R.layout.item_home_ad, null);
			mListViews.add(mItemView);
		}
		mAdapter = new MyAdapter();
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new MyListener());
		initIndicator(mRelativeLayout, mImageUrlList.size());
		// Zero makes each timer tick advance by the size of the URL list.
		startTimer(0);
	}

	/**
	 * 新的view
	 * 
	 * @param _urlStrings
	 */
	public void setNewDate(String[] _urlStrings, String[] imageForStrings) {
		mImageUrlList.clear();
		mListViews.clear();
		mImageForUrlList.clear();
		mViewPager.removeAllViews();
		for (int i = 0; i < _urlStrings.length; i++) {
			mImageUrlList.add(_urlStrings[i]);
		}
		if (imageForStrings != null && imageForStrings.length > 0) {
			for (int i = 0; i < imageForStrings.length; i++) {
				mImageForUrlList.add(imageForStrings[i]);
			}
		}
		for (int i = 0; i < mImageUrlList.size(); i++) {
			mItemView = LayoutInflater.from(mContext).inflate(R.layout.item_home_ad, null);
			mListViews.add(mItemView);
		}
		mAdapter.notifyDataSetChanged();
		initIndicator(mRelativeLayout, mImageUrlList.size());
		if(mListViews.size()>0){
			mViewPager.setCurrentItem(0);
		}
	}

	// 加载指示点
	private void initIndicator(View view, int count) {
		// Dots are rebuilt from scratch on each call, so their count always equals the page count
		// passed in.
		mIndicatorList.clear();
		View _view = view.findViewById(R.id.indicator);
		((ViewGroup) _view).removeAllViews();
		for (int i = 0; i < count; i++) {
			ImageView _imageIndicator = new ImageView(mContext);
			// Sizes and margins are raw pixels: each dot is 10x10 with 7 px left and right and 10
			// px top and bottom.
			LinearLayout.LayoutParams params_linear = new LinearLayout.LayoutParams(10, 10);
			params_linear.setMargins(7, 10, 7, 10);
			_imageIndicator.setLayoutParams(params_linear);
			mIndicatorList.add(_imageIndicator);
			if (i == mCurrentPageIndex) {
				mIndicatorList.get(i).setBackgroundResource(R.drawable.dot_focused);
			} else {
				mIndicatorList.get(i).setBackgroundResource(R.drawable.dot_normal);
			}
			((ViewGroup) _view).addView(mIndicatorList.get(i));
		}
	}

	private class MyListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Example: selecting page 2 of 4 resets all four dots to normal, then focuses dot 2.
			mCurrentPageIndex = arg0;
			if (mGetPosiotionLinstener != null) {
				mGetPosiotionLinstener.getCurrentIndex(mCurrentPageIndex);
			}
			if (mIndicatorList != null && mIndicatorList.size() > 0) {
				for (int i = 0; i < mIndicatorList.size(); i++) {
					mIndicatorList.get(i).setBackgroundResource(R.drawable.dot_normal);
				}
				mIndicatorList.get(arg0).setBackgroundResource(R.drawable.dot_focused);
			}
		}
	}
	
	private class MyAdapter extends PagerAdapter {
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// After setNewDate shrinks the list, the pager can destroy a position past the end;
			// the last view is removed instead.
			if (position < mListViews.size()) {
				container.removeView(mListViews.get(position));
			} else {
				if (mListViews.size() > 0) {
					container.removeView(mListViews.get(mListViews.size() - 1));
				}
			}
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page object is its item view, so identity comparison is enough.
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View view = mListViews.get(position);

			// The item layout must hold a NetworkImageView with id image; the default and error
			// images show while loading or when a load fails.
			mImageView = (NetworkImageView) view.findViewById(R.id.image);
			mImageView.setDefaultImageResId(R.drawable.homead1);
			mImageView.setErrorImageResId(R.drawable.homead1);
			// With no URLs, no image is requested and the page shows its local resource. Clicks
			// show a toast and still report the position.
			if (mImageUrlList != null && mImageUrlList.size() > 0) {
				// Volley loads the URL through the shared ImageLoader returned by BitmapCache.
				mImageView.setImageUrl(mImageUrlList.get(position), BitmapCache.getImageloader(mContext));

				mImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (myClickLinstener != null) {
							myClickLinstener.setClick(position);
						} 
					}
				});
			} else {
				mImageView.setDefaultImageResId(mLocalImageList.get(position));
				mImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogUtil.showToast(mContext, "000");
						if (myClickLinstener != null) {
							myClickLinstener.setClick(position);
						}
					}
				});
			}

			// Removing first avoids adding a view that still has a parent, which Android rejects
			// with an IllegalStateException.
			container.removeView(mListViews.get(position));
			container.addView(mListViews.get(position));
			return mListViews.get(position);
		}

	}

	private void startTimer(final int length) {
		timer = new Timer();
		// Ticks run on the Timer's background thread, so pager changes are posted to the UI
		// thread.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Throws ClassCastException if the context passed to the constructor is not an
				// Activity.
				Activity activity = (Activity) mContext;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A non-zero length (local pages) or zero (URL pages): the live list size
						// is read on each tick, so it follows setNewDate. With 3 pages on page 2,
						// (2 + 1) % 3 = 0 wraps back to the first page.
						if (length != 0) {
							if (mLocalImageList.size() > 0) {
								mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mLocalImageList.size());
							}
						} else {
							if (mImageUrlList != null && mImageUrlList.size() > 0) {
								mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mImageUrlList.size());
							}
						}
					}
				});
			}
		}, mScrollTime, mScrollTime);
	}

	/**
	 * 停止自动轮播
	 */
	public void stopTimer() {
		// The null check makes repeated calls harmless; a cancelled Timer cannot be rescheduled,
		// so nothing here restarts scrolling.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

}
