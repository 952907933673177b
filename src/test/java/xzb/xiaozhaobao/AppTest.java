/*
 * Base class for the Robolectric UI tests: it shares one StubServer across tests, points HttpUtils
 * at it through xzb.server and clears the Controller singleton before each test. The helpers drive
 * screens as a user would: start and launch build activities, next follows the intent a screen
 * started last, click and type act on views, and waitFor runs the main looper while HTTP worker
 * threads finish. texts flattens a view tree into lines for assertions, and login chains these
 * steps.
 */
package xzb.xiaozhaobao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;
import xzb.xiaozhaobao.activity.LoginActvity;

/** Starts the stub server once, points the app at it and resets the app's state before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static, so one server serves every test in the JVM; later tests call reset on it instead of
     * starting another.
     */
    protected static StubServer stub;

    @Before
    public void startServer() throws Exception {
        if (stub == null) {
            stub = new StubServer();
        } else {
            stub.reset();
        }
        // Set before every test because a test may point the property at another address.
        System.setProperty("xzb.server", stub.url());
        // The private static instance is cleared by reflection so each test starts with a new
        // Controller holding no login or lists; the old controller's request queue is stopped
        // first.
        Field instance = Controller.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            Controller.getInstance(null).getRequest_queue().stop();
        }
        instance.set(null, null);
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each pass advances the main looper by 50 ms of simulated time, runs due callbacks, then
        // sleeps 10 ms of real time so background threads can progress; after ten real seconds the
        // test fails.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition never held");
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Runs the activity's start as Android does: an activity that finishes in onCreate goes no further. */
    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        return controller.get();
    }

    /** Starts the activity that the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // If the activity started nothing, intent is null and this line throws.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return launch(type, intent);
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Idling runs work the click posted, so its toasts and dialogs exist when the call
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** All texts that a view tree shows, one per line. */
    protected static String texts(View view) {
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // EditText and Button are TextViews, so empty inputs yield their hint and buttons
            // their label; an empty view without a hint yields an empty line.
            return (tv.length() == 0 && tv.getHint() != null ? tv.getHint() : tv.getText()) + "\n";
        }
        StringBuilder sb = new StringBuilder();
        // Groups that are not visible contribute nothing, while a TextView is included whatever
        // its own visibility.
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** Pulls the list down with a finger and lets go. */
    protected static void pull(View list) {
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y 100, moves in 40 steps of 20 pixels to 900 and lifts there;
        // every event shares one timestamp.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 120; y <= 900; y += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 900, 0));
    }

    /** Logs in through the login screen and returns the screen that it opened. */
    protected static MainActivity login(String account, String password) throws Exception {
        final LoginActvity login = start(LoginActvity.class);
        View root = login.getWindow().getDecorView();
        type(root, R.id.edit_id, account);
        type(root, R.id.edit_pw, password);
        click(root, R.id.btn_login);
        // The login screen finishes only on success; next then checks that it started the main
        // screen.
        waitFor(() -> login.isFinishing());
        return next(login, MainActivity.class);
    }
}
