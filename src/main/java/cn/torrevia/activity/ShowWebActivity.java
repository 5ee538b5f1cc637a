/*
 * Shows a web page named by the launching Intent's "url" extra and lets a logged-in user toggle
 * the collect state of the item named by its "nid" extra. onCreate reads both extras and calls
 * queryIsCollect. The parsed answer is kept in mDataBean, where a result of "1" counts as
 * collected, and loadsuccess picks the shoucangTv background from it. A click on shoucangTv has
 * three outcomes: it confirms and then calls cancelCollect, it calls submitCollect, or it opens
 * login first, and a return from login repeats the query. Every request posts form parameters
 * named by "fn" and parses a GBK-decoded JSON body with Gson.
 */
package cn.torrevia.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.torrevia.R;
import cn.torrevia.bean.CommonBean;
import cn.torrevia.common.ActivityManager;
import cn.torrevia.common.MyApplication;
import cn.torrevia.exmpleui.BaseActivity;
import cn.torrevia.library.StatusBarUtil;
import cn.torrevia.utils.DialogUtil;
import cn.torrevia.utils.MyHttpUtil;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class ShowWebActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Page address from the "url" extra. When it is empty, onResume only shows a toast and the
     * WebView stays blank.
     */
    private String urlPath;
    private WebView mWebView;
    private Context mContext;
    private TextView shoucangTv;
    /**
     * Item id from the "nid" extra. The query sends it as "nid", while submitCollect and
     * cancelCollect send it as "pkid".
     */
    private String nid;
    /**
     * Last parsed server answer. It stays null until a query response parses, so a click before
     * then takes the submitCollect branch.
     */
    private CommonBean mDataBean;
    private ImageButton back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_web);
        // Registers with ActivityManager so that removeActivity in the back handler has a matching
        // entry.
        ActivityManager.getInstance().addActivity(this);
        back = (ImageButton) findViewById(R.id.back);
        shoucangTv = (TextView) findViewById(R.id.shoucang_tv);
        mContext = ShowWebActivity.this;
        Intent it = getIntent();
        urlPath = it.getStringExtra("url");
        nid = it.getStringExtra("nid");
        mWebView = (WebView) findViewById(R.id.webview_wb);
        back.setOnClickListener(this);
        shoucangTv.setOnClickListener(this);

        // Runs on every creation, logged in or not. The token sent is whatever getToken returns at
        // that moment.
        queryIsCollect();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (TextUtils.isEmpty(urlPath)) {
            DialogUtil.showToast(ShowWebActivity.this, "无法加载网页！");
        } else if (mWebView.getUrl() == null) {
            // Pairs the progress dialog with the page lifecycle: it is shown on page start and
            // dismissed on finish or on error, and an error also shows a toast with the
            // description.
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                    DialogUtil.dismissProgressDialog();
                    DialogUtil.showToast(mContext, "加载失败" + description);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    DialogUtil.showProgressDialog(ShowWebActivity.this, "网页加载中", true);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    DialogUtil.dismissProgressDialog();
                    super.onPageFinished(view, url);
                }
            });
            // JavaScript is switched on before loadUrl so that the first page already runs its
            // scripts.
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.loadUrl(urlPath);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                // Back goes through ActivityManager, the counterpart of the addActivity call in
                // onCreate.
                ActivityManager.getInstance().removeActivity(ShowWebActivity.this);
                break;
            case R.id.shoucang_tv:
                if (MyApplication.getInstance(ShowWebActivity.this).isLogin()) {
                    // The result is compared through toString, so any result object that prints as
                    // "1" counts as collected. A null bean or null result falls to submitCollect.
                    if (mDataBean != null && mDataBean.getResult() != null
                            && mDataBean.getResult().toString().equals("1")) {
                        DialogUtil.showDialog(ShowWebActivity.this, "确定取消收藏？", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cancelCollect();
                            }
                        });
                    } else {
                        submitCollect();
                    }
                } else {
                    // Request code 10001 is the value onActivityResult matches to re-query after
                    // login.
                    Intent it = new Intent(ShowWebActivity.this, LoginActivity.class);
                    startActivityForResult(it, 10001);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so the query repeats even when the login screen is left
        // without logging in.
        if (requestCode == 10001) {
            queryIsCollect();
        }
    }

    /**
     * Asks the server whether nid is collected for the current token, with a progress dialog for
     * the duration of the request.
     */
    private void queryIsCollect() {
        RequestParams params = new RequestParams();
        params.put("fn", "queryIsCollect");
        params.put("nid", nid);
        params.put("token", MyApplication.getInstance(ShowWebActivity.this).getToken());
        MyHttpUtil.getInstance().getClient().post("http://app.example:8082/EntInterface/servletLogin", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                DialogUtil.showProgressDialog(ShowWebActivity.this, "请稍等...", true);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                DialogUtil.dismissProgressDialog();
                try {
                    // Decoding or Gson failures land in the catch below and show the same busy
                    // toast as an empty body.
                    String result = new String(bytes, "GBK");
                    Log.e("result", result);
                    if (TextUtils.isEmpty(result)) {
                        DialogUtil.showToast(ShowWebActivity.this, "服务器正忙，请重试");
                    } else {
                        Gson gson = new Gson();
                        // mDataBean is replaced by any parsed answer, including one with a nonzero
                        // code, but the icon is refreshed only for code 0.
                        mDataBean = gson.fromJson(result, CommonBean.class);
                        if (mDataBean.getCode() == 0) {
                            loadsuccess();
                        }
                    }
                } catch (Exception e) {
                    DialogUtil.showToast(ShowWebActivity.this, "服务器正忙，请重试");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                DialogUtil.dismissProgressDialog();
                DialogUtil.showToast(ShowWebActivity.this, "服务器正忙，请重试");
            }
        });
    }

    /**
     * Sets the icon only when logged in: shoucangicon02 for result "1" and shoucangicon01
     * otherwise. When logged out the layout's background stays as it is.
     */
    private void loadsuccess() {
        if (MyApplication.getInstance(ShowWebActivity.this).isLogin()) {
            if (mDataBean != null && mDataBean.getResult() != null
                    && mDataBean.getResult().toString().equals("1")) {
                shoucangTv.setBackgroundResource(R.drawable.shoucangicon02);
            } else {
                shoucangTv.setBackgroundResource(R.drawable.shoucangicon01);
            }
        }
    }

    /**
     * Posts fn=submitCollect with pkid and type "3". On code 0 it switches the screen to the
     * collected state.
     */
    private void submitCollect() {
        RequestParams params = new RequestParams();
        params.put("fn", "submitCollect");
        params.put("pkid", nid);
        params.put("type", "3");
        params.put("token", MyApplication.getInstance(ShowWebActivity.this).getToken());
        MyHttpUtil.getInstance().getClient().post("http://app.example:8082/EntInterface/servletLogin", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                DialogUtil.showProgressDialog(ShowWebActivity.this, "请稍等...", true);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                DialogUtil.dismissProgressDialog();
                try {
                    String result = new String(bytes, "GBK");
                    Log.e("result", result);
                    if (TextUtils.isEmpty(result)) {
                        DialogUtil.showToast(ShowWebActivity.this, "服务器正忙，请重试");
                    } else {
                        Gson gson = new Gson();
                        CommonBean bean = gson.fromJson(result, CommonBean.class);
                        if (bean.getCode() == 0) {
                            mDataBean = bean;
                            // Forces the result to "1" whatever the server returned, so the next
                            // click on shoucangTv offers cancelCollect.
                            mDataBean.setResult("1");
                            shoucangTv.setBackgroundResource(R.drawable.shoucangicon02);
                            DialogUtil.showToast(ShowWebActivity.this, "" + bean.getMsg());
                        } else {
                            DialogUtil.showToast(ShowWebActivity.this, "" + bean.getMsg());
                        }
                    }
                } catch (Exception e) {
                    DialogUtil.showToast(ShowWebActivity.this, "服务器正忙，请重试");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                DialogUtil.dismissProgressDialog();
                DialogUtil.showToast(ShowWebActivity.this, "服务器正忙，请重试");
            }
        });
    }

    /**
     * Reached only from the confirm dialog, which the click handler opens only when mDataBean
     * exists with result "1".
     */
    private void cancelCollect() {
        RequestParams params = new RequestParams();
        params.put("fn", "cancelCollect");
        params.put("pkid", nid);
        params.put("type", "3");
        params.put("token", MyApplication.getInstance(ShowWebActivity.this).getToken());
        MyHttpUtil.getInstance().getClient().post("http://app.example:8082/EntInterface/servletLogin", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                DialogUtil.showProgressDialog(ShowWebActivity.this, "请稍等...", true);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                DialogUtil.dismissProgressDialog();
                try {
                    String result = new String(bytes, "GBK");
                    Log.e("result", result);
                    if (TextUtils.isEmpty(result)) {
                        DialogUtil.showToast(ShowWebActivity.this, "服务器正忙，请重试");
                    } else {
                        Gson gson = new Gson();
                        CommonBean bean = gson.fromJson(result, CommonBean.class);
                        if (bean.getCode() == 0) {
                            // Setting "0" makes the next click take the submitCollect branch, and
                            // shoucangicon01 matches what loadsuccess shows for that state.
                            mDataBean.setResult("0");
                            shoucangTv.setBackgroundResource(R.drawable.shoucangicon01);
                            DialogUtil.showToast(ShowWebActivity.this, "" + bean.getMsg());
                        } else {
                            DialogUtil.showToast(ShowWebActivity.this, "" + bean.getMsg());
                        }
                    }
                } catch (Exception e) {
                    DialogUtil.showToast(ShowWebActivity.this, "服务器正忙，请重试");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                DialogUtil.dismissProgressDialog();
                DialogUtil.showToast(ShowWebActivity.this, "服务器正忙，请重试");
            }
        });
    }

    @Override
    protected void setStatusBar() {
        // Passes 0 as the last argument, where ToutiaoActivity passes 60 for the same call.
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimaryDark), 0);
    }
}
