package com.dalrotia.tata;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrotia.goddess.library.util.ApiUtils;
import com.dalrotia.tata.libs.R;
import com.dalrotia.tata.libs.ChatOffLineManager;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.entity.UserInfo;
import com.dalrotia.tata.libs.sqilte.DBOpenHelper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;
import de.greenrobot.event.EventBus;

import server.Backend;

/**
 * Runs the app under Robolectric against the backend stand-in, started on a free port of this
 * machine and named to the app through its online-config setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static Backend backend;

    @BeforeClass
    public static void startBackend() {
        backend = new Backend(0);
        backend.start();
        System.setProperty("online.WebServerHost", backend.baseHost());
        System.setProperty("online.AgreementPage", "http://" + backend.baseHost() + "/page/agreement");
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /**
     * As a fresh install: the app keeps its login, database, the message ids it has seen and its
     * event bus in static fields, which outlive one test. The app's background threads that wait
     * for the main thread (a device's main looper never stops) get it first, so none is left
     * holding a lock, and no screen of before is left listening on the event bus.
     */
    protected static void forgetApp() {
        for (int i = 0; i < 10; i++) {
            pass(100);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        TataApplication.setTicket(null);
        TataApplication.mDbSevice = null;
        DBOpenHelper.mDbOpenHelper = null;
        TataApplication.MainVisitiy = false;
        TataApplication.mAppSetting = null;
        ((List<?>) staticField(ChatOffLineManager.class, "arrayList")).clear();
        staticField(EventBus.class, "defaultInstance", (Object) null);
    }

    @After
    public void endTest() {
        forgetApp();
    }

    private static Object staticField(Class<?> type, String name, Object... value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            if (value.length > 0) {
                field.set(null, value[0]);
            }
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs a seed user in at the backend and keeps the ticket as the app keeps it after a login. */
    protected static UserInfo storeLogin(String mobile, String password) {
        String json = post("/api/user/login", "userName=" + mobile + "&password=" + ApiUtils.MD5Encode(password));
        UserInfo ticket = UserInfo.parseJson(json);
        TataApplication.setTicket(ticket);
        return ticket;
    }

    /** A form POST to the backend stand-in, as another device would send it. */
    protected static String post(String path, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + backend.baseHost() + path).openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper, letting time pass, until the condition holds or thirty seconds are gone. The
     * condition is read under the backend's lock, so it never sees the backend's state mid-request.
     */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!holds(condition)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean holds(BooleanSupplier condition) {
        synchronized (backend.state()) {
            return condition.getAsBoolean();
        }
    }

    protected static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the screen the activity asked for, as the system would. */
    protected static Activity follow(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
        }
        return launch(screenOf(intent), intent);
    }

    @SuppressWarnings("unchecked")
    protected static Class<? extends Activity> screenOf(Intent intent) {
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (name == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                throw new AssertionError("no screen for " + intent);
            }
            name = info.activityInfo.name;
        }
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts what the screen started for a result and hands the result back when it is done. */
    protected static Activity open(Activity from, Intent[] started) {
        started[0] = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started nothing", started[0]);
        return launch(screenOf(started[0]), new Intent(started[0]));
    }

    protected static void giveBack(Activity to, Intent started, Activity from) {
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** Taps an item of the app's item dialog once it shows. */
    protected static void chooseItem(int position) {
        waitFor("the choice", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView items = (ListView) dialog.findViewById(R.id.listView);
        shadowOf(items).performItemClick(position);
    }

    /** Sends a push message to the app as the push service delivers one. */
    protected static void push(String body) {
        Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        intent.addCategory(RuntimeEnvironment.getApplication().getPackageName());
        intent.putExtra(JPushInterface.EXTRA_MESSAGE, body);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    /** The text of the last toast, which the app draws as a button in its own toast view. */
    protected static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.button)).getText().toString();
    }

    /** The texts the screen shows, in order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<String>();
        collect(root, out);
        return out;
    }

    protected static String shown(Activity activity) {
        return String.join("\n", texts(activity.getWindow().getDecorView()));
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0
                && (view.getWidth() == 0 || view.getGlobalVisibleRect(new Rect()))) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
