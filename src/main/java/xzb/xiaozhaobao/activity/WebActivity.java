/*
 * Shows one web page, taken from the "url" extra, under a title taken from the "title" extra. Both
 * are read in initData before initView loads them, and startAction puts both extras.
 */
package xzb.xiaozhaobao.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import xzb.xiaozhaobao.BaseActivity;
import xzb.xiaozhaobao.R;

/**
 * 显示一个网页(广告详情、就业网资料)
 */
public class WebActivity extends BaseActivity {
    private LinearLayout btn_back;
    private TextView tv_title;
    private WebView web_view;

    private String url;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_web);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
    }

    @Override
    protected void findView() {
        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        web_view = (WebView) findViewById(R.id.web_view);
    }

    @Override
    protected void initView() {
        tv_title.setText(title);
        // JavaScript is enabled for the page's scripts, and the plain WebViewClient keeps link
        // navigation inside this WebView instead of passing it to an external browser.
        web_view.getSettings().setJavaScriptEnabled(true);
        web_view.setWebViewClient(new WebViewClient());
        web_view.loadUrl(url);
    }

    @Override
    protected void setListener() {
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.hold, R.anim.push_right_out);
            }
        });
    }

    /**
     * The extra keys must match the ones read in initData.
     */
    public static void startAction(Context context, String url, String title) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }
}
