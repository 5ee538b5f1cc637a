/*
 * Shows the web page whose address arrives in the "url" intent extra. The page is loaded in
 * onResume rather than onCreate, so coming back to this screen loads the page again. While
 * loading, a WebViewClient shows a progress dialog from page start to page finish, and it
 * dismisses the dialog and shows a toast if loading fails. JavaScript is enabled before the load.
 */
package cn.torrevia.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.torrevia.R;
import cn.torrevia.common.ActivityManager;
import cn.torrevia.utils.DialogUtil;

public class QichetiaojianWebActivity extends Activity implements View.OnClickListener{

    private WebView mWebView;
    private String urlPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qichetiaojian_web);

        urlPath = getIntent().getStringExtra("url");
        findViewById(R.id.back).setOnClickListener(this);
        mWebView = (WebView) findViewById(R.id.webview_wb);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A missing or empty "url" extra only shows a toast; the WebView is left blank.
        if (TextUtils.isEmpty(urlPath)) {
            DialogUtil.showToast(this, "无法加载网页！");
        } else {
            // The client is installed before loadUrl so that the first page's start and finish
            // callbacks drive the progress dialog.
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    DialogUtil.dismissProgressDialog();
                    DialogUtil.showToast(QichetiaojianWebActivity.this, "加载失败" + description);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    DialogUtil.showProgressDialog(QichetiaojianWebActivity.this, "网页加载中", true);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    DialogUtil.dismissProgressDialog();
                    super.onPageFinished(view, url);
                }
            });
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.loadUrl(urlPath);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                // Closing goes through ActivityManager like the other screens, even though this
                // one does not call addActivity in onCreate.
                ActivityManager.getInstance().removeActivity(this);
                break;
        }
    }
}
