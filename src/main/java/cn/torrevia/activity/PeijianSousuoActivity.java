/*
 * Shows a paged, searchable list of parts entries from an HTTP endpoint and opens a detail screen
 * with the entry's pjid when a row is tapped. Every fetch goes through getData, which posts the
 * current page and keyword. Its response handler either replaces mDataBean (refresh or new search)
 * or appends to its result list (load more), then tells MyAdapter to redraw. The list callbacks
 * and the response handler share page and isLoadMore, so both must be set before getData runs and
 * are rolled back or reset once a reply or failure arrives. Tapping the search field opens a
 * search screen whose returned keyword restarts the list at page 1.
 */
package cn.torrevia.activity;

import android.app.Activity;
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

public class PeijianSousuoActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton back;
    private TextView maintenancesearchEt;
    private TextView shaixuan;
    private CustomListView mListView;
    private MyAdapter adapter;
    /**
     * One-based page number sent to the server; it is incremented before a load-more request and
     * decremented again if that request fails or returns a non-zero code, so the next attempt
     * retries the same page.
     */
    private int page=1;
    /**
     * Latest parsed response; it is null until the first successful reply, and MyAdapter.getCount
     * checks for that so the list shows no rows before then.
     */
    private ShipinZhuapaiBean mDataBean;
    /**
     * True only while a load-more request is outstanding; the response handler reads it to choose
     * between appending and replacing and to pick which list completion call to make, then resets
     * it to false.
     */
    private boolean isLoadMore=false;
    /**
     * Search text sent as the title parameter; it comes from the launching Intent's keyword extra
     * and is replaced when the search screen returns a result.
     */
    private String keyword="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_peijian_sousuo);
        ActivityManager.getInstance().addActivity(this);
        assignViews();
        adapter=new MyAdapter();
        mListView.setAdapter(adapter);
        // Read before the first getData call so the initial request is already filtered by the
        // keyword passed in.
        keyword=getIntent().getStringExtra("keyword");
        getData();
        mListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts at page 1 and clears the load-more flag so the reply
                // replaces the current list instead of extending it.
                page=1;
                isLoadMore=false;
                getData();
            }
        });
        mListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // page is advanced before the request; for example, going from page 2 to 3 and
                // then failing sets it back to 2.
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
     * Holds a row's child views in the row's tag so recycled rows skip findViewById.
     */
    class HViewHolder{
        TextView item_biaoti_Tv;
        TextView item_jianjie_tv;
        TextView item_jiage_tv;
        NetworkImageView item_touxiang_niv;
    }

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (mDataBean==null||mDataBean.getResult()==null){
                return 0;
            }
            return mDataBean.getResult().size();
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
        public View getView( int position,  View convertView,  ViewGroup viewGroup) {
            HViewHolder holder;
            // A null convertView means there is no row to recycle, so a new one is inflated and
            // its holder is stored as the tag; otherwise the stored holder is reused.
            if (convertView==null){
                convertView= LayoutInflater.from(PeijianSousuoActivity.this).inflate(R.layout.item_peijianlist,null);
                holder=new HViewHolder();
                holder.item_biaoti_Tv= (TextView) convertView.findViewById(R.id.item_biaoti_Tv);
                holder.item_jianjie_tv= (TextView) convertView.findViewById(R.id.item_jianjie_tv);
                holder.item_jiage_tv= (TextView) convertView.findViewById(R.id.item_jiage_tv);
                holder.item_touxiang_niv= (NetworkImageView) convertView.findViewById(R.id.item_touxiang_niv);
                convertView.setTag(holder);
            }else{
                holder= (HViewHolder) convertView.getTag();
            }
            holder.item_biaoti_Tv.setText(mDataBean.getResult().get(position).getPjmc());
            holder.item_jianjie_tv.setText(mDataBean.getResult().get(position).getPjjj());
            holder.item_jiage_tv.setText(mDataBean.getResult().get(position).getCsjg());
            holder.item_touxiang_niv.setDefaultImageResId(R.drawable.ic_stub);
            holder.item_touxiang_niv.setErrorImageResId(R.drawable.ic_stub);
            // Only values containing http are loaded as images; anything else, including null or
            // empty, passes an empty URL so the view falls back to the default drawable instead of
            // keeping a recycled row's image.
            if (!TextUtils.isEmpty(mDataBean.getResult().get(position).getLbtp())&& mDataBean.getResult().get(position).getLbtp().contains("http")){
                holder.item_touxiang_niv.setImageUrl(mDataBean.getResult().get(position).getLbtp(), BitmapCache.getImageloader(PeijianSousuoActivity.this));
            } else {
                holder.item_touxiang_niv.setImageUrl("", BitmapCache.getImageloader(PeijianSousuoActivity.this));
            }
            // The listener is reattached on every bind so a recycled row opens the entry now at
            // its position and passes that entry's pjid to the detail screen.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent it=new Intent();
                    it.putExtra("pjid",mDataBean.getResult().get(position).getPjid());
                    ActivityManager.getInstance().startNextActivityWithParam(it,PeijianSousuoActivity.this,PeijianShangchengDetialActivity.class);
                }
            });
            return convertView;
        }
    }
    private void getData(){
        RequestParams requestParams=new RequestParams();
        // fn names the server function, cityid comes from the stored city info, and page and title
        // carry the paging and search state.
        requestParams.put("fn","querySYCHPjApplys");
        requestParams.put("type","1");
        requestParams.put("cityid", SharedPreUtil.getValue(PeijianSousuoActivity.this, SharedPreUtil.CITYINFO,"cid"));
        requestParams.put("page",page);
        requestParams.put("title",keyword);
        MyHttpUtil.getInstance().getClient().post("http://app1.api.example:8082/EntInterface/servletLogin", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                DialogUtil.showProgressDialog(PeijianSousuoActivity.this, "请稍等...", true);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                DialogUtil.dismissProgressDialog();
                try {
                    // The body is decoded as GBK before being parsed as JSON into
                    // ShipinZhuapaiBean.
                    String result = new String(bytes,"GBK");
                    Log.e("result", "querySPZPPjApplys" + result);
                    if (TextUtils.isEmpty(result)){
                        Toast.makeText(PeijianSousuoActivity.this,"暂无信息！",Toast.LENGTH_SHORT).show();
                    }else{
                        Gson mGson=new Gson();
                        ShipinZhuapaiBean tempList=mGson.fromJson(result,ShipinZhuapaiBean.class);
                        // Code 0 means success: a load more appends the new rows to the existing
                        // list, while any other request replaces mDataBean with the new response.
                        if (tempList.getCode()==0){
                            if (isLoadMore){
                                mDataBean.getResult().addAll(tempList.getResult());
                            }else{
                                mDataBean=tempList;
                            }
                            // A page with fewer than 10 entries is treated as the last one; for
                            // example, a reply of 7 rows calls setFootText on the list.
                            if (tempList.getResult().size()<10){
                                mListView.setFootText();
                            }
                            adapter.notifyDataSetChanged();
                        }else{
                            // On a non-zero code, a refresh clears the rows shown so results from
                            // the previous query do not linger, while a failed load more undoes
                            // the page increment.
                            if (!isLoadMore&&mDataBean!=null&&mDataBean.getResult()!=null){
                                mDataBean.getResult().clear();
                                adapter.notifyDataSetChanged();
                            }else if (isLoadMore){
                                page--;
                            }
                            DialogUtil.showToast(PeijianSousuoActivity.this,""+tempList.getMsg());
                        }
                    }
                } catch (Exception e) {
                    // Decoding or parsing errors, and a null result list hit while reading the
                    // reply, end up here with a generic toast.
                    Toast.makeText(PeijianSousuoActivity.this,"暂无信息！",Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }finally {
                    // Runs on every success path so the matching list indicator is closed and the
                    // flag is reset before the next request.
                    if (isLoadMore){
                        mListView.onLoadMoreComplete();
                    }else{
                        mListView.onRefreshComplete();
                    }
                    isLoadMore=false;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseString, Throwable throwable) {
                // Failure mirrors the success cleanup and also rolls the page back when the
                // request was a load more.
                if (isLoadMore){
                    page--;
                    mListView.onLoadMoreComplete();
                }else{
                    mListView.onRefreshComplete();
                }
                isLoadMore=false;
                DialogUtil.dismissProgressDialog();
                Toast.makeText(PeijianSousuoActivity.this,"暂无信息！",Toast.LENGTH_SHORT).show();
            }

        });
    }
    private void assignViews() {
        back = (ImageButton)findViewById( R.id.back );
        maintenancesearchEt = (TextView)findViewById( R.id.maintenancesearchEt );
        shaixuan = (TextView)findViewById( R.id.shaixuan_tv );
        mListView = (CustomListView)findViewById( R.id.mListView );
        back.setOnClickListener( this );
        maintenancesearchEt.setOnClickListener( this );
        shaixuan.setOnClickListener( this );
    }

    @Override
    public void onClick( View view ) {
        switch (view.getId()){
            case R.id.back:
            ActivityManager.getInstance().removeActivity(this);
                break;
            case R.id.maintenancesearchEt:
            // Request code 10001 is matched in onActivityResult to pick up the search screen's
            // keyword.
            startActivityForResult(new Intent(this, SanyuanCuihuaSearchActivity.class),10001);
                break;
            case R.id.shaixuan_tv:
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result restarts the list: the new keyword is shown in the search field and
        // the list reloads from page 1.
        if (resultCode== Activity.RESULT_OK){
            switch (requestCode){
                case 10001:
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
}
