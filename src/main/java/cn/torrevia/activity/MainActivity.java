/*
 * Hosts the app's four main screens in a swipeable ViewPager with a bottom tab bar, and checks for
 * a newer app version at start-up. onCreate builds the fragment list and wires the tabs through
 * initView. It then attaches a page-change listener and an adapter that both read the same
 * mFragmentList, so page positions 0 to 3 match the tab indices. Tab clicks and page swipes both
 * end in clickBtn, which moves the pager and restyles the tabs. checkVersion posts a version
 * query, and if the server reports a higher number, a download reports through progressHandler,
 * which drives the ProgressDialog held in pd.
 */
package cn.torrevia.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.torrevia.R;
import cn.torrevia.bean.UpdateVersion;
import cn.torrevia.common.ActivityManager;
import cn.torrevia.common.Common;
import cn.torrevia.common.MyApplication;
import cn.torrevia.exmpleui.BaseActivity;
import cn.torrevia.exmpleui.SimpleFragment;
import cn.torrevia.fragment.FragmentHome;
import cn.torrevia.fragment.FragmentJishu;
import cn.torrevia.fragment.FragmentPeijian;
import cn.torrevia.fragment.FragmentWode;
import cn.torrevia.library.StatusBarUtil;
import cn.torrevia.utils.DialogUtil;
import cn.torrevia.utils.DownLoadUtil;
import cn.torrevia.utils.MyHttpUtil;
import cn.torrevia.utils.SharedPreUtil;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Random;

import org.apache.http.Header;

