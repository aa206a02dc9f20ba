/*
 * Robolectric base for the app tests. Before each test it starts an AppServer that logs into
 * serverLog, points the app URL at that server and the interface address at CLOSED, and clears the
 * stored VPN service. After each test it stops the server. The helpers all poll: they idle the
 * main looper, test a condition and sleep 20 ms, until the condition holds or 15 seconds pass.
 * Polling is needed because the app does its network work on its own threads.
 */
package com.pelnetro.yunxietong;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import appserver.AppServer;

import com.pelnetro.yunxietong.base.TopVPNSdk;
import com.pelnetro.yunxietong.utils.SettingUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the server stand-in for each test; the app URL points at it, the interface address at a closed port
 * until a test points it at the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Nothing listens on loopback port 1, so requests sent here fail quickly with a connection
     * error.
     */
    protected static final String CLOSED = "http://127.0.0.1:1/lw-zwbg-cloud/";
    /**
     * The autoflushing PrintStream below writes into this buffer, so smsCode sees each line as
     * soon as the server prints it.
     */
    protected final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
    protected AppServer server;
    protected String serverUrl;

    @Before
    public void startServer() throws Exception {
        // Passes port 0 and reads the bound port back from port() to build serverUrl.
        server = new AppServer(0, Paths.get("stubs/server/users.txt"),
                new PrintStream(serverLog, true, StandardCharsets.UTF_8));
        serverUrl = "http://127.0.0.1:" + server.port() + "/lw-zwbg-cloud/";
        SettingUtils.setAppUrl(serverUrl);
        SettingUtils.setInterfaceAddr(CLOSED);
        // A static field survives from one test to the next in the same class loader, so it is
        // cleared here.
        TopVPNSdk.m_ihVPNService = null;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The SMS code that the server stand-in printed to its log, if any. */
    protected String smsCode() {
        // Looks for a line like "SMS to <digits>: <six digits>" and returns the first code found.
        // Until one is printed it returns null, which keeps waitFor waiting.
        Matcher code = Pattern.compile("SMS to \\d+: (\\d{6})").matcher(serverLog.toString(StandardCharsets.UTF_8));
        return code.find() ? code.group(1) : null;
    }

    /** Runs the main looper until the value is there (not null, not false), 15 s at most. */
    protected static <T> T waitFor(Supplier<T> value) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Runs everything posted to the main looper, such as toasts, dialogs and runOnUiThread
            // callbacks from worker threads.
            shadowOf(Looper.getMainLooper()).idle();
            T result = value.get();
            // A Boolean supplier finishes the wait only once it is true. Any other non-null value
            // ends the wait and is returned.
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // fail throws AssertionError; the return below exists only to satisfy the compiler.
        fail("timed out");
        return null;
    }

    /** The next activity started, permission requests left out. */
    protected static Intent nextStartedActivity() {
        return waitFor(() -> {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Returning null for a permission request drops it and makes waitFor take the next
            // started activity on the following round.
            return intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()) ? null : intent;
        });
    }

    protected static void toast(String text) {
        // Passes once the most recent toast has exactly this text.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until no dialog shows, the loading dialog included. */
    protected static void noDialogShowing() {
        // Also passes at once when no dialog was ever shown.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    /** The thread that runs the dialog's looper. */
    protected static Thread looperThread(Dialog dialog) {
        // The decor view has a handler only after the window is attached, hence the wait. The
        // looper's thread lets a test check later that it has ended.
        return waitFor(() -> dialog.getWindow().getDecorView().getHandler()).getLooper().getThread();
    }

    /** A shown dialog that holds the view. */
    protected static Dialog dialogWith(int viewId) {
        return waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // Dialogs are told apart by whether their content holds the view.
                if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
                    return dialog;
                }
            }
            return null;
        });
    }
}
