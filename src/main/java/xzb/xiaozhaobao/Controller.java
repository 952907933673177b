/*
 * Process-wide singleton holding the login flag, the current User, one shared Volley request queue
 * with an image loader on it, and the two recruitment lists that other screens read and search.
 * The queue's HTTP stack passes every URL through HttpUtils.rewriteUrl before sending it. Images
 * are kept in a small in-memory LRU cache keyed by URL.
 */
package xzb.xiaozhaobao;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import xzb.xiaozhaobao.entity.Information;
import xzb.xiaozhaobao.entity.User;
import xzb.xiaozhaobao.utils.HttpUtils;

/**
 * 全局变量:登录状态、当前用户、网络请求队列和招聘列表
 */
public class Controller {

    /**
     * Created lazily by getInstance, and later calls return the same object, so state set on one
     * screen is visible on every other.
     */
    private static Controller instance;

    private boolean isLogin;
    private User user;
    private RequestQueue request_queue;
    private ImageLoader imageloader;
    private ArrayList<Information> demand_list = new ArrayList<Information>();
    private ArrayList<Information> internship_list = new ArrayList<Information>();

    private Controller(Context context) {
        request_queue = Volley.newRequestQueue(context, new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String url) {
                return HttpUtils.rewriteUrl(url);
            }
        }));
        imageloader = new ImageLoader(request_queue, new ImageLoader.ImageCache() {
            // sizeOf is not overridden, so the LruCache counts entries: at most 20 bitmaps are
            // held, whatever their byte size. Adding a 21st evicts the least recently used one.
            private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * 第一次调用时需要传入context,之后可以传null
     */
    public static synchronized Controller getInstance(Context context) {
        if (instance == null) {
            // The application context is stored so the queue does not keep a short-lived Activity
            // alive. The context is read only on this first call, so later callers may pass null.
            instance = new Controller(context.getApplicationContext());
        }
        return instance;
    }

    public boolean getIsLogin() {
        return isLogin;
    }

    public void setIsLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public RequestQueue getRequest_queue() {
        return request_queue;
    }

    public ImageLoader getImageloader() {
        return imageloader;
    }

    /**
     * The list object itself is returned, not a copy, so a caller that clears it or adds to it
     * changes what every screen sees.
     */
    public ArrayList<Information> getDemand_list() {
        return demand_list;
    }

    public ArrayList<Information> getInternship_list() {
        return internship_list;
    }
}
