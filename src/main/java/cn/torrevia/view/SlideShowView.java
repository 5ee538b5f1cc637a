/*
 * Runs an auto-advancing banner inside a RelativeLayout: a ViewPager of network images above a row
 * of dot indicators. init copies the image URLs and optional click-through URLs into lists,
 * inflates one page per image, wires the adapter and listener, builds the dots and starts a timer;
 * setNewDate refills the same lists in place and asks the adapter to rebuild. The timer posts a
 * page advance to the UI thread every mScrollTime ms, wrapping modulo the image count, and each
 * page selection updates the dots and the position listener. A tap opens the page's click-through
 * URL with an ACTION_VIEW intent when it starts with "http".
 */
package cn.torrevia.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.torrevia.R;
import cn.torrevia.utils.BitmapCache;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SlideShowView {
	
	private MyAdapter mAdapter;
	private ViewPager mViewPager;
	private Context mContext;
	private RelativeLayout mRelativeLayout;
	private Timer timer;
	private int mCurrentPageIndex = 0;
	/**
	 * Both the delay before the first advance and the interval between advances, in milliseconds.
	 */
	private int mScrollTime = 3000;
	private View mItemView;
	private NetworkImageView mImageView;
	private OnGetPosiotionLinstener mGetPosiotionLinstener;
	
	private List<View> mListViews = new ArrayList<View>();
	private List<String> mImageUrlList = new ArrayList<String>();
	/**
	 * Click-through URLs, matched to mImageUrlList by index; this list may be shorter or empty.
	 */
	private List<String> mImageForUrlList = new ArrayList<String>();
	private List<ImageView> mIndicatorList = new ArrayList<ImageView>();
	private List<Integer> mLocalImageList = new ArrayList<Integer>();
	
	public interface OnGetPosiotionLinstener{
		public void getCurrentIndex(int currentPage);
	}
	
	public void setOnGetPosiotionLinstener(OnGetPosiotionLinstener linstener){
		mGetPosiotionLinstener = linstener;
	}

	public SlideShowView(RelativeLayout _relativeLayout, Context _context) {
		mContext = _context;
		mRelativeLayout = _relativeLayout;
		// The layout must contain a ViewPager with id view_pager, and initIndicator also needs a
		// ViewGroup with id indicator in it.
		mViewPager = (ViewPager) _relativeLayout.findViewById(R.id.view_pager);
	}
	
	public void init(String[] imageUrls, String[] imageForUrls){
		
		// imageUrls must not be null, while imageForUrls may be.
		for(int i=0; i<imageUrls.length; i++){
			mImageUrlList.add(imageUrls[i]);
		}
		if(imageForUrls != null){
			for(int i=0; i<imageForUrls.length; i++){
				mImageForUrlList.add(imageForUrls[i]);
			}
		}
		
		for(int i=0; i<mImageUrlList.size(); i++){
			mItemView = LayoutInflater.from(mContext).inflate(R.layout.item_home_ad, null);
			mListViews.add(mItemView);
		}
		mAdapter = new MyAdapter();
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new MyListener());
		initIndicator(mRelativeLayout, mImageUrlList.size());
		// With 0, each tick reads the current size of mImageUrlList, so wrapping still works after
		// setNewDate; with 4 images on page 3, (3+1)%4 = 0 returns to the first.
		startTimer(0);
		
	}
	
	public void setNewDate(String[] newUrls, String[] newForUrls) {
		// The lists are cleared in place because the adapter, listener and timer all read these
		// same fields; the running timer is left as it is.
		mImageUrlList.clear();
		mListViews.clear();
		mImageForUrlList.clear();
		mViewPager.removeAllViews();
		for (int i = 0; i < newUrls.length; i++) {
			mImageUrlList.add(newUrls[i]);
		}
		if (newForUrls != null && newForUrls.length > 0) {
			for (int i = 0; i < newForUrls.length; i++) {
				mImageForUrlList.add(newForUrls[i]);
			}
		}
		for (int i = 0; i < mImageUrlList.size(); i++) {
			mItemView = LayoutInflater.from(mContext).inflate(R.layout.item_home_ad, null);
			mListViews.add(mItemView);
		}
		// This call comes after the lists are refilled so that getCount reports the new size.
		mAdapter.notifyDataSetChanged();
		// The focused dot is chosen from mCurrentPageIndex, which still holds the old position
		// until onPageSelected fires.
		initIndicator(mRelativeLayout, mImageUrlList.size());
		if (mListViews.size() > 0) {
			mViewPager.setCurrentItem(0);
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
		public void onPageSelected(int position) {
			mCurrentPageIndex = position;
			if(mGetPosiotionLinstener != null){
				mGetPosiotionLinstener.getCurrentIndex(mCurrentPageIndex);
			}
			if(mIndicatorList != null && mIndicatorList.size()>0){
				for(int i=0; i<mIndicatorList.size(); i++){
					mIndicatorList.get(i).setBackgroundResource(R.drawable.dot_normal);
				}
				// position is within range because the dots and pages are built from the same
				// count.
				mIndicatorList.get(position).setBackgroundResource(R.drawable.dot_focused);
			}
		}
	}
	private class MyAdapter extends PagerAdapter {

		// Always rebuild pages when the data set changes
		@Override
		public int getItemPosition(Object object) {
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// A position past the end, for example after setNewDate shrank the list, removes the
			// last view instead.
			if (position < mListViews.size()) {
				container.removeView(mListViews.get(position));
			}else{
				if(mListViews.size()>0){
					container.removeView(mListViews.get(mListViews.size()-1));
				}
			}
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View view = mListViews.get(position);
			mImageView = (NetworkImageView) view.findViewById(R.id.image);
			mImageView.setDefaultImageResId(R.drawable.homead1);
			mImageView.setErrorImageResId(R.drawable.homead1);
			if(mImageUrlList != null && mImageUrlList.size() > 0){
				mImageView.setImageUrl(mImageUrlList.get(position), BitmapCache.getImageloader(mContext));
				mImageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// The size check covers a shorter click list: with 3 images and 1 click
						// URL, tapping page 2 does nothing.
						if(mImageForUrlList != null && mImageForUrlList.size()>position && !TextUtils.isEmpty(mImageForUrlList.get(position)) && mImageForUrlList.get(position).startsWith("http")){
							Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(mImageForUrlList.get(position))); 
							mContext.startActivity(it);
						}
					}
				});
			}else{
				mImageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						if(mImageForUrlList != null && mImageForUrlList.get(position) != null && mImageForUrlList.get(position).startsWith("http")){
							Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(mImageForUrlList.get(position))); 
							mContext.startActivity(it);
						}
					}
				});
			}
			// Removing first matters because adding a view that still has a parent throws
			// IllegalStateException.
			container.removeView(mListViews.get(position));
			container.addView(mListViews.get(position));
			return mListViews.get(position);
		}
		
	}
	
	/**
	 * Discards the old dots and builds count new ones, giving the dot at mCurrentPageIndex the
	 * focused drawable and the rest the normal one.
	 */
	private void initIndicator(View view, int count) {
		mIndicatorList.clear();
		View v = view.findViewById(R.id.indicator);
		ViewGroup group = (ViewGroup) v;
		group.removeAllViews();
		for (int i = 0; i < count; ++i) {
			ImageView imgView = new ImageView(mContext);
			// Plain ints here are pixels, so each dot is 10 by 10 px with 7 px side and 10 px
			// vertical margins.
			LinearLayout.LayoutParams params_linear = new LinearLayout.LayoutParams(10, 10);
			params_linear.setMargins(7, 10, 7, 10);
			imgView.setLayoutParams(params_linear);
			mIndicatorList.add(imgView);
			if (i == mCurrentPageIndex) {
				mIndicatorList.get(i).setBackgroundResource(R.drawable.dot_focused);
			} else {
				mIndicatorList.get(i).setBackgroundResource(R.drawable.dot_normal);
			}
			group.addView(mIndicatorList.get(i));
		}
	}
	
	// A length of 0 means the page count is taken from the current image list
	private void startTimer(final int length){
		timer = new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				// TimerTask runs on the timer's own thread, and views may only be changed on the
				// UI thread, so mContext must be an Activity or this cast throws.
				Activity activity = (Activity) mContext;
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(length != 0){
							// A nonzero length fixes the wrap point, so with length 5 page 4
							// advances to 0.
							mViewPager.setCurrentItem((mViewPager.getCurrentItem()+1)%length);
						}else{
							if(mImageUrlList != null && mImageUrlList.size() > 0){
								mViewPager.setCurrentItem((mViewPager.getCurrentItem()+1)%mImageUrlList.size());
							}
						}
					}
				});
			}
		}, mScrollTime, mScrollTime);
	}
	
	public void stopTimer(){
		// After cancel no further runs happen, and the field is nulled so a second call does
		// nothing.
		if(timer != null){
			timer.cancel();
			timer = null;
		}
	}
	
	/**
	 * Returns an unstarted fade from fully transparent (0) to opaque (1) over durationMillis; it
	 * is static and uses no instance state.
	 */
	public static AlphaAnimation getInAlphaAnimation(long durationMillis) {
		AlphaAnimation inAlphaAnimation = new AlphaAnimation(0, 1);
		inAlphaAnimation.setDuration(durationMillis);
		return inAlphaAnimation;
	}

}
