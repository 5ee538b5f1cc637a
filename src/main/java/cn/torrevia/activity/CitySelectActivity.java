/*
 * Shows a grid of cities loaded from the server and saves the one the user picks. onCreate binds
 * the views and attaches a CityAdapter built from the cityList field before any data has loaded.
 * It then calls getCity, which posts the queryCityArea request; on a success code the parsed
 * CityBean replaces cityList and is handed to the adapter. Tapping a grid cell writes that city's
 * name and id into the CITYINFO preferences and closes the screen through ActivityManager, while
 * the current-city button closes it without changing anything.
 */
package cn.torrevia.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import cn.torrevia.R;
import cn.torrevia.adapter.CityAdapter;
import cn.torrevia.bean.CityBean;
import cn.torrevia.common.ActivityManager;
import cn.torrevia.common.MyApplication;
import cn.torrevia.utils.DialogUtil;
import cn.torrevia.utils.MyHttpUtil;
import cn.torrevia.utils.SharedPreUtil;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

//城市选取
public class CitySelectActivity extends AppCompatActivity {
    private RelativeLayout top;
    private ImageButton back;
    private Button dangqian_bt;
    private GridView cityGrid;
    private CityAdapter adapter;
    /**
     * Parsed server response, assigned only in getCity's success handler. The item click listener
     * reads it by grid position, so each position maps to the same index in getResult().
     */
    private CityBean cityList;

    private void assignViews() {
        top = (RelativeLayout) findViewById(R.id.top);
        back = (ImageButton) findViewById(R.id.back);
        cityGrid = (GridView) findViewById(R.id.city_grid_gd);
        dangqian_bt = (Button) findViewById(R.id.dangqian_bt);
        // Shows the name saved by an earlier pick under "cname", so the button shows the stored
        // choice rather than anything from the loaded list.
        dangqian_bt.setText(SharedPreUtil.getValue(this, SharedPreUtil.CITYINFO,"cname"));

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal goes through the same ActivityManager the activity registered with in
                // onCreate, and no selection is saved.
                ActivityManager.getInstance().removeActivity(CitySelectActivity.this);
            }
        });
        dangqian_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityManager.getInstance().removeActivity(CitySelectActivity.this);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_select);
        ActivityManager.getInstance().addActivity(this);
        assignViews();
        // cityList has not been loaded at this point; the adapter gets real data later, when
        // getCity calls notifyDataSetChanged(cityList).
        adapter = new CityAdapter(CitySelectActivity.this, cityList );

        cityGrid.setAdapter(adapter);
        getCity();
        cityGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Name and id go into the same CITYINFO store that assignViews reads "cname" from,
                // so the next time this screen opens, dangqian_bt shows this pick.
                SharedPreUtil.putValue(CitySelectActivity.this,SharedPreUtil.CITYINFO,"cname",cityList.getResult().get(position).getName());
                SharedPreUtil.putValue(CitySelectActivity.this,SharedPreUtil.CITYINFO,"cid",cityList.getResult().get(position).getCityid());
                ActivityManager.getInstance().removeActivity(CitySelectActivity.this);
            }
        });
    }

    private void getCity() {
        RequestParams params = new RequestParams();
        params.put("fn", "queryCityArea");
        params.put("cityid","0");
        params.put("token", MyApplication.getInstance(this).getToken());
        MyHttpUtil.getInstance().getClient().post("http://api.example:8082/EntInterface/servletLogin", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                DialogUtil.showProgressDialog(CitySelectActivity.this, "请稍等...", true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                DialogUtil.dismissProgressDialog();
                try {
                    // The body is decoded as GBK before parsing, and an empty body is treated as a
                    // busy server.
                    String result = new String(responseBody, "GBK");
                    Log.e("result", result);
                    if (TextUtils.isEmpty(result)) {
                        DialogUtil.showToast(CitySelectActivity.this, "服务器正忙，请重试");
                    } else {
                        Gson gson = new Gson();
                        cityList = gson.fromJson(result, CityBean.class);
                        // Code 0 is the success value; any other code shows the server's msg text
                        // and leaves the grid unchanged.
                        if (cityList.getCode() == 0) {
                            adapter.notifyDataSetChanged(cityList);
                        } else {
                            DialogUtil.showToast(CitySelectActivity.this, "" + cityList.getMsg());
                        }
                    }
                } catch (Exception e) {
                    // Decode or parse exceptions end in the same busy message as an empty body.
                    DialogUtil.showToast(CitySelectActivity.this, "服务器正忙，请重试");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                DialogUtil.dismissProgressDialog();
                DialogUtil.showToast(CitySelectActivity.this, "服务器正忙，请重试");
            }
        });
    }

}
