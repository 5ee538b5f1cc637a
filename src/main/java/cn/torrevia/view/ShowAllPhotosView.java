/*
 * Shows a swipeable pager of photos, one inflated page per URL, with each photo loaded through a
 * shared image loader into a MatrixNetImageView. init stores the URL list, inflates one page view
 * per entry, and installs the adapter and page-change listener, so it must run before any page
 * appears. The adapter builds each page from the same mListViews and mImageUrlList entries,
 * matched by position. Page changes and taps on a photo go to the optional listeners as the page
 * index.
 */
package cn.torrevia.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.torrevia.R;
import cn.torrevia.utils.BitmapCache;
import cn.torrevia.utils.DialogUtil;

import java.util.ArrayList;
import java.util.List;

public class ShowAllPhotosView {
	
	private MyAdapter mAdapter;
	private ViewPager mViewPager;
	private Context mContext;
	private int mCurrentPageIndex = 0;
	private View mItemView;
	private MatrixNetImageView mImageView;
	private OnGetPosiotionLinstener mGetPosiotionLinstener;
	private OnMyClickLinstener myClickLinstener;
	
	/**
	 * Holds one pre-inflated view per page; index i here and in mImageUrlList refer to the same
	 * photo, so both lists need the same length.
	 */
	private List<View> mListViews = new ArrayList<View>();
	private List<String> mImageUrlList = new ArrayList<String>();
	private List<ImageView> mIndicatorList = new ArrayList<ImageView>();
	
	
	public interface OnGetPosiotionLinstener{
		public void getCurrentIndex(int currentPage);
	}
	
	public interface OnMyClickLinstener{
		public void setClick(int currentPage);
	}
	
	
	public void setOnGetPosiotionLinstener(OnGetPosiotionLinstener linstener){
		mGetPosiotionLinstener = linstener;
	}
	
	public void setOnClickLinstener(OnMyClickLinstener linstener){
		myClickLinstener = linstener;
	}

	public ShowAllPhotosView(ViewPager _viewPager, Context _context) {
		mContext = _context;
		mViewPager = _viewPager;
	}
	
	public void init(List<String> _photoList){
		
		// The list reference is kept, not copied, so pages instantiated later read whatever the
		// caller's list holds then.
		mImageUrlList = _photoList;
		for(int i=0; i<_photoList.size(); i++){
			// A null parent gives a detached view; instantiateItem attaches it to the pager when
			// the page is needed.
			mItemView = LayoutInflater.from(mContext).inflate(R.layout.item_showallphoto, null);
			mListViews.add(mItemView);
		}
		mAdapter = new MyAdapter();
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new MyListener());
		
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
			// A position past the end of mListViews removes the last view instead, and an empty
			// list removes nothing.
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
			// The field is overwritten on every call, so it always refers to the most recently
			// built page.
			mImageView = (MatrixNetImageView) view.findViewById(R.id.image);
			mImageView.setDefaultImageResId(R.drawable.homead1);
			mImageView.setErrorImageResId(R.drawable.homead1);
			if(mImageUrlList != null && mImageUrlList.size() > 0){
				mImageView.setImageUrl(mImageUrlList.get(position), BitmapCache.getImageloader(mContext));
				// The listener captures position, so a tap reports the index this page was built
				// for.
				mImageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						DialogUtil.showToast(mContext, "111");
						if(myClickLinstener != null){
							myClickLinstener.setClick(position);
						}
					}
				});
			}else{
				mImageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						DialogUtil.showToast(mContext, "000");
						if(myClickLinstener != null){
							myClickLinstener.setClick(position);
						}
					}
				});
			}
			// Removing first matters because adding a view that still has a parent throws
			// IllegalStateException.
			container.removeView(mListViews.get(position));
			container.addView(mListViews.get(position));
			// The page view itself is the key object, which isViewFromObject matches by identity.
			return mListViews.get(position);
		}
		
	}

}
