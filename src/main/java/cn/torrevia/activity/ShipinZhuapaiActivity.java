/*
 * Shows a paged, searchable list fetched from a server by posting a "querySPZPPjApplys" request
 * with the saved city id, the current page and a title keyword, then parsing the GBK-decoded reply
 * with Gson. Pull-to-refresh and load-more share the fields page and isLoadMore with the response
 * callback, which either replaces mDataBean or appends to it and then tells the adapter to redraw.
 * The adapter reads mDataBean directly, and tapping a row opens the detail screen with that row's
 * pjid. Picking a keyword on the search screen restarts the list at page 1.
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
import android.widget.Toast;

import cn.torrevia.R;
import cn.torrevia.bean.ShipinZhuapaiBean;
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

public class ShipinZhuapaiActivity extends BaseActivity implements View.OnClickListener{
    private ImageButton back;
    private TextView maintenancesearchEt;
    private TextView shaixuan;
    /**
     * Page numbers start at 1; load-more raises this before the request, and a failed or rejected
     * load-more lowers it again, so it tracks the last page that loaded.
     */
    private int page = 1;
	private CustomListView mListView;
	/**
	 * Only the load-more listener sets this true; the callback reads it to choose append or
	 * replace and which completion to signal, and resets it after every response.
	 */
	private boolean isLoadMore = false;
	private MyAdapter adapter;
	/**
	 * Null until the first successful reply; the adapter counts 0 rows while it or its result list
	 * is null.
	 */
	private ShipinZhuapaiBean mDataBean;
	private String keyword="";

	/**
	 * Must run after setContentView, because the lookups search the inflated layout; all three
	 * clickable views report to onClick.
	 */
	private void assignViews() {
		back = (ImageButton) findViewById(R.id.back);
		maintenancesearchEt = (TextView) findViewById(R.id.maintenancesearchEt);
		shaixuan = (TextView) findViewById(R.id.shaixuan_tv);
		mListView = (CustomListView) findViewById(R.id.mListView);

		back.setOnClickListener(this);
		maintenancesearchEt.setOnClickListener(this);
		shaixuan.setOnClickListener(this);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shipin_zhuapai);
		ActivityManager.getInstance().addActivity(this);
		assignViews();
		// The adapter is attached before the first getData, so the callback's notifyDataSetChanged
		// always has a list to redraw.
		adapter = new MyAdapter();
		mListView.setAdapter(adapter);
		// getStringExtra gives null when the caller passed no "keyword" extra, replacing the empty
		// default.
		keyword=getIntent().getStringExtra("keyword");

		getData();
		mListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				page = 1;
				isLoadMore = false;
				getData();
			}
		});
		mListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Example: with pages 1 and 2 shown, page becomes 3 here; a failed reply puts it
				// back to 2.
				page++;
				isLoadMore = true;
				getData();
			}
		});
		mListView.setCanRefresh(true);
		mListView.setCanLoadMore(true);
		mListView.setAutoLoadMore(true);
	}
    /**
     * Reads page and keyword at call time, so callers must set page and isLoadMore first; the
     * reply arrives later in the handler.
     */
    private void getData() {
		RequestParams params = new RequestParams();
		params.put("fn", "querySPZPPjApplys");
		params.put("cityid", SharedPreUtil.getValue(this, SharedPreUtil.CITYINFO, "cid"));
		params.put("page", page);
		params.put("title", keyword);
		MyHttpUtil.getInstance().getClient().post("http://app1.api.example:8082/EntInterface/servletLogin",params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				DialogUtil.showProgressDialog(ShipinZhuapaiActivity.this, "请稍等...", true);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				DialogUtil.dismissProgressDialog();
				try {
					// The reply bytes are decoded as GBK text before Gson parses them as JSON.
					String result = new String(bytes, "GBK");
					Log.e("result", "querySPZPPjApplys" + result);
					if (TextUtils.isEmpty(result)) {
						Toast.makeText(ShipinZhuapaiActivity.this, "暂无信息！", Toast.LENGTH_SHORT).show();
					} else {
						Gson gson = new Gson();
						ShipinZhuapaiBean tempList = gson.fromJson(result, ShipinZhuapaiBean.class);
						// A code of 0 means rows were returned; any other code shows the reply's
						// message instead.
						if (tempList.getCode()==0)
                        {
							if (isLoadMore) {
								mDataBean.getResult().addAll(tempList.getResult());
							} else {
								mDataBean = tempList;
							}
							// Example: 7 rows returned for page 3 is fewer than 10, so the list
							// shows its footer text.
							if (tempList.getResult().size() < 10) {
								mListView.setFootText();
							}
							adapter.notifyDataSetChanged();
						}else
                        {
							// A rejected refresh clears the old rows so stale results are not
							// shown; a rejected load-more only undoes the page step, e.g. 4 back
							// to 3.
							if (!isLoadMore && mDataBean != null && mDataBean.getResult() != null)
                            {
								mDataBean.getResult().clear();
								adapter.notifyDataSetChanged();
							} else if (isLoadMore) {
								page--;
							}
							DialogUtil.showToast(ShipinZhuapaiActivity.this,""+tempList.getMsg());
						}
					}
				} catch (Exception e) {
					Toast.makeText(ShipinZhuapaiActivity.this, "暂无信息！", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				} finally {
					if (isLoadMore) {
						mListView.onLoadMoreComplete();
					} else {
						mListView.onRefreshComplete();
					}
					isLoadMore = false;
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
				// Same page undo and completion as the rejected-code path, but rows already shown
				// are kept.
				if (isLoadMore)
                {
					page--;
					mListView.onLoadMoreComplete();
				} else
                {
					mListView.onRefreshComplete();
				}
				isLoadMore = false;
				DialogUtil.dismissProgressDialog();
				Toast.makeText(ShipinZhuapaiActivity.this, "暂无信息！", Toast.LENGTH_SHORT).show();
			}
		});
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.back:
				ActivityManager.getInstance().removeActivity(this);

				break;
			case R.id.maintenancesearchEt:
				Intent it=new Intent(this,SanyuanCuihuaSearchActivity.class);
				// Request code 10001 is the one onActivityResult matches to pick up the chosen
				// keyword.
				startActivityForResult(it,10001);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode==RESULT_OK)
		{
			switch (requestCode)
			{
				case 10001:
					// data is read only when the search screen returned RESULT_OK; the new keyword
					// is shown in the field and the list reloads from page 1.
					keyword = data.getStringExtra("keyword");
					maintenancesearchEt.setText(data.getStringExtra("keyword"));
					page = 1;
					getData();
					break;
			}
		}
	}

	@Override
	protected void setStatusBar() {
		StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimaryDark), 0);
	}

	private class MyAdapter extends BaseAdapter
    {

		@Override
		public int getCount() {

			return mDataBean == null || mDataBean.getResult() == null
					? 0 : mDataBean.getResult().size();
		}

		/**
		 * Placeholders only; getView reads rows from mDataBean by position.
		 */
		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			HViewHolder holder;
			// A recycled row reuses its holder, so findViewById runs only when a row is first
			// inflated.
			if(convertView == null)
			{
				convertView = LayoutInflater.from(ShipinZhuapaiActivity.this).inflate(R.layout.item_peijianlist, null);
				holder = new HViewHolder();
				holder.item_biaoti_Tv = (TextView) convertView.findViewById(R.id.item_biaoti_Tv);
				holder.item_jianjie_tv= (TextView) convertView.findViewById(R.id.item_jianjie_tv);
				holder.item_jiage_tv= (TextView) convertView.findViewById(R.id.item_jiage_tv);
				holder.item_touxiang_niv= (NetworkImageView) convertView.findViewById(R.id.item_touxiang_niv);
				convertView.setTag(holder);
			}else
			{
				holder=(HViewHolder) convertView.getTag();
			}
			holder.item_biaoti_Tv.setText(mDataBean.getResult().get(position).getPjmc());
			holder.item_jianjie_tv.setText(mDataBean.getResult().get(position).getPjjj());

			holder.item_jiage_tv.setText(mDataBean.getResult().get(position).getCsjg());
			// The stub image shows while a picture loads and when it fails.
			holder.item_touxiang_niv.setDefaultImageResId(R.drawable.ic_stub);
			holder.item_touxiang_niv.setErrorImageResId(R.drawable.ic_stub);
			// Only addresses containing "http" are loaded; any other value sets an empty URL,
			// which makes a recycled row drop its old picture and show the default.
			if (!TextUtils.isEmpty(mDataBean.getResult().get(position).getLbtp())&&mDataBean.getResult().get(position).getLbtp().contains("http"))
			{
				holder.item_touxiang_niv.setImageUrl(mDataBean.getResult().get(position).getLbtp(), BitmapCache.getImageloader(ShipinZhuapaiActivity.this));
			} else {
				holder.item_touxiang_niv.setImageUrl("", BitmapCache.getImageloader(ShipinZhuapaiActivity.this));
			}
			// A new listener is set on each bind so it captures this row's position, not the one
			// the view was first used for.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it=new Intent();
					it.putExtra("pjid",mDataBean.getResult().get(position).getPjid());
					// issp is always 1 from this list.
					it.putExtra("issp",1);
					ActivityManager.getInstance().startNextActivityWithParam(it,ShipinZhuapaiActivity.this,PeijianShangchengDetialActivity.class);
				}
			});
			return convertView;
		}

	}

	class HViewHolder
	{

		TextView item_biaoti_Tv,item_jianjie_tv,item_jiage_tv;
		NetworkImageView item_touxiang_niv;
	}
}
