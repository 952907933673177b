/*
 * Base for the app's screens. Its onCreate runs four abstract hooks in a fixed order, so
 * subclasses load data, look up views, fill them and attach listeners. sendRequest wraps a Volley
 * GET and judges the JSON reply by its "code" field. A subclass must call setContentView before
 * super.onCreate, because findView runs inside it and findViewById needs the layout.
 */
package xzb.xiaozhaobao;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有Activity的基类,子类先setContentView再调用super.onCreate
 */
public abstract class BaseActivity extends FragmentActivity {

    protected final String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData runs first so initView can use loaded data, and findView must come before
        // initView and setListener, which both touch views.
        initData();
        findView();
        initView();
        setListener();
    }

    protected abstract void initData();

    protected abstract void findView();

    protected abstract void initView();

    protected abstract void setListener();

    /**
     * 发送请求:服务器返回code 200时执行onSuccess,否则提示failText
     */
    protected void sendRequest(String url, final String failText, final Runnable onSuccess) {
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    // Only an exact code of 200 counts as success. A reply such as {"code":500},
                    // text that is not JSON, or JSON without "code" falls through to the failText
                    // toast.
                    if (new JSONObject(s).getInt("code") == 200) {
                        onSuccess.run();
                        return;
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "onResponse ", e);
                }
                Toast.makeText(BaseActivity.this, failText, Toast.LENGTH_SHORT).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Any Volley error, including a timeout, no connection or an HTTP error status,
                // shows the same connection message, and onSuccess does not run.
                Toast.makeText(BaseActivity.this, "链接超时，请检测你的网络状态", Toast.LENGTH_SHORT).show();
            }
        });
        Controller.getInstance(this).getRequest_queue().add(request);
    }
}
