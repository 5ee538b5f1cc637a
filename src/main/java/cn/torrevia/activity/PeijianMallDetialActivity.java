/*
 * Shows one seller's detail page: a header of text fields above a list of pictures, filled from a
 * form POST whose GBK JSON reply is parsed into PeijianMallDetialBean. onCreate wires the views
 * and reads the "sid" extra, and onResume refetches each time the screen comes to the front.
 * loadSuccess copies the result into the header, hands the comma-separated picture string to the
 * adapter and sets the collect icon. The collect label calls submitCollect or cancelCollect
 * depending on the cached issc value, and both update that value and the icon on success. The
 * phone label asks for confirmation, then dials.
 */
package cn.torrevia.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.torrevia.R;
import cn.torrevia.bean.CommonBean;
import cn.torrevia.bean.PeijianMallDetialBean;
import cn.torrevia.common.ActivityManager;
import cn.torrevia.common.MyApplication;
import cn.torrevia.exmpleui.BaseActivity;
import cn.torrevia.library.StatusBarUtil;
import cn.torrevia.utils.BitmapCache;
import cn.torrevia.utils.DialogUtil;
import cn.torrevia.utils.MyHttpUtil;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * 配件商城商户详情页
 */
public class PeijianMallDetialActivity extends BaseActivity implements
        View.OnClickListener {

	private ImageButton back;
	private ListView myListView;
	private View headView;// listview的头布局，将此布局添加为listview的頭
	private TextView biaotiTv, dizhiTv, dianhuaTv, zhuanyechexingTv,
			qiangshichexingTv, shouquanpinpaiTv, shoucangTv;
	private MyAdapter adapter;
	/**
	 * Replaced in onCreate by the "sid" extra, and sent as sid in the detail query and as pkid in
	 * both collect requests.
	 */
	private String sid = "";
	/**
	 * Null until the first reply parses; replaced on every refresh, and its issc field is changed
	 * in place by the collect callbacks.
	 */
	private PeijianMallDetialBean mDataBean;

	/**
	 * The back button, collect label and list come from the activity layout, while the other
	 * labels live in the inflated header, so this must run after setContentView and after headView
	 * is inflated.
	 */
	private void assignViews(View headView) {
		back = (ImageButton) findViewById(R.id.back);
		shoucangTv = (TextView) findViewById(R.id.shoucang_tv);
		// 头部
		biaotiTv = (TextView) headView.findViewById(R.id.biaoti_tv);
		dizhiTv = (TextView) headView.findViewById(R.id.dizhi_tv);
		dianhuaTv = (TextView) headView.findViewById(R.id.dianhua_tv);
		zhuanyechexingTv = (TextView) headView
				.findViewById(R.id.zhuanyechexing_tv);
		qiangshichexingTv = (TextView) headView
				.findViewById(R.id.qiangshichexing_tv);
		shouquanpinpaiTv = (TextView) headView
				.findViewById(R.id.shouquanpinpai_tv);
		myListView = (ListView) findViewById(R.id.xiangqingtupian_lv);

		dianhuaTv.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_peijian_mall_detial);
		ActivityManager.getInstance().addActivity(this);
		// Inflated without a parent so it can be added to the list as a header view.
		headView = LayoutInflater.from(this).inflate(
				R.layout.activity_peijian_mall_detia_head, null);
		assignViews(headView);
		sid = getIntent().getStringExtra("sid");
		adapter = new MyAdapter();
		back.setOnClickListener(this);
		shoucangTv.setOnClickListener(this);
		// The header is added before setAdapter, which older Android list views require; the
		// header then takes position 0 and picture rows follow it.
		myListView.addHeaderView(headView);
		myListView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first show and on every return, for example after the LoginActivity opened from
		// the collect label, so the collect icon follows the current login state.
		getData();
	}

	private void getData() {
		RequestParams params = new RequestParams();
		// All three requests in this class post to the same endpoint and differ only by the fn
		// value and their parameters.
		params.put("fn", "queryPjSellerInfo");
		params.put("sid", sid);
		params.put("token", MyApplication.getInstance(this).getToken());
		MyHttpUtil.getInstance().getClient()
				.post("http://app1.autoservice.example:8082/EntInterface/servletLogin", params, new AsyncHttpResponseHandler() {

					// Shows the progress dialog when the request starts; both onSuccess and
					// onFailure dismiss it before doing anything else.
					public void onStart() {
						super.onStart();
						DialogUtil.showProgressDialog(
								PeijianMallDetialActivity.this, "请稍等...", true);
					};

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						DialogUtil.dismissProgressDialog();
						try {
							// The reply is decoded as GBK, so the Chinese text fields come through
							// only if the server sends that charset.
							String result = new String(responseBody, "GBK");
							Log.e("result", result);
							if (TextUtils.isEmpty(result)) {
								DialogUtil.showToast(
										PeijianMallDetialActivity.this,
										"服务器正忙，请重试");
							} else {
								Gson gson = new Gson();
								mDataBean = gson.fromJson(result,
										PeijianMallDetialBean.class);
								// Code 0 means success; any other code shows the server's msg, and
								// the "" + concatenation turns a null msg into the text "null".
								if (mDataBean.getCode() == 0) {
									loadSuccess();
								} else {
									DialogUtil.showToast(
											PeijianMallDetialActivity.this, ""
													+ mDataBean.getMsg());
								}
							}
						} catch (Exception e) {
							// Reached on a charset or JSON parse error, or when loadSuccess throws
							// on a missing field; all of these show the same retry toast as a
							// network failure.
							DialogUtil.showToast(
									PeijianMallDetialActivity.this, "服务器正忙，请重试");
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable throwable) {
						DialogUtil.dismissProgressDialog();
						DialogUtil.showToast(PeijianMallDetialActivity.this,
								"服务器正忙，请重试");
					}

				});
	}

	private void loadSuccess() {
		biaotiTv.setText(mDataBean.getResult().getDwmc());
		dizhiTv.setText("地址：" + mDataBean.getResult().getDwdz());
		// Only the getLxdh value is wrapped in a font tag, so the number is drawn in blue after
		// the plain label.
		Spanned content = Html.fromHtml("电话：<font color=\"#1277c6\">"
				+ mDataBean.getResult().getLxdh() + "</font>");
		dianhuaTv.setText(content);
		zhuanyechexingTv.setText("专业车型：" + mDataBean.getResult().getZycx());
		qiangshichexingTv.setText("强势车型：" + mDataBean.getResult().getQscx());
		shouquanpinpaiTv.setText("授权品牌：" + mDataBean.getResult().getSqpp());
		// Calls the adapter's String overload, which splits the pictures on commas and refreshes
		// the list.
		adapter.notifyDataSetChanged(mDataBean.getResult().getPics());
		// When logged out the icon is not touched and keeps the layout's own background.
		if (MyApplication.getInstance(this).isLogin()) {
			if (mDataBean.getResult().getIssc().equals("1")) {// issc 1收藏 0未收藏
				shoucangTv.setBackgroundResource(R.drawable.shoucangicon02);
			} else {
				shoucangTv.setBackgroundResource(R.drawable.shoucangicon01);
			}
		}
	}

	@Override
	protected void setStatusBar() {
		StatusBarUtil.setColor(this,
				getResources().getColor(R.color.colorPrimaryDark), 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			ActivityManager.getInstance().removeActivity(this);
			break;
		case R.id.dianhua_tv:
			// The phone dialog opens only once details have loaded and the number is non-empty, so
			// taps before the first reply do nothing.
			if (mDataBean != null && mDataBean.getResult() != null
					&& !TextUtils.isEmpty(mDataBean.getResult().getLxdh())) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("提示");
				builder.setMessage("是否拨打客服电话" + mDataBean.getResult().getLxdh()
						+ "\n");
				builder.setPositiveButton("是",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent();
								// ACTION_CALL dials at once rather than opening the dialer, which
								// needs the CALL_PHONE permission.
								intent.setAction(Intent.ACTION_CALL);
								intent.setData(Uri.parse("tel:"
										+ mDataBean.getResult().getLxdh()));
								startActivity(intent);
							}
						});
				builder.setNegativeButton("否", null);
				builder.show();
			}
			break;
		case R.id.shoucang_tv:
			if (MyApplication.getInstance(this).isLogin()) {
				// 详情尚未加载成功时不处理
				if (mDataBean == null || mDataBean.getResult() == null) {
					break;
				}
				if (mDataBean.getResult().getIssc().equals("1")) {//已经收藏过了
					DialogUtil.showDialog(this, "确定取消收藏？", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							cancelCollect();
						}
					});
				} else {
					submitCollect();
				}
			} else {
				// Logged-out users go to the login screen with request code 10001; the collect
				// state is reloaded by getData in onResume when they come back.
				startActivityForResult(new Intent(this, LoginActivity.class),
						10001);
			}
			break;
		}
	}

	/**
	 * 收藏
	 */
	private void submitCollect() {
		// Sends type "2" with the seller's sid as pkid; cancelCollect uses the same pair.
		RequestParams params = new RequestParams();
		params.put("fn", "submitCollect");
		params.put("pkid", sid);
		params.put("type", "2");
		params.put("token", MyApplication.getInstance(this).getToken());
		MyHttpUtil.getInstance().getClient()
				.post("http://app1.autoservice.example:8082/EntInterface/servletLogin", params, new AsyncHttpResponseHandler() {
					public void onStart() {
						super.onStart();
						DialogUtil.showProgressDialog(
								PeijianMallDetialActivity.this, "请稍等...", true);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						DialogUtil.dismissProgressDialog();
						try {
							String result = new String(responseBody, "GBK");
							Log.e("result", result);
							if (TextUtils.isEmpty(result)) {
								DialogUtil.showToast(
										PeijianMallDetialActivity.this,
										"服务器正忙，请重试");
							} else {
								Gson gson = new Gson();
								CommonBean bean = gson.fromJson(result,
										CommonBean.class);
								if (bean.getCode() == 0) {
									// Updating the cached issc to "1" makes the next tap take the
									// cancel path without another detail query.
									mDataBean.getResult().setIssc("1");
									shoucangTv
											.setBackgroundResource(R.drawable.shoucangicon02);
									DialogUtil.showToast(
											PeijianMallDetialActivity.this,
											"" + bean.getMsg());
								} else {
									DialogUtil.showToast(
											PeijianMallDetialActivity.this, ""
													+ bean.getMsg());
								}
							}
						} catch (Exception e) {
							DialogUtil.showToast(
									PeijianMallDetialActivity.this, "服务器正忙，请重试");
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable throwable) {
						DialogUtil.dismissProgressDialog();
						DialogUtil.showToast(PeijianMallDetialActivity.this,
								"服务器正忙，请重试");
					}

				});
	}

	/**
	 * 取消收藏
	 */
	private void cancelCollect() {
		RequestParams params = new RequestParams();
		params.put("fn", "cancelCollect");
		params.put("pkid", sid);
		params.put("type", "2");
		params.put("token", MyApplication.getInstance(this).getToken());
		MyHttpUtil.getInstance().getClient()
				.post("http://app1.autoservice.example:8082/EntInterface/servletLogin", params, new AsyncHttpResponseHandler() {
					public void onStart() {
						super.onStart();
						DialogUtil.showProgressDialog(
								PeijianMallDetialActivity.this, "请稍等...", true);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						DialogUtil.dismissProgressDialog();
						try {
							String result = new String(responseBody, "GBK");
							Log.e("result", result);
							if (TextUtils.isEmpty(result)) {
								DialogUtil.showToast(
										PeijianMallDetialActivity.this,
										"服务器正忙，请重试");
							} else {
								Gson gson = new Gson();
								CommonBean bean = gson.fromJson(result,
										CommonBean.class);
								if (bean.getCode() == 0) {
									// Resets the cached issc to "0" so the next tap calls
									// submitCollect again.
									mDataBean.getResult().setIssc("0");
									shoucangTv
											.setBackgroundResource(R.drawable.shoucangicon01);
									DialogUtil.showToast(
											PeijianMallDetialActivity.this,
											"" + bean.getMsg());
								} else {
									DialogUtil.showToast(
											PeijianMallDetialActivity.this, ""
													+ bean.getMsg());
								}
							}
						} catch (Exception e) {
							DialogUtil.showToast(
									PeijianMallDetialActivity.this, "服务器正忙，请重试");
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable throwable) {
						DialogUtil.dismissProgressDialog();
						DialogUtil.showToast(PeijianMallDetialActivity.this,
								"服务器正忙，请重试");
					}

				});
	}

	/**
	 * Holds one row per picture URL; the header row is managed by the ListView, not counted here.
	 */
	private class MyAdapter extends BaseAdapter {
		private String[] patharr;

		/**
		 * Splits the comma-separated string, so "a,b" gives two rows; a null or empty string
		 * leaves the previous array and does not refresh.
		 */
		public void notifyDataSetChanged(String path) {
			if (!TextUtils.isEmpty(path)) {
				patharr = path.split(",");
				this.notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			// Returns 0 until the first non-empty picture string arrives.
			return patharr != null && patharr.length > 0 ? patharr.length : 0;
		}

		@Override
		public Object getItem(int position) {
			// Rows are identified only by position; getItem and getItemId return fixed values.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates and tags a holder only for new rows; recycled rows reuse the tagged holder.
			if (convertView == null) {
				convertView = LayoutInflater.from(
						PeijianMallDetialActivity.this).inflate(
						R.layout.item_peijianmalldetialimgs, null);
				holder = new ViewHolder();
				holder.headpic = (NetworkImageView) convertView
						.findViewById(R.id.item_head_Iv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The placeholder is set on every bind so a recycled row shows it while the new
			// picture loads or if it fails.
			holder.headpic.setDefaultImageResId(R.drawable.tupianloading);
			holder.headpic.setErrorImageResId(R.drawable.tupianloading);
			// Only entries containing "http" are loaded; others get an empty URL, which makes the
			// NetworkImageView show its default image.
			if (!TextUtils.isEmpty(patharr[position])
					&& patharr[position].contains("http")) {
				holder.headpic.setImageUrl(patharr[position],
						BitmapCache.getImageloader(PeijianMallDetialActivity.this));
			} else {
				holder.headpic.setImageUrl("", BitmapCache
						.getImageloader(PeijianMallDetialActivity.this));
			}
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			return convertView;
		}
	}

	class ViewHolder {
		NetworkImageView headpic;
	}

}
