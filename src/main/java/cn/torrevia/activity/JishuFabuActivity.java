/*
 * Lets the user pick one of four categories, enter a title and body, attach photos, then post the
 * result to the server. Each photo comes from the system camera or a content picker, is compressed
 * to bytes and uploaded at once as Base64 by uploadImage. Only a successful upload appends the
 * local path to mPhotopath and the server-returned path to mServerPhotopath, so the two lists stay
 * index-aligned. The grid shows one cell per photo plus a trailing add cell that opens a bottom
 * popup. submit checks the category, title and content, then posts them with the joined server
 * paths; a result code of 0 closes the activity through ActivityManager.
 */
package cn.torrevia.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.torrevia.R;
import cn.torrevia.bean.CommonBean;
import cn.torrevia.common.ActivityManager;
import cn.torrevia.common.Common;
import cn.torrevia.common.MyApplication;
import cn.torrevia.exmpleui.BaseActivity;
import cn.torrevia.library.StatusBarUtil;
import cn.torrevia.utils.Base64;
import cn.torrevia.utils.CompressImageUtil;
import cn.torrevia.utils.DialogUtil;
import cn.torrevia.utils.ImageUtil;
import cn.torrevia.utils.ListToStrngUtil;
import cn.torrevia.utils.MyHttpUtil;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class JishuFabuActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Root view of the inflated layout, kept so the photo popup can be anchored to the bottom of
	 * the screen.
	 */
	private View parentView;
	private LinearLayout ll_popup;
	/**
	 * Bottom popup with camera, album and cancel buttons; built in initView and shown when the add
	 * cell is tapped.
	 */
	private PopupWindow pop = null;
	private ImageButton back;
	private TextView fabuTv;
	private Button jishufabu01Bt;
	private Button jishufabu02Bt;
	private Button jishufabu03Bt;
	private Button jishufabu04Bt;
	/**
	 * Category button that currently has the highlighted style. assignViews sets it to the first
	 * button, so the first category click resets that button even though aid is still "0".
	 */
	private Button fabuTempBt;
	private EditText biaotiEt;
	private EditText neirongEt;
	private GridView mGridView;
	private GridAdapter adapter;
	/**
	 * Local file paths of uploaded photos, used to draw the grid thumbnails. Entries are added
	 * only after the server accepts the upload, and removed together with the matching entry in
	 * mServerPhotopath.
	 */
	private List<String> mPhotopath = new ArrayList<>();
	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them to decide
	 * where the image path comes from.
	 */
	private static final int MYPHOTO_PICKED_WITH_DATA = 3020;//从相册
	private static final int PHOTO_PICKED_WITH_DATA = 3021;//从系统
	private static final int SYS_CAMERA_WITH_DATA = 3022;//相机 从系统源拍
	private static final int MYCAMERA_WITH_DATA = 3023;
	/**
	 * Assigned in showCameraAction before the camera starts and read back on SYS_CAMERA_WITH_DATA,
	 * because the camera writes the picture to this file rather than returning it in the result
	 * intent.
	 */
	File mCurrentPhotoFile;// 照相机拍照得到的图片
	/**
	 * Overwritten by every picker or camera result; uploadImage copies it into a local before the
	 * request goes out.
	 */
	private String mFilePath;	//上传的图片在手机中的位置
	/**
	 * "0" means no category has been chosen, and submit refuses to post in that case; the four
	 * category buttons set it to "1" through "4".
	 */
	private String aid = "0";//技术文章类别
	private List<String> mServerPhotopath = new ArrayList<>();//上传到服务器后的图片路径
    /**
     * Created on the main thread, so handleMessage runs there. The worker threads in
     * onActivityResult send compressed bytes here with arg1 set to 1, so uploadImage and its
     * dialogs start from the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 1:
                    // The key "array" must match the putByteArray key used by the worker threads.
                    byte[] array = msg.getData().getByteArray("array");
                    uploadImage(array);
                    break;
                default:
                    break;
            }
        }
    };

	/**
	 * Binds the views and registers this activity as the click listener. It must run before
	 * initView, which installs the adapter on mGridView.
	 */
	private void assignViews() {
		back = (ImageButton) findViewById(R.id.back);
		fabuTv = (TextView) findViewById(R.id.fabu_tv);
		jishufabu01Bt = (Button) findViewById(R.id.jishufabu01_bt);
		jishufabu02Bt = (Button) findViewById(R.id.jishufabu02_bt);
		jishufabu03Bt = (Button) findViewById(R.id.jishufabu03_bt);
		jishufabu04Bt = (Button) findViewById(R.id.jishufabu04_bt);
		biaotiEt = (EditText) findViewById(R.id.biaoti_et);
		neirongEt = (EditText) findViewById(R.id.neirong_et);
		mGridView = (GridView) findViewById(R.id.noScrollgridview);


		back.setOnClickListener(this);
		jishufabu01Bt.setOnClickListener(this);
		jishufabu02Bt.setOnClickListener(this);
		jishufabu03Bt.setOnClickListener(this);
		jishufabu04Bt.setOnClickListener(this);
		fabuTv.setOnClickListener(this);
		fabuTempBt = jishufabu01Bt;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is inflated by hand rather than by resource id so that the root view can be
		// kept in parentView as the popup anchor.
		parentView = getLayoutInflater().inflate(R.layout.activity_jishu_fabu, null);
		setContentView(parentView);
		ActivityManager.getInstance().addActivity(this);//添加activity到堆栈
		assignViews();
		initView();
	}

	/**
	 * Builds the photo-source popup and its button handlers, then sets up the grid. A tap on the
	 * add cell opens the popup, and a long press on a photo cell deletes that photo after the user
	 * confirms.
	 */
	public void initView() {
		pop = new PopupWindow(JishuFabuActivity.this);
		View view = getLayoutInflater().inflate(R.layout.item_popupwindows, null);

		ll_popup =  (LinearLayout)view.findViewById(R.id.ll_popup);

		pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Gives the popup a background. On older platforms, a popup with no background does not
		// close on outside touches or the back key.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		// Tapping the popup's root area outside the buttons dismisses it, just as cancel does.
		RelativeLayout	parent = (RelativeLayout)view.findViewById(R.id.parent);
		Button bt1 = (Button)view.findViewById(R.id.item_popupwindows_camera);
		Button bt2 = (Button)view.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button)view.findViewById(R.id.item_popupwindows_cancel);
		parent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doPickPhotoAction();
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
					intent.setType("image/*");
					startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
				} catch (ActivityNotFoundException e) {
					DialogUtil.showToast(JishuFabuActivity.this, "没有找到照片");
				}
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});

		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter();
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The add cell is always the last position, equal to the photo count. For example,
				// with two photos, cells 0 and 1 are thumbnails and a tap on cell 2 opens the
				// popup.
				if (position == mPhotopath.size()) {
					ll_popup.startAnimation(AnimationUtils.loadAnimation(JishuFabuActivity.this,R.anim.activity_translate_in));
					pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
				}
			}
		});
		//长按相片删除
		mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// This guard keeps the add cell from being offered for deletion.
				if (position<mPhotopath.size()){
					DialogUtil.showDialog(JishuFabuActivity.this, "删除确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							// The same index is removed from both lists so local thumbnails and
							// server paths stay paired; position was captured when the long press
							// happened.
							mPhotopath.remove(position);
							mServerPhotopath.remove(position);
							adapter.notifyDataSetChanged();
						}
					});
				}
				// Returning true consumes the long press, so onItemClick does not fire for the
				// same gesture.
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Each category button sets aid, then swaps the highlight: the previous fabuTempBt gets
		// grey styling, the clicked button gets white text on blue, and it becomes the new
		// fabuTempBt. Clicking the highlighted button again resets it and then restyles it, so
		// nothing visibly changes.
		switch (v.getId()) {
			case R.id.back://返回
				ActivityManager.getInstance().removeActivity(this);
				break;
			case R.id.fabu_tv://发布
				submit();
				break;
			case R.id.jishufabu01_bt:
				aid = "1";
				fabuTempBt.setTextColor(getResources().getColor(R.color.zhengwenbiaoti));
				fabuTempBt.setBackgroundResource(R.drawable.shapehuise5);
				jishufabu01Bt.setTextColor(getResources().getColor(R.color.white));
				jishufabu01Bt.setBackgroundResource(R.drawable.shapebluer5);
				fabuTempBt = jishufabu01Bt;
				break;
			case R.id.jishufabu02_bt:
				aid = "2";
				fabuTempBt.setTextColor(getResources().getColor(R.color.zhengwenbiaoti));
				fabuTempBt.setBackgroundResource(R.drawable.shapehuise5);
				jishufabu02Bt.setTextColor(getResources().getColor(R.color.white));
				jishufabu02Bt.setBackgroundResource(R.drawable.shapebluer5);
				fabuTempBt = jishufabu02Bt;
				break;
			case R.id.jishufabu03_bt:
				aid = "3";
				fabuTempBt.setTextColor(getResources().getColor(R.color.zhengwenbiaoti));
				fabuTempBt.setBackgroundResource(R.drawable.shapehuise5);
				jishufabu03Bt.setTextColor(getResources().getColor(R.color.white));
				jishufabu03Bt.setBackgroundResource(R.drawable.shapebluer5);
				fabuTempBt = jishufabu03Bt;
				break;
			case R.id.jishufabu04_bt:
				aid = "4";
				fabuTempBt.setTextColor(getResources().getColor(R.color.zhengwenbiaoti));
				fabuTempBt.setBackgroundResource(R.drawable.shapehuise5);
				jishufabu04Bt.setTextColor(getResources().getColor(R.color.white));
				jishufabu04Bt.setBackgroundResource(R.drawable.shapebluer5);
				fabuTempBt = jishufabu04Bt;
				break;
		}
	}
	//提交数据
	private void submit() {
		// Gathers and validates the form, then posts it together with the server paths of the
		// uploaded photos.
		String biaoti = biaotiEt.getText().toString().trim();
		String neirong = neirongEt.getText().toString().trim();
		//判断输入是否为空
		if (aid.equals("0")){//技术类别
			DialogUtil.showToast(JishuFabuActivity.this,"请选择类别");
		}else if (TextUtils.isEmpty(biaoti)) {//判断标题是否为空
			DialogUtil.showToast(JishuFabuActivity.this,"请填写标题");
		} else if (TextUtils.isEmpty(neirong)) {//判断内容是否为空
			DialogUtil.showToast(JishuFabuActivity.this,"请填写内容");
		} else {
			//封装post请求内容
			RequestParams params = new RequestParams();
			params.put("fn", "submitCommunion");//接口名
			params.put("token", MyApplication.getInstance(this).getToken());//Token
			params.put("aid", aid);//技术文章类别
			params.put("title",biaoti);//文章标题
			params.put("content", neirong);//文章内容
			// Server-side paths are sent here, not the local files; photos whose upload failed
			// never reached this list.
			params.put("path", ListToStrngUtil.listToString(mServerPhotopath));//文章图片

			// 网络请求
			MyHttpUtil.getInstance().getClient().post("http://api.example:8082/EntInterface/servletLogin", params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onStart() {
							super.onStart();
							DialogUtil.showProgressDialog(JishuFabuActivity.this, "请稍等...", true);
						}

						//请求成功回调函数
						@Override
						public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
							DialogUtil.dismissProgressDialog();
							try {
								// The response body is decoded as GBK before JSON parsing.
								String result = new String(arg2, "GBK");
								DialogUtil.e("submitCommunion", result);
								//判断是否请求到了结果，结合实际情况真对性的测试一下，如果请求到的结果是空，给出相应的提示
								if (TextUtils.isEmpty(result)) {
									DialogUtil.showToast(JishuFabuActivity.this, "服务器正忙，请重试");
								} else {
									Gson gson = new Gson();
									// 把result转换成对应的CommonBean类
									CommonBean commonBean = gson.fromJson(result, CommonBean.class);
									if (commonBean.getCode() == 0) {//获取到了正确的结果
										DialogUtil.showToast(JishuFabuActivity.this, "发布成功");
										//销毁本activity
										ActivityManager.getInstance().removeActivity(JishuFabuActivity.this);
									} else {//没有获取到正确的结果（给出相应的提示）
										DialogUtil.showToast(JishuFabuActivity.this, "" + commonBean.getMsg());
									}
								}
								//如果出错执行如下错误回调
							} catch (Exception e) {
								DialogUtil.showToast(JishuFabuActivity.this, "服务器正忙，请重试");
								e.printStackTrace();
							}
						}

						//请求失败回调函数
						@Override
						public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
							DialogUtil.dismissProgressDialog();
							DialogUtil.showToast(JishuFabuActivity.this, "服务器正忙，请重试");
						}
					});
		}
	}

	/**
	 * The camera is launched only when external storage reports MEDIA_MOUNTED, because the capture
	 * is written to a file.
	 */
	private void doPickPhotoAction() {
		//Wherther the phone have SD card.
		boolean isSDCardExist = Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED);
		if (isSDCardExist) {
			doTakePhoto();// 用户点击了从照相机获取
		} else {
			Toast.makeText(this, "没有可用的存储卡", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Any exception while building or starting the camera intent becomes a toast instead of a
	 * crash.
	 */
	protected void doTakePhoto() {
		try {
			showCameraAction();
		}catch (Exception e){
			Toast.makeText(this, "调用系统相机错误", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * To use system camera to photo
	 */
	private void showCameraAction() {
		// A millisecond timestamp in the name keeps consecutive captures from overwriting each
		// other.
		mCurrentPhotoFile = new File(Common.CHE_PATH_IMAGE,
				System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Checks that some app can handle the capture intent; otherwise startActivityForResult
		// would throw.
		if (intent.resolveActivity(getPackageManager()) != null) {
			if (mCurrentPhotoFile != null) {
					int currentapiVersion = Build.VERSION.SDK_INT;
					Log.e("currentapiVersion", "currentapiVersion====>" + currentapiVersion);
					if (currentapiVersion < Build.VERSION_CODES.N) {
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
						startActivityForResult(intent, SYS_CAMERA_WITH_DATA);
					} else {
						ContentValues contentValues = new ContentValues(1);
						contentValues.put(MediaStore.Images.Media.DATA, mCurrentPhotoFile.getAbsolutePath());
						Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
						startActivityForResult(intent, SYS_CAMERA_WITH_DATA);
					}
			}else {
				Toast.makeText(this, "调用系统相机错误", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "调用系统相机错误", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent mIntent) {
		// Cancelled or failed results are ignored, and the grid stays as it was.
		if (resultCode == Activity.RESULT_OK)
		{
			switch (requestCode) {
				case SYS_CAMERA_WITH_DATA:// 如果是系统的相机
					try {
						// Camera results take the path from mCurrentPhotoFile because, with
						// EXTRA_OUTPUT set, the result intent does not carry the image.
						mFilePath = mCurrentPhotoFile.getPath();//文件路径
						Log.e("222","path111:"+Common.CHE_PATH);
						Log.e("123","path:"+mFilePath);
						if(!TextUtils.isEmpty(mFilePath)){	//如果返回的文件路径不为空
							// This case and MYPHOTO_PICKED_WITH_DATA compress on the calling
							// thread and upload directly. The other two cases compress on a worker
							// thread and reach uploadImage through mHandler.
							byte[] array = CompressImageUtil.getimage(mFilePath);
							uploadImage(array);
						}else {
							Toast.makeText(this, "未在存储卡中找到这个文件", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case MYCAMERA_WITH_DATA:// 如果是自己的相机
					try {
						mFilePath = mIntent.getStringExtra("url");//文件路径
						Log.e("222","path111:"+Common.CHE_PATH);
						Log.e("123","path:"+mFilePath);
						if(!TextUtils.isEmpty(mFilePath)){	//如果返回的文件路径不为空
							// The worker reads mFilePath when it runs, and uploadImage reads it
							// again on the main thread once the message arrives.
							new Thread(new Runnable() {    //开启一个工作线程将图片压缩
								@Override
								public void run() {
									byte[] array = CompressImageUtil.getimage(mFilePath);
									Bundle data = new Bundle();
									data.putByteArray("array", array);
									Message message = new Message();
									message.setData(data);
									message.arg1 = 1;
									mHandler.sendMessage(message);
								}
							}).start();
						}else {
							Toast.makeText(this, "未在存储卡中找到这个文件", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case PHOTO_PICKED_WITH_DATA:// 从系统相册
					try {
						// A null Uri or an unresolvable path throws inside this try, and the
						// exception is only printed.
						Uri uri = mIntent.getData();
						mFilePath = ImageUtil.getPath(this, uri);//文件路径
						Log.e("123","path:"+mFilePath);
						if(!TextUtils.isEmpty(mFilePath)){	//如果返回的文件路径不为空
							new Thread(new Runnable() {    //开启一个工作线程将图片压缩
								@Override
								public void run() {
									byte[] array = CompressImageUtil.getimage(mFilePath);
									Bundle data = new Bundle();
									data.putByteArray("array", array);
									Message message = new Message();
									message.setData(data);
									message.arg1 = 1;
									mHandler.sendMessage(message);
								}
							}).start();
						}else {
							Toast.makeText(this, "未在存储卡中找到这个文件", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case MYPHOTO_PICKED_WITH_DATA:// 从自己ghallery
					try {
						mFilePath = mIntent.getStringExtra("path");//文件路径
						Log.e("123","path:"+mFilePath);
						if(!TextUtils.isEmpty(mFilePath)){	//如果返回的文件路径不为空
							byte[] array = CompressImageUtil.getimage(mFilePath);
							uploadImage(array);
						}else {
							Toast.makeText(this, "未在存储卡中找到这个文件", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
			}
		}
	}

	/**
	 * Posts one compressed image as Base64 with type 2. On result code 0 it appends the local path
	 * and the server's result to the two path lists and refreshes the grid; otherwise it shows the
	 * server message or a retry toast.
	 */
	public void uploadImage(final byte[] array) {
		final String path = mFilePath;//本次上传的图片，回调时 mFilePath 可能已是下一张
		//封装提交内容
		RequestParams params = new RequestParams();
		params.put("fn", "uploadPhoto");//接口名
		params.put("token", MyApplication.getInstance(this).getToken());//Token
		params.put("type",2);//上传类型
		params.put("photo", Base64.encode(array));//图片字符串
		// 网络请求
		MyHttpUtil.getInstance().getClient().post("http://api.example:8082/EntInterface/servletLogin", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						DialogUtil.showProgressDialog(JishuFabuActivity.this, "请稍等...", true);
					}

					//请求成功回调函数
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						DialogUtil.dismissProgressDialog();
						try {
							String result = new String(arg2, "GBK");
							Log.e("result", result);
							//判断是否请求到了结果，结合实际情况真对性的测试一下，如果请求到的结果是空，给出相应的提示
							if (TextUtils.isEmpty(result)) {
								DialogUtil.showToast(JishuFabuActivity.this, "服务器正忙，请重试");
							} else {
								Gson gson = new Gson();
								// 把result转换成对应的CommonBean类
								CommonBean commonBean = gson.fromJson(result, CommonBean.class);
								if (commonBean.getCode() == 0) {//获取到了正确的结果
									// Both lists are appended in the same callback, which keeps
									// their indices paired for deletion and for submit.
									mPhotopath.add(path);
									// The server path is whatever getResult returns, turned into a
									// string.
									mServerPhotopath.add(commonBean.getResult().toString());
									adapter.notifyDataSetChanged();
									Toast.makeText(JishuFabuActivity.this, "上传成功",  Toast.LENGTH_SHORT).show();
								} else {//没有获取到正确的结果（给出相应的提示）
									Toast.makeText(JishuFabuActivity.this, ""+commonBean.getMsg(),  Toast.LENGTH_SHORT).show();
								}
							}
							//如果出错执行如下错误回调
						} catch (Exception e) {
							DialogUtil.showToast(JishuFabuActivity.this, "服务器正忙，请重试");
							e.printStackTrace();
						}
					}

					//请求失败回调函数
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
						DialogUtil.dismissProgressDialog();
						DialogUtil.showToast(JishuFabuActivity.this, "服务器正忙，请重试");
					}
				});
	}
	/**
	 * Override hook from BaseActivity that tints the status bar with colorPrimaryDark.
	 */
	@Override
	protected void setStatusBar() {
		//改变StatusBar颜色
		StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimaryDark),0);
	}
	/**
	 * Grid adapter backed by mPhotopath, with one extra trailing cell for adding a photo.
	 */
	public class GridAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// The extra cell is the add button, so an empty list still shows one cell.
			return mPhotopath.size()+1;
		}

		@Override
		public Object getItem(int position) {
			// The grid's listeners use only the position, so neither getItem nor getItemId carries
			// any data.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled cells reuse the ViewHolder stored in the view tag instead of looking up the
			// ImageView again.
			if (convertView == null){

				convertView = LayoutInflater.from(JishuFabuActivity.this).inflate(R.layout.item_published_grida,parent,false);

				holder= new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A recycled view may have been hidden as the add cell, so visibility is restored
			// before every bind.
			holder.image.setVisibility(View.VISIBLE);
			if (position ==mPhotopath.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused));
				// With five photos, the count is 6 and position 5 is the add cell, so its icon is
				// hidden once five photos are shown.
				if (position == 5) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				// The thumbnail is decoded from the local file each time the cell is bound; if
				// decoding returns null, the add icon is shown instead.
				Bitmap cbitmap = CompressImageUtil.getBitmapimage(mPhotopath.get(position));
				if (cbitmap != null) {
					holder.image.setImageBitmap(cbitmap);
				}else {
					holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.icon_addpic_unfocused));
				}
			}
			return convertView;
		}
		public class ViewHolder {
			public ImageView image;
		}
	}
}
