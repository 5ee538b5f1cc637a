/*
 * Shows a full-screen, swipeable gallery of the images listed in the serializable "list" extra,
 * whose image strings are copied into mPhotoList and handed to ShowAllPhotosView on the ViewPager.
 * Tapping any photo or pressing back removes the screen through ActivityManager.
 */
package cn.torrevia.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import cn.torrevia.R;
import cn.torrevia.bean.PeijianShangchengDetialBean;
import cn.torrevia.common.ActivityManager;
import cn.torrevia.exmpleui.BaseActivity;
import cn.torrevia.library.StatusBarUtil;
import cn.torrevia.utils.DialogUtil;
import cn.torrevia.view.ShowAllPhotosView;

import java.util.ArrayList;
import java.util.List;

public class ShowAllPhohosActivity extends BaseActivity
{

	private ShowAllPhotosView mSlideShowView;
	private List<String> mPhotoList = new ArrayList<String>();
	private ViewPager mViewPager;
	private List<PeijianShangchengDetialBean.ResultEntity.XqlbtpEntity> mDataBean;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_all_phohos);
		ActivityManager.getInstance().addActivity(this);
		// The "list" extra must be present; a null list would throw in the loop below.
		mDataBean = (List<PeijianShangchengDetialBean.ResultEntity.XqlbtpEntity>) getIntent().getSerializableExtra("list");
		for (int i = 0; i < mDataBean.size(); i++)
		{
			mPhotoList.add(mDataBean.get(i).getImage());
		}
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		// The view is built on the pager first and only then given the photo list by init.
		mSlideShowView = new ShowAllPhotosView(mViewPager,this);
		mSlideShowView.init(mPhotoList);
		mSlideShowView.setOnClickLinstener(new ShowAllPhotosView.OnMyClickLinstener()
		{
			@Override
			public void setClick(int position)
			{
				// The tapped position is ignored; any tap shows a toast and closes the screen.
				DialogUtil.showToast(ShowAllPhohosActivity.this, "wocao");
				ActivityManager.getInstance().removeActivity(ShowAllPhohosActivity.this);
			}
		});
	}

	/**
	 * 拦截返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result;
		// Only a back key-down is consumed here; every other key gets the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			ActivityManager.getInstance().removeActivity(this);
			result = true;
		} else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;

	}

	@Override
	protected void setStatusBar() {

		// A translucent status bar lets the pictures extend beneath it.
		StatusBarUtil.setTranslucentForImageView(this, 0, null);
	}
}
