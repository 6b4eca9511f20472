package com.ixdera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.balance.TrackFragment;
import app.util.ActivityLoader;
import app.util.ApiConstants;
import app.util.LoaderDialog;
import app.util.Prefs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import server.StandInServer;

/**
 * Runs the app under Robolectric against the stand-in server, started in this JVM on a free port
 * and reached through the api.base setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StandInServer server;
    /** Replies that a test puts in place of the server's for some API names (see answer). */
    static final Map<String, String> replies = new HashMap<>();
    static HttpServer front;

    /** Starts a server with the seed data (each test has its own) and points the app at it. */
    public static void startServer() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("api.base", "http://127.0.0.1:" + server.port());
    }

    public static void stopServer() {
        System.clearProperty("api.base");
        replies.clear();
        if (front != null) {
            front.stop(0);
            front = null;
        }
        server.stop();
    }

    /**
     * Each test starts as a new app process would (the sandbox keeps statics between tests): the
     * app's shared lists, reload flag and loader as loaded, and Material's process-wide snackbar
     * queue empty, so no snackbar of an earlier test holds back the next one; and on a new server.
     */
    @Before
    public void startAsANewProcess() throws Exception {
        ApiConstants.reloadRequired = true;
        ApiConstants.pendingItems.clear();
        TrackFragment.trackItems.clear();
        TrackFragment.items_new.clear();
        MainActivity.trackList.clear();
        ActivityLoader.dialog = null;
        LoaderDialog.dialog = null;
        ReflectionHelpers.setStaticField(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null);
        startServer();
    }

    /**
     * The requests a test started are answered within it, so no answer reaches the next test (an
     * answer that throws is reported once the others are in); then its server stops.
     */
    @After
    public void answerTheTestsRequests() {
        RuntimeException thrown = null;
        try {
            for (int i = 0; i < 20; i++) {
                try {
                    requestsAnswered();
                    break;
                } catch (RuntimeException e) {
                    thrown = thrown == null ? e : thrown;
                }
            }
        } finally {
            stopServer();
        }
        if (thrown != null) {
            throw thrown;
        }
    }

    /**
     * From now on the API name is answered with this reply and every other request still reaches
     * the stand-in server: a server-side answer the stand-in never gives, put in front of it.
     */
    public static void answer(String name, String reply) throws IOException {
        replies.put(name, reply);
        if (front != null) {
            return;
        }
        String base = System.getProperty("api.base");
        front = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        front.createContext("/", ex -> {
            String path = ex.getRequestURI().getRawPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] out;
            int status = 200;
            String fixed = replies.get(path.substring(path.lastIndexOf('/') + 1));
            if (fixed != null) {
                out = fixed.getBytes(StandardCharsets.UTF_8);
            } else {
                HttpURLConnection to = (HttpURLConnection) new URL(base + ex.getRequestURI()).openConnection();
                to.setRequestMethod(ex.getRequestMethod());
                to.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                to.setDoOutput(!body.isEmpty());
                if (!body.isEmpty()) {
                    to.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
                }
                status = to.getResponseCode();
                try (InputStream in = status < 400 ? to.getInputStream() : to.getErrorStream()) {
                    out = in.readAllBytes();
                }
            }
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        front.start();
        System.setProperty("api.base", "http://127.0.0.1:" + front.getAddress().getPort());
    }

    /**
     * Passes on a snackbar's text once its time has run out, so that the next snackbar shows at
     * once: Material holds a snackbar queued behind another only weakly, and a garbage collection
     * while it waits drops it.
     */
    public static String ended(String snackbarText) {
        if (snackbarText != null) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        }
        return snackbarText;
    }

    /** Idles the main looper until no AsyncTask runs or waits and their answers have been shown. */
    public static void requestsAnswered() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int[] quiet = {0};
        await(() -> (quiet[0] = tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty()
                && shadowOf(Looper.getMainLooper()).isIdle() ? quiet[0] + 1 : 0) >= 3);
    }

    /** Idles the main looper until the condition holds (AsyncTasks run on background threads). */
    public static void await(BooleanSupplier condition) {
        for (long end = System.nanoTime() + Duration.ofSeconds(20).toNanos(); System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    public static Prefs prefs() {
        return new Prefs(RuntimeEnvironment.getApplication());
    }

    /** Starts an activity as the app does, from an intent that names it. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type))
                .setup().get();
    }

    /** Waits until the activity starts another one, and starts that one. */
    public static Activity next(Activity from) {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        try {
            Class<? extends Activity> type = Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, started[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Signs in through LoginActivity's own views and returns the screen it lands on. */
    public static Activity signIn(String email, String password) {
        prefs().putString("DEVICE_ID", "test-device");
        LoginActivity login = launch(LoginActivity.class, new Intent());
        type(login, R.id.et_email, email);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_signin);
        return next(login);
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }

    /** The laid-out holder of the list's row at the position, once the row is there, scrolled into view. */
    public static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.scrollToPosition(position);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position);
    }
}
