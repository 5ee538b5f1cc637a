/*
 * Shows a paged, pull-to-refresh list of parts sellers for the stored city, optionally filtered by
 * a search keyword. getData posts the current page and keyword. Refresh resets page to 1,
 * load-more increments it, and isLoadMore tells the shared response handler whether to replace
 * mPeijianData or append to it. A search screen opened for a result supplies the keyword and
 * restarts paging at page 1. Tapping a row opens that seller's detail screen with its sid.
 */
package cn.torrevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.torrevia.R;
import cn.torrevia.bean.PeijianMallBean;
import cn.torrevia.common.ActivityManager;
import cn.torrevia.exmpleui.BaseActivity;
import cn.torrevia.library.StatusBarUtil;
import cn.torrevia.utils.BitmapCache;
import cn.torrevia.utils.DialogUtil;
import cn.torrevia.utils.MyHttpUtil;
import cn.torrevia.utils.SharedPreUtil;
import cn.torrevia.view.CustomListView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class PeijianMallActivity extends BaseActivity implements View.OnClickListener{
	private ImageButton back;
	private TextView maintenancesearchEt;
	private CustomListView mListView;
	private MyAdapter adapter;
	private PeijianMallBean mPeijianData;
	/**
	 * One-based page number sent to the server; it is rolled back by one when a load-more request
	 * fails, so the same page is requested next time.
	 */
	private int page=1;
	/**
	 * True only while a load-more request is in flight; the response handler reads it to choose
	 * between append and replace, and resets it to false on every path.
	 */
	private boolean isLoadMore=false;
	/**
	 * Empty means no filter; it is set from the search screen's result.
	 */
	private String keywords="";

	private void assignViews(){
		back=(ImageButton) findViewById(R.id.back);
		maintenancesearchEt=(TextView) findViewById(R.id.maintenancesearchEt);
		mListView=(CustomListView) findViewById(R.id.mListView);
		back.setOnClickListener(this);

		maintenancesearchEt.setOnClickListener(this);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_peijian_mall);
		ActivityManager.getInstance().addActivity(this);

		assignViews();
		adapter=new MyAdapter();
		mListView.setAdapter(adapter);

		// The first load is a plain refresh of page 1, since page and isLoadMore start at 1 and
		// false.
		getData();

		mListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				page=1;
				isLoadMore=false;
				getData();
			}
		});

		mListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				page++;
				isLoadMore=true;
				getData();
			}
		});

		mListView.setCanRefresh(true);
		mListView.setCanLoadMore(true);
		mListView.setAutoLoadMore(true);
	}
	/**
	 * Reads page and keywords when it builds the request and isLoadMore when the response arrives,
	 * so callers set all three before calling.
	 */
	private void getData(){
		RequestParams params=new RequestParams();
		params.put("fn", "queryPjSellers");
		params.put("cityid", SharedPreUtil.getValue(PeijianMallActivity.this, SharedPreUtil.CITYINFO, "cid"));
		params.put("page",page);
		params.put("title",keywords);


		MyHttpUtil.getInstance().getClient().post("http://api.example:8082/EntInterface/servletLogin", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				DialogUtil.dismissProgressDialog();
				try {
					String result=new String(bytes,"GBK");
					Log.e("result","queryPjSellers:"+result);
					if (TextUtils.isEmpty(result)){
						DialogUtil.showToast(PeijianMallActivity.this, "服务器正忙，请重试");

					}else {

						Gson gson = new Gson();
						PeijianMallBean tempList = gson.fromJson(result,
								PeijianMallBean.class);
						// Code 0 means success: on load-more the new rows are appended to the
						// existing list, otherwise the whole reply replaces it.
						if (tempList.getCode() == 0){
							if(isLoadMore){
								mPeijianData.getResult().addAll(tempList.getResult());
							}else {
								mPeijianData=tempList;
							}
							adapter.notifyDataSetChanged();
							// A page with fewer than 10 rows is treated as the last one; for
							// example, 7 rows sets the footer text.
							if (tempList.getResult() != null && tempList.getResult().size() < 10) {
								mListView.setFootText();
							}
						} else {
							// A non-zero code on refresh empties the shown list; on load-more it
							// only steps page back so the failed page is requested again.
							if (!isLoadMore){
								if (mPeijianData != null && mPeijianData.getResult() != null){
									mPeijianData.getResult().clear();
								}
								adapter.notifyDataSetChanged();
							} else {
								page--;
							}
							DialogUtil.showToast(PeijianMallActivity.this,""+tempList.getMsg());
						}
					}

				}catch (Exception e){
					DialogUtil.showToast(PeijianMallActivity.this, "服务器正忙，请重试");
					e.printStackTrace();
				}finally {
					// Runs on every success path, parse errors included, so the list's refresh or
					// load-more indicator is always stopped.
					if (isLoadMore) {
						mListView.onLoadMoreComplete();
					} else {
						mListView.onRefreshComplete();
					}
					isLoadMore = false;
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				if (isLoadMore) {
					page--;
					mListView.onLoadMoreComplete();
				} else {
					mListView.onRefreshComplete();
				}
				isLoadMore = false;
				DialogUtil.dismissProgressDialog();
				DialogUtil.showToast(PeijianMallActivity.this, "服务器正忙，请重试");
			}

			@Override
			public void onStart() {
				super.onStart();
				DialogUtil.showProgressDialog(PeijianMallActivity.this,"请稍等...",true);
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.back:
				ActivityManager.getInstance().removeActivity(this);
				break;
			case R.id.maintenancesearchEt:
				// 20001 is the request code matched in onActivityResult.
				startActivityForResult(new Intent(this, PeijianMallSearchActivity.class), 20001);

				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 20001:
					page=1;
					isLoadMore=false;
					// A new keyword restarts paging from page 1 and replaces the list.
					keywords= data.getStringExtra("keyword");
					maintenancesearchEt.setText(data.getStringExtra("keyword"));
					getData();

					break;


				default:
					break;
			}
		}
	}
	/**
	 * Caches a row's child views in the row's tag so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder{
		com.android.volley.toolbox.NetworkImageView headpic;
		TextView name;
		TextView item_dizhi_tv,item_zhuanyetype_tv,item_qiangshitype_tv;
	}
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Reports zero rows until the first successful reply sets mPeijianData.
			return mPeijianData != null && mPeijianData.getResult() != null ? mPeijianData.getResult().size():0;
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewGroup) {
			ViewHolder holder = null;
			if(view == null){
				view = LayoutInflater.from(PeijianMallActivity.this).inflate( R.layout.item_peijianmall, null);
				holder = new ViewHolder();
				holder.headpic = (NetworkImageView) view.findViewById(R.id.item_head_Iv);
				holder.name = (TextView) view.findViewById(R.id.item_name_Tv);
				holder.item_dizhi_tv = (TextView) view.findViewById(R.id.item_dizhi_tv);
				holder.item_zhuanyetype_tv= (TextView) view.findViewById(R.id.item_zhuanyetype_tv);
				holder.item_qiangshitype_tv= (TextView) view.findViewById(R.id.item_qiangshitype_tv);
				view.setTag(holder);
			}else{
				holder = (ViewHolder) view.getTag();
			}
			holder.headpic.setDefaultImageResId(R.drawable.ic_stub);
			holder.headpic.setErrorImageResId(R.drawable.ic_stub);
			// Only a non-empty value containing "http" is loaded as an image; otherwise the empty
			// URL makes the view show the stub image, which also clears a recycled row's old
			// picture.
			if(!TextUtils.isEmpty(mPeijianData.getResult().get(i).getMtz()) && mPeijianData.getResult().get(i).getMtz().contains("http")){
				holder.headpic.setImageUrl(
						mPeijianData.getResult().get(i).getMtz(),
						BitmapCache.getImageloader(PeijianMallActivity.this));
			} else {
				holder.headpic.setImageUrl("", BitmapCache.getImageloader(PeijianMallActivity.this));
			}
			holder.name.setText(mPeijianData.getResult().get(i).getDwmc());
			holder.item_dizhi_tv.setText("地址："+mPeijianData.getResult().get(i).getDwdz());
			holder.item_zhuanyetype_tv.setText("专业车型："+mPeijianData.getResult().get(i).getZycx());
			holder.item_qiangshitype_tv.setText("强势车型："+mPeijianData.getResult().get(i).getQscx());
			// The click listener is set again on each bind, so a recycled row opens the seller at
			// its current position i.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent it=new Intent();
					it.putExtra("sid",mPeijianData.getResult().get(i).getSid());
					ActivityManager.getInstance().startNextActivityWithParam(it,PeijianMallActivity.this,PeijianMallDetialActivity.class);
				}
			});
			return view;
		}
		
	}

	@Override
	protected void setStatusBar() {
		StatusBarUtil.setColor(PeijianMallActivity.this,getResources().getColor(R.color.colorPrimaryDark),0);
	}
}
