/*
 * Sends one HTTP request per call on a new thread, reads the whole response body and passes it,
 * decoded as UTF-8, to the listener, or passes the exception instead. Before connecting,
 * rewriteUrl swaps either fixed host prefix for the server named in the xzb.server system
 * property, which the tests set to reach their stub server.
 */
package xzb.xiaozhaobao.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在子线程中发送http请求,结果通过HttpListener回调(回调也在子线程中)
 */
public class HttpUtils {

    /**
     * The host prefixes rewriteUrl recognises; each ends with a slash.
     */
    private static final String[] HOSTS = {"http://203.0.113.10/", "http://203.0.113.1/"};

    public interface HttpListener {
        void onFinish(String response);

        void onErro(Exception e);
    }

    /**
     * 设置了系统属性xzb.server(如http://127.0.0.1:8080)时,把服务器地址换成它
     */
    public static String rewriteUrl(String url) {
        String server = System.getProperty("xzb.server");
        if (server != null && !server.isEmpty()) {
            for (String host : HOSTS) {
                if (url.startsWith(host)) {
                    return server + url.substring(host.length() - 1);
                }
            }
        }
        // Without the property, or when no prefix matches, the URL is used as given.
        return url;
    }

    public static void sendHttpRequest(final String address, final HttpListener listener, final String method) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    // The rewrite happens when the request runs, so a property change affects
                    // every later request.
                    connection = (HttpURLConnection) new URL(rewriteUrl(address)).openConnection();
                    connection.setRequestMethod(method);
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    // An error status makes getInputStream throw, so such replies reach onErro
                    // rather than onFinish.
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    // The body is decoded only after all reads, so a multibyte character split
                    // across two 1024-byte reads still decodes correctly.
                    listener.onFinish(out.toString("UTF-8"));
                } catch (Exception e) {
                    listener.onErro(e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }
}