public class MainActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Each bottom tab is a FrameLayout container with an icon and a label; tab indices 0 to 3 map
	 * to first, second, third and fifth in that order.
	 */
	private FrameLayout firstFl,secondFl,thirdFl,fifthFl;
	private ImageView firstIv,secondIv,thirdIv,fifthIv;
	private TextView firstTv,secondTv,thirdTv,fifthTv;
	/**
	 * Holds the last parsed version reply as a field so the update dialog's button listener can
	 * still read the download address after onSuccess has returned.
	 */
	private UpdateVersion uv;

	private FragmentHome fragmentHome;
	private FragmentJishu fragmentJishu;
	private FragmentPeijian fragmentPeijian;
	private FragmentWode fragmentWode;
	/**
	 * Download progress dialog, created when the handler receives message 3 and set back to null
	 * when it is dismissed.
	 */
	private ProgressDialog pd;

	private ViewPager mVpHome;
	/**
	 * Insertion order below fixes the page positions: home is 0 and the other three are 1 to 3,
	 * matching the indices used in onClick and clickBtn.
	 */
	private ArrayList<Fragment> mFragmentList = new ArrayList<>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		//vp
		mVpHome = (ViewPager) findViewById(R.id.vp_home);


		//初始化Fragment
		fragmentHome = new FragmentHome();
		fragmentJishu = new FragmentJishu();
		fragmentPeijian = new FragmentPeijian();
		fragmentWode = new FragmentWode();
		//初始化Fragment的容器
		mFragmentList.add(fragmentHome);
		mFragmentList.add(fragmentJishu);
		mFragmentList.add(fragmentPeijian);
		mFragmentList.add(fragmentWode);

		// The tab views must be found before clickBtn can style them, so initView runs before the
		// pager listener and adapter are attached.
		initView();
		mVpHome.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// 切换底部标签的选中状态
				clickBtn(position);

				switch (position) {
					case 0:

						break;

					default:
						// 标题栏背景颜色
						int randColor = 0xff000000 | new Random().nextInt(0x00ffffff);
						// The colour is applied only when the page is a SimpleFragment; pages of
						// other types keep their title colour.
						if (mFragmentList.get(position) instanceof SimpleFragment){
							((SimpleFragment) mFragmentList.get(position)).setTvTitleBackgroundColor(randColor);
						}
						break;
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// 设置ViewPager
		mVpHome.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return mFragmentList.size();
			}

			@Override
			public Fragment getItem(int arg0) {
				return mFragmentList.get(arg0);
			}
		});

		checkVersion();
	}
	
	private void initView(){
		firstFl = (FrameLayout) findViewById(R.id.layout_first);
		secondFl = (FrameLayout) findViewById(R.id.layout_second);
		thirdFl = (FrameLayout) findViewById(R.id.layout_third);
		fifthFl = (FrameLayout) findViewById(R.id.layout_fifth);
		
		firstIv = (ImageView) findViewById(R.id.image_first);
		secondIv = (ImageView) findViewById(R.id.image_second);
		thirdIv = (ImageView) findViewById(R.id.image_third);
		fifthIv = (ImageView) findViewById(R.id.image_fifth);
		
		firstTv = (TextView) findViewById(R.id.main_first);
		secondTv = (TextView) findViewById(R.id.main_second);
		thirdTv = (TextView) findViewById(R.id.main_third);
		fifthTv = (TextView) findViewById(R.id.main_fifth);
		
		firstFl.setOnClickListener(this);
		secondFl.setOnClickListener(this);
		thirdFl.setOnClickListener(this);
		fifthFl.setOnClickListener(this);
		clickBtn(0);

		// No stored city name means first run, so a default city name and id are saved and the
		// city picker is opened; later runs skip this because cname is then non-empty.
		if (TextUtils.isEmpty(SharedPreUtil.getValue(MainActivity.this,SharedPreUtil.CITYINFO,"cname"))){
			SharedPreUtil.putValue(MainActivity.this,SharedPreUtil.CITYINFO,"cname","南京");
			SharedPreUtil.putValue(MainActivity.this,SharedPreUtil.CITYINFO,"cid","320100");
			ActivityManager.getInstance().startNextActivity(this, CitySelectActivity.class);
		}
	}


	@Override
	protected void onResume() {
		// Analytics session tracking is paired: it is resumed here and paused in onPause.
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_first:
			clickBtn(0);
			break;
		case R.id.layout_second:
			clickBtn(1);
			break;
		case R.id.layout_third:
			clickBtn(2);
			break;
		case R.id.layout_fifth:
			clickBtn(3);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Moves the pager, then marks exactly one tab selected with the highlight colour and sets the
	 * other three to black; a position outside 0 to 3 still goes to the pager but leaves the tab
	 * styles unchanged.
	 */
	private void clickBtn(int position){
		mVpHome.setCurrentItem(position);
		switch (position) {
		case 0:
			firstFl.setSelected(true);
			firstIv.setSelected(true);
			firstTv.setTextColor(getResources().getColor(R.color.main_select));
			
			secondFl.setSelected(false);
			secondIv.setSelected(false);
			secondTv.setTextColor(getResources().getColor(R.color.black));
			
			thirdFl.setSelected(false);
			thirdIv.setSelected(false);
			thirdTv.setTextColor(getResources().getColor(R.color.black));
			
			fifthFl.setSelected(false);
			fifthIv.setSelected(false);
			fifthTv.setTextColor(getResources().getColor(R.color.black));
			break;
		case 1:
			firstFl.setSelected(false);
			firstIv.setSelected(false);
			firstTv.setTextColor(getResources().getColor(R.color.black));
			
			secondFl.setSelected(true);
			secondIv.setSelected(true);
			secondTv.setTextColor(getResources().getColor(R.color.main_select));
			
			thirdFl.setSelected(false);
			thirdIv.setSelected(false);
			thirdTv.setTextColor(getResources().getColor(R.color.black));
			
			fifthFl.setSelected(false);
			fifthIv.setSelected(false);
			fifthTv.setTextColor(getResources().getColor(R.color.black));
			break;
		case 2:
			firstFl.setSelected(false);
			firstIv.setSelected(false);
			firstTv.setTextColor(getResources().getColor(R.color.black));
			
			secondFl.setSelected(false);
			secondIv.setSelected(false);
			secondTv.setTextColor(getResources().getColor(R.color.black));
			
			thirdFl.setSelected(true);
			thirdIv.setSelected(true);
			thirdTv.setTextColor(getResources().getColor(R.color.main_select));
			
			fifthFl.setSelected(false);
			fifthIv.setSelected(false);
			fifthTv.setTextColor(getResources().getColor(R.color.black));
			break;
		case 3:
			firstFl.setSelected(false);
			firstIv.setSelected(false);
			firstTv.setTextColor(getResources().getColor(R.color.black));
			
			secondFl.setSelected(false);
			secondIv.setSelected(false);
			secondTv.setTextColor(getResources().getColor(R.color.black));
			
			thirdFl.setSelected(false);
			thirdIv.setSelected(false);
			thirdTv.setTextColor(getResources().getColor(R.color.black));
			
			fifthFl.setSelected(true);
			fifthIv.setSelected(true);
			fifthTv.setTextColor(getResources().getColor(R.color.main_select));
		
			break;			

		default:
			break;
		}
	}
	
	/**
	 * Works in two steps: it shows the release notes once for each installed version code, then
	 * asks the server for the latest version.
	 */
	private void checkVersion(){
		final String versionNo= MyApplication.getInstance(this).getVersionCode();
		Log.e("123", "versionNo:"+versionNo);
		// The stored code differs on first launch and after each upgrade; saving the current code
		// right after the dialog is shown keeps the notes from appearing again for this version.
		if(!SharedPreUtil.getValue(this, SharedPreUtil.VERSIONINFO,"code").equals(versionNo)){
			new AlertDialog.Builder(this).setTitle("更新说明").setMessage(Common.UPDATEMSG).setPositiveButton("确定", null).show();
			SharedPreUtil.putValue(this, SharedPreUtil.VERSIONINFO,"code", versionNo);
		} 
		RequestParams params = new RequestParams();
		params.put("fn", "queryVersion");
		params.put("token", MyApplication.getInstance(this).getToken());
		params.put("softname", "帮您车");
		params.put("mobile", "1");
		MyHttpUtil.getInstance().getClient().post("http://api.example:8082/EntInterface/servletLogin", params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int i, Header[] arg1, byte[] bs) {
				try {
					// The reply is decoded as GBK before JSON parsing; any parsing or
					// number-format failure lands in the catch block and is only printed.
					String result = new String(bs, "GBK");
					Log.e("123", "queryVersion result:"+result);
					if(!TextUtils.isEmpty(result)){
						Gson gson = new Gson();
						uv= gson.fromJson(result, UpdateVersion.class);
						if (uv.getCode()==0) {
							// Both versions are compared as integers. For example, local "12"
							// against server "13" offers the update, while "13" against "13" does
							// nothing.
							int localversion = Integer.parseInt(versionNo);
							int serverversion = Integer.parseInt(uv.getResult().getVersion());
							if(serverversion>localversion){
								DialogUtil.showUpdateLog(MainActivity.this, new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										// The download is given progressHandler, so its status
										// messages come back to this activity's main thread.
										DownLoadUtil.createThread(progressHandler, uv.getResult().getUrl());
									}
								},0);
							}
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
			// Network failures are ignored, and the app keeps running without an update prompt.
			@Override
			public void onFailure(int i, Header[] arg1, byte[] arg2,
					Throwable arg3) {
			}
		});
	}
	
	
	/**
	 * Message codes: 0 means the download failed, 1 means it finished and installation starts, 2
	 * carries progress in arg1, and 3 means the download is starting. Code 3 has to come before 2,
	 * because progress is written into pd.
	 */
	Handler progressHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				dismissDialog();
				DialogUtil.showDialog(MainActivity.this, "下载失败，请稍后重试。\n", null);
				break;

			case 1:
				dismissDialog();
				DownLoadUtil.loadApk(MainActivity.this); 
				break;
			case 2:
				setDownloadProgress(msg.arg1);
				break;
			case 3:
				showProgressDialog();
				break;
			default:
				break;
			}
		};
	};
	
	private void setDownloadProgress(int value){
		pd.setProgress(value);
	}
	/**
	 * Acts only while pd is showing, so a repeated failure or completion message does nothing.
	 */
	private void dismissDialog(){
		if(pd!=null&&pd.isShowing()){
			pd.dismiss();
			pd=null;
		}
	}
	private void showProgressDialog(){
		pd = new ProgressDialog(this);
        pd.setMax(100);
        pd.setTitle("提示");
        pd.setMessage("下载中，请稍后..");
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setCanceledOnTouchOutside(false);
        pd.show();
	}

	@Override
	protected void setStatusBar() {
		StatusBarUtil.setTranslucentForImageViewInFragment(MainActivity.this, null);

	}

	/**
	 * Time of the last Back press that showed the hint; starting at 0 makes the first press always
	 * show it.
	 */
	private long exitTime = 0;

	// 双击退出应用
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK &&event.getAction() == KeyEvent.ACTION_DOWN){

			// A second press within 2000 ms exits. For example, presses at 10000 and 11500 ms
			// exit, while presses at 10000 and 12500 ms show the hint again and restart the
			// window.
			if((System.currentTimeMillis()-exitTime) > 2000){
				DialogUtil.showToast(MainActivity.this,"再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				// 关闭所有activity
				ActivityManager.getInstance().removeAllActivity();
				// After all tracked activities are removed, the process is ended outright.
				System.exit(0);

			}
			// 拦截消息，并不继续传递下去
			return true;
		}

		return super.onKeyDown(keyCode, event);
	};
}
