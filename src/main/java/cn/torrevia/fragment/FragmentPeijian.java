/*
 * Shows a paged list of items with a header of four navigation tiles, a search entry and an ad
 * slideshow, and fills it from a server. Pull-to-refresh, initData and load-more all go through
 * getData, which POSTs the current page and city id and parses the GBK-encoded JSON reply into a
 * PeijianHomeBean. A refresh replaces mDataBean, while a load-more appends the new page's items to
 * it, so the adapter always draws from that one shared object. The page and isLoadMore fields
 * carry the request's mode into the async callbacks, which then stop the matching list indicator
 * and roll the page back when a load-more fails.
 */
package cn.torrevia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.torrevia.R;
import cn.torrevia.activity.PeijianQuanbuSearchActivity;
import cn.torrevia.activity.PeijianShangchengDetialActivity;
import cn.torrevia.activity.QicheBaoyangActivity;
import cn.torrevia.activity.SanyuanCuihuaActivity;
import cn.torrevia.activity.ShipinZhuapaiActivity;
import cn.torrevia.activity.WeiqiJianceActivity;
import cn.torrevia.bean.PeijianHomeBean;
import cn.torrevia.common.ActivityManager;
import cn.torrevia.common.MyApplication;
import cn.torrevia.utils.BitmapCache;
import cn.torrevia.utils.DialogUtil;
import cn.torrevia.utils.MyHttpUtil;
import cn.torrevia.utils.SharedPreUtil;
import cn.torrevia.view.CustomListView;
import cn.torrevia.view.SlideShowView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class FragmentPeijian extends BaseFragment implements View.OnClickListener{
	private CustomListView mListView;
	private View headView;
	private RelativeLayout homeDaohang1Rl;
	private NetworkImageView mainheadIv;
	private RelativeLayout homeDaohang2Rl;
	private NetworkImageView mainheadIv1;
	private RelativeLayout homeDaohang3Rl;
	private NetworkImageView mainheadIv2;
	private RelativeLayout homeDaohang4Rl;
	private NetworkImageView mainheadIv3;
	private SlideShowView mSlideShowView;

	private TextView sousuoTv;
	/** 主界面头布局里的轮播条的父布局 **/
	private RelativeLayout mRelativeLayout;
	/**
	 * Holds every item shown so far across pages; it stays null until the first successful reply,
	 * and the adapter reports zero rows while it is null.
	 */
	private PeijianHomeBean mDataBean;
	private MyAdapter adapter;
	/**
	 * The page number sent with the next request: reset to 1 on refresh, bumped before a load-more
	 * and decremented again if that load-more fails.
	 */
	private int page=1;
	/**
	 * Tells the shared response callbacks whether the request in flight is a load-more (append) or
	 * a refresh (replace); each callback resets it to false when done.
	 */
	private boolean isLoadMore = false;
    /**
     * One-element placeholder shown by the slideshow until the server returns ads, and again
     * whenever a reply carries none.
     */
    private String[] imageUrls = { "" };// 轮播条需要的广告图片
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_peijian, container, false);
		// The header is inflated on its own and attached to the list below, so the slideshow and
		// tiles scroll away with the items.
		headView = LayoutInflater.from(getActivity()).inflate(R.layout.head_fragment_peijian, null);
		assignViews(view,headView);
		mRelativeLayout = (RelativeLayout)headView.findViewById(R.id.rel_viewpager);
		mSlideShowView = new SlideShowView(mRelativeLayout, getActivity());
		// Starts the slideshow on the placeholder array with no link targets; loadSuccess swaps in
		// real ads later.
		mSlideShowView.init(imageUrls, null);
		adapter = new MyAdapter();
		mListView.addHeaderView(headView);
		mListView.setAdapter(adapter);
		mListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				page =1;
				isLoadMore= false;
				getData();
			}
		});
		mListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				// The page is raised before the request, so getData sends the next page; for
				// example, after page 2 the load-more asks for page 3.
				page++;
				isLoadMore = true;
				getData();
			}
		});
		mListView.setCanRefresh(true);
		mListView.setCanLoadMore(true);
		mListView.setAutoLoadMore(true);
		return view;
	}
	@Override
	public void initData() {
		// Only the page is reset here; isLoadMore keeps whatever value it holds, and callbacks
		// reset it to false after every reply.
		page = 1;
		getData();
	}
	private void assignViews(View view,View headView) {
		mListView = (CustomListView)view.findViewById(R.id.mListView);
		sousuoTv = (TextView)view.findViewById(R.id.sousuo_tv);
		homeDaohang1Rl = (RelativeLayout)headView.findViewById(R.id.home_daohang1_rl);
		mainheadIv = (NetworkImageView)headView.findViewById(R.id.mainheadIv);
		homeDaohang2Rl = (RelativeLayout)headView.findViewById(R.id.home_daohang2_rl);
		mainheadIv1 = (NetworkImageView)headView.findViewById(R.id.mainheadIv1);
		homeDaohang3Rl = (RelativeLayout)headView.findViewById(R.id.home_daohang3_rl);
		mainheadIv2 = (NetworkImageView)headView.findViewById(R.id.mainheadIv2);
		homeDaohang4Rl = (RelativeLayout)headView.findViewById(R.id.home_daohang4_rl);
		mainheadIv3 = (NetworkImageView)headView.findViewById(R.id.mainheadIv3);
		
		homeDaohang1Rl.setOnClickListener(this);
		homeDaohang2Rl.setOnClickListener(this);
		homeDaohang3Rl.setOnClickListener(this);
		homeDaohang4Rl.setOnClickListener(this);
		sousuoTv.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void getData(){
		String cityid = SharedPreUtil.getValue(getActivity(),SharedPreUtil.CITYINFO,"cid");
		// With no stored city id a fixed default is sent instead, so the request always carries a
		// cityid.
		if(cityid.isEmpty()) {
			cityid = "320100";
		}
		RequestParams params = new RequestParams();
		params.put("fn", "pjApplyFirstInfo");
		params.put("cityid", cityid);
		params.put("page", page);
		params.put("token", MyApplication.getInstance(getActivity()).getToken());
		// The handler's callbacks read page, isLoadMore and mDataBean when the reply arrives, not
		// when the request was sent.
		MyHttpUtil.getInstance().getClient().post("http://app1.autoparts.example:8082/EntInterface/servletLogin",params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			};
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					 // The body is decoded as GBK before JSON parsing, so Chinese text in the
					 // reply is read with that charset.
					 String result = new String(responseBody, "GBK");
					 Log.e("result", "pjApplyFirstInfo:"+result);
					if(TextUtils.isEmpty(new String(responseBody))){
						DialogUtil.showToast(getActivity(), "服务器正忙，请重试");
					}else{
						Gson gson = new Gson();
						PeijianHomeBean tempList = gson.fromJson(result, PeijianHomeBean.class);
						// A code of 0 means success; on load-more the new items are appended to
						// the list already held, which relies on an earlier refresh having set
						// mDataBean.
						if(tempList.getCode() == 0){
							if(isLoadMore){
								mDataBean.getResult().getTjPjs().addAll(tempList.getResult().getTjPjs());
							}else{
								mDataBean = tempList;
							}
							loadSuccess();
							adapter.notifyDataSetChanged();
							// A page with fewer than 10 items is taken as the last one: a reply of
							// 7 items switches the footer to its end text.
							if(tempList.getResult().getTjPjs().size()<10){
								mListView.setFootText();
							}
						}else{
							// On an error code a refresh empties the shown list, while a load-more
							// only steps the page back, e.g. 3 to 2, so the next load-more asks
							// for page 3 again.
							if(!isLoadMore && mDataBean != null){
								mDataBean.getResult().getTjPjs().clear();
								adapter.notifyDataSetChanged();
							}else if(isLoadMore){
								page--;
							}
							DialogUtil.showToast(getActivity(), ""+tempList.getMsg());
						}
					}
				} catch (Exception e) {
					DialogUtil.showToast(getActivity(), "服务器正忙，请重试");
					e.printStackTrace();
				}finally{
					// Runs after success, error code or parse exception alike, so the list's
					// spinner never stays on after a reply.
					if (isLoadMore) {
						mListView.onLoadMoreComplete();
					} else {
						mListView.onRefreshComplete();
					}
					isLoadMore = false;
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Network failure mirrors the error-code path: a failed load-more undoes its page
				// increment, and the matching indicator is stopped.
				if (isLoadMore) {
					page--;
					mListView.onLoadMoreComplete();
				} else {
					mListView.onRefreshComplete();
				}
				isLoadMore = false;
				DialogUtil.dismissProgressDialog();
				DialogUtil.showToast(getActivity(), "服务器正忙，请重试");
			}
		});
	}
	
	/**
	 * Builds two parallel arrays from the ads, image i paired with link i, and hands them to the
	 * slideshow; with no ads it falls back to the placeholder and null links.
	 */
	private void loadSuccess() {
		/**
		 * 处理轮播条的数据
		 */
		try {
			if (mDataBean.getResult() != null && mDataBean.getResult().getAds() != null && mDataBean.getResult().getAds().size() > 0) {
				// This local array shadows the placeholder field, which the else branch reaches
				// through this.imageUrls.
				String[] imageUrls = new String[mDataBean.getResult().getAds().size()];
				String[] imageForUrls = new String[mDataBean.getResult().getAds().size()];
					for (int i = 0; i < mDataBean.getResult().getAds().size(); i++) {
						imageUrls[i] = mDataBean.getResult().getAds().get(i).getImage();
						imageForUrls[i] = mDataBean.getResult().getAds().get(i).getUrl();
					}
					mSlideShowView.setNewDate(imageUrls ,imageForUrls);
			}else {
				mSlideShowView.setNewDate(this.imageUrls ,null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	public View initView() {
		return null;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sousuo_tv:
			ActivityManager.getInstance().startNextActivity(getActivity(), PeijianQuanbuSearchActivity.class);
			break;
		case R.id.home_daohang1_rl:
			ActivityManager.getInstance().startNextActivity(getActivity(), WeiqiJianceActivity.class);
			break;
		case R.id.home_daohang2_rl:
			// The second tile opens its screen with an empty keyword extra, unlike the other
			// tiles, which pass nothing.
			Intent it = new Intent();
			it.putExtra("keyword", "");
			ActivityManager.getInstance().startNextActivityWithParam(it,getActivity(), ShipinZhuapaiActivity.class);
			break;
		case R.id.home_daohang3_rl:
			ActivityManager.getInstance().startNextActivity(getActivity(), SanyuanCuihuaActivity.class);
			break;
		case R.id.home_daohang4_rl:
			ActivityManager.getInstance().startNextActivity(getActivity(), QicheBaoyangActivity.class);
			break;
		}
	}
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Returns 0 when mDataBean, its result or its item list is null or empty; otherwise
			// the number of items in that list.
			return mDataBean!=null&&mDataBean.getResult()!=null&&mDataBean.getResult().getTjPjs()!=null&&mDataBean.getResult().getTjPjs().size()>0 ? mDataBean.getResult().getTjPjs().size():0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup parent) {
			HViewHolder holder;
			// Views are recycled: a new row is inflated and its holder stored in the tag only the
			// first time, later binds reuse it.
			if(convertView==null){
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_peijian_fragment, null);
				holder = new HViewHolder();
				holder.item_biaoti_Tv = (TextView)convertView.findViewById(R.id.item_biaoti_Tv);
				holder.item_jianjie_tv = (TextView)convertView.findViewById(R.id.item_jianjie_tv);
				holder.item_jiage_tv= (TextView)convertView.findViewById(R.id.item_jiage_tv);
				holder.item_touxiang_niv = (NetworkImageView)convertView.findViewById(R.id.item_touxiang_niv);
				convertView.setTag(holder);
			}else{
				holder = (HViewHolder)convertView.getTag();
			}
			
			holder.item_biaoti_Tv.setText(mDataBean.getResult().getTjPjs().get(i).getPjmc());
			holder.item_jianjie_tv.setText(mDataBean.getResult().getTjPjs().get(i).getPjjj());
			holder.item_jiage_tv.setText(""+mDataBean.getResult().getTjPjs().get(i).getCsjg());
			// The stub images are set on every bind because a recycled row may still carry the
			// settings of an earlier item.
			holder.item_touxiang_niv.setDefaultImageResId(R.drawable.ic_stub);
			holder.item_touxiang_niv.setErrorImageResId(R.drawable.ic_stub);
			// Only image values containing "http" are loaded; any other value sets an empty URL so
			// a recycled row does not keep the previous item's picture.
			if(!TextUtils.isEmpty(mDataBean.getResult().getTjPjs().get(i).getLbtp())
					&& mDataBean.getResult().getTjPjs().get(i).getLbtp().contains("http")){
				holder.item_touxiang_niv.setImageUrl(mDataBean.getResult().getTjPjs().get(i).getLbtp(), BitmapCache.getImageloader(getActivity()));
			}else{
				holder.item_touxiang_niv.setDefaultImageResId(R.drawable.ic_stub);
				holder.item_touxiang_niv.setErrorImageResId(R.drawable.ic_stub);
				holder.item_touxiang_niv.setImageUrl("", BitmapCache.getImageloader(getActivity()));
			}
			// A new listener is set on each bind; it looks up the item at position i in mDataBean
			// when tapped and passes its pjid to the detail screen.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					it.putExtra("pjid", mDataBean.getResult().getTjPjs().get(i).getPjid());
					ActivityManager.getInstance().startNextActivityWithParam(it, getActivity(), PeijianShangchengDetialActivity.class);
				}
			});
			return convertView;
		}
	}
	
	/**
	 * Caches a row's child views in its tag so getView skips findViewById on reused rows.
	 */
	class HViewHolder{
		TextView item_biaoti_Tv;
		TextView item_jianjie_tv;
		TextView item_jiage_tv;
		NetworkImageView item_touxiang_niv;
	}
}
