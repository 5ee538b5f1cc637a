/*
 * Shows the details of one training entry, whose id arrives as the tid Intent extra, and lets the
 * user call its contact number. onCreate binds the views and calls getData, which posts tid
 * together with the app's token. A successful reply is parsed into mDataBean, and loadSuccess then
 * fills the text views and the lecturer image. Both call actions read the phone field from
 * mDataBean, so they do nothing until a reply with a non-empty number has been stored.
 */
package cn.torrevia.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.torrevia.R;
import cn.torrevia.bean.PeixunXinxiDetialBean;
import cn.torrevia.common.ActivityManager;
import cn.torrevia.common.MyApplication;
import cn.torrevia.exmpleui.BaseActivity;
import cn.torrevia.library.StatusBarUtil;
import cn.torrevia.utils.BitmapCache;
import cn.torrevia.utils.DialogUtil;
import cn.torrevia.utils.MyHttpUtil;
import cn.torrevia.view.MixtureTextView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class PeixunXinxiDetialActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton back;
    private TextView baomingTv;
    private RelativeLayout baomingdianhuaRl;
    private TextView biaotiTv;
    private TextView shijianTv;
    private TextView didianTv;
    private TextView peixunfeiTv;
    private TextView peixunneirongTv;
    private TextView jiangshijieshaoTv;
    private TextView jiangshinameTv;
    private MixtureTextView idMixtureTextview;
    private NetworkImageView jiangshitouxiangNiv;
    /**
     * Parsed reply; it stays null until the first response body is parsed, and both click handlers
     * check it before use.
     */
    private PeixunXinxiDetialBean mDataBean;
    /**
     * Id of the entry to fetch; it is read from the launching Intent before getData runs.
     */
    private String tid="";
    private TextView dianhuaTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_peixun_xinxi_detial);
        ActivityManager.getInstance().addActivity(this);
        assignViews();
        tid=getIntent().getStringExtra("tid");
        getData();
    }

    private void assignViews() {
        back = (ImageButton)findViewById( R.id.back );
        baomingTv = (TextView)findViewById( R.id.baoming_tv );
        baomingdianhuaRl = (RelativeLayout)findViewById( R.id.baomingdianhua_rl );
        dianhuaTv = (TextView)findViewById( R.id.dianhua_tv );
        biaotiTv = (TextView)findViewById( R.id.biaoti_tv );
        shijianTv = (TextView)findViewById( R.id.shijian_tv );
        didianTv = (TextView)findViewById( R.id.didian_tv );
        peixunfeiTv = (TextView)findViewById( R.id.peixunfei_tv );
        peixunneirongTv = (TextView)findViewById( R.id.peixunneirong_tv );
        jiangshijieshaoTv = (TextView)findViewById( R.id.jiangshijieshao_tv );
        jiangshinameTv = (TextView)findViewById( R.id.jiangshiname_tv );
        idMixtureTextview = (MixtureTextView)findViewById( R.id.id_mixtureTextview );
        jiangshitouxiangNiv = (NetworkImageView)findViewById( R.id.jiangshitouxiang_niv );
        back.setOnClickListener( this );
        baomingdianhuaRl.setOnClickListener( this );
        baomingTv.setOnClickListener( this );
    }

    @Override
    public void onClick( View view ) {
        switch (view.getId()){
            case R.id.back:
                ActivityManager.getInstance().removeActivity(this);
                break;
            case R.id.baomingdianhua_rl:
                // The row offers a chooser over the comma-separated numbers; see ShowChoise.
                if (mDataBean!=null&&mDataBean.getResult()!=null&&!TextUtils.isEmpty(mDataBean.getResult().getTeleno())){
                    ShowChoise();
                }
                break;
            case R.id.baoming_tv:
                if (mDataBean!=null&&mDataBean.getResult()!=null&&!TextUtils.isEmpty(mDataBean.getResult().getTeleno())){
                    // Unlike the row, this button asks for confirmation first and dials the whole
                    // phone field as one number, without splitting it on commas.
                    AlertDialog.Builder builder = new AlertDialog.Builder(PeixunXinxiDetialActivity.this);
                    builder.setTitle("提示");
                    builder.setMessage("是否拨打客服电话"+mDataBean.getResult().getTeleno()+"\n");
                    builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent=new Intent();
                            // ACTION_CALL places the call directly instead of opening the dialer
                            // with the number filled in.
                            intent.setAction(Intent.ACTION_CALL);
                            intent.setData(Uri.parse("tel:"+mDataBean.getResult().getTeleno()));
                            startActivity(intent);
                        }
                    });
                    builder.setNegativeButton("否",null);
                    builder.show();
                }
                break;
        }
    }

    /**
     * Splits the phone field on commas and lists each piece; for example, a value holding two
     * numbers separated by a comma gives two items, and tapping the second dials phones[1]. A
     * value with no comma yields a single item.
     */
    private void ShowChoise() {
        AlertDialog.Builder builder = new AlertDialog.Builder(PeixunXinxiDetialActivity.this);
        builder.setTitle("客服电话");
        final String [] phones=mDataBean.getResult().getTeleno().split(",");
        builder.setItems(phones, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent=new Intent();
                intent.setAction(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:"+phones[which]));
                startActivity(intent);
            }
        });
        builder.show();
    }

    private void getData(){
        RequestParams requestParams = new RequestParams();
        requestParams.put("fn", "queryTrainsInfo");
        requestParams.put("tid",tid);
        // The token held by the application object is sent along with tid.
        requestParams.put("token", MyApplication.getInstance(this).getToken());
        MyHttpUtil.getInstance().getClient().post("http://app1.api.example:8082/EntInterface/servletLogin", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                DialogUtil.showProgressDialog(PeixunXinxiDetialActivity.this, "请稍等...", true);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                DialogUtil.dismissProgressDialog();
                try {
                    // The body is decoded as GBK; an empty string shows the busy toast instead of
                    // being parsed.
                    String result = new String(bytes, "GBK");
                    Log.e("result", result);
                    if (TextUtils.isEmpty(result)){
                        DialogUtil.showToast(PeixunXinxiDetialActivity.this,"服务器正忙，请重试");
                    }else{
                        Gson mGson=new Gson();
                        // mDataBean is replaced even when the code is non-zero, so the call
                        // actions then use whatever result that reply carried.
                        mDataBean=mGson.fromJson(result,PeixunXinxiDetialBean.class);
                        // Code 0 is success; any other code shows the server's msg as a toast.
                        if (mDataBean.getCode()==0){
                            loadSuccess();
                        }else{
                            DialogUtil.showToast(PeixunXinxiDetialActivity.this,""+mDataBean.getMsg());
                        }
                    }
                } catch (Exception e) {
                    // Parse errors, and null fields touched while loadSuccess fills the views, end
                    // up here with the same toast as a network failure.
                    DialogUtil.showToast(PeixunXinxiDetialActivity.this,"服务器正忙，请重试");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                DialogUtil.dismissProgressDialog();
                DialogUtil.showToast(PeixunXinxiDetialActivity.this,"服务器正忙，请重试");
            }
        });
    }

    private void loadSuccess() {
        biaotiTv.setText(mDataBean.getResult().getTitle());
        shijianTv.setText("培训时间："+mDataBean.getResult().getTrasdt());
        didianTv.setText("培训地点："+mDataBean.getResult().getAddress());
        peixunfeiTv.setText("培训费："+mDataBean.getResult().getPrice());
        peixunneirongTv.setText("培训内容："+mDataBean.getResult().getDetail());
        // The lecturer image is set only for a non-empty value containing http; otherwise the view
        // is left as the layout defines it.
        if (!TextUtils.isEmpty(mDataBean.getResult().getHeadpic())&& mDataBean.getResult().getHeadpic().contains("http")){
            jiangshitouxiangNiv.setDefaultImageResId(R.drawable.ic_stub);
            jiangshitouxiangNiv.setErrorImageResId(R.drawable.ic_stub);
            jiangshitouxiangNiv.setImageUrl( mDataBean.getResult().getHeadpic(), BitmapCache.getImageloader(PeixunXinxiDetialActivity.this));
        }
        jiangshinameTv.setText(mDataBean.getResult().getName());
        // A leading newline is added before the summary text in the mixed text view.
        idMixtureTextview.setText("\n"+mDataBean.getResult().getSummary());
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimaryDark), 0);
    }
}
