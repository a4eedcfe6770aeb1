/*
 * The phone that SingaFast VPN runs on here, under Robolectric: it starts the backend stand-in, points the
 * app's settings at it, starts the app from its launcher entry and does the phone's part (the VPN service and
 * its binder, started services and activities, activity results, the VPN consent, Picasso's provider, the
 * clock). After each step it prints the screen. The start:
 *     mvn -q test -Dtest=Phone -Dtaps=btnReconnect,btn_state
 * taps the views with those id names in order (name:n is the n-th view with that id, back is the back key).
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.squareup.picasso.PicassoProvider;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import backend.Backend;

import openconnect.TunnelEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import singa.fa.stud.ch.VpnProfile;
import singa.fa.stud.ch.appcore.OpenVpnService;
import singa.fa.stud.ch.appcore.ProfileManager;
import singa.fa.stud.ch.applocalData.VpnSetDataBase;
import singa.fa.stud.ch.utils.ApplicationConstant;

import tun.ShadowTunBuilder;

/**
 * Keeps its own back stack of activity controllers, because Robolectric records the activities and
 * services the app starts without starting them. deliver moves those starts onto the stack and
 * into the service, and removes finished activities. boot has to run before launch and any tap;
 * shutdown tears everything down at the end.
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {
    /**
     * The clock slice for run. The main looper advances 100 ms at a time with a draw after each
     * slice, so STEP_RUN_MILLIS of 15000 makes 150 slices.
     */
    private static final long STEP_MILLIS = 100;
    /**
     * Kept in a static field because java.util.logging holds loggers only weakly. If the logger
     * were collected, the WARNING level set in boot would be lost.
     */
    private static final Logger OKHTTP_LOG = Logger.getLogger("okhttp3");
    /** How long the phone lets the app run after each step: past its longest delay (the 12 s connecting dialog). */
    public static final long STEP_RUN_MILLIS = 15000;

    public Backend backend;
    public OpenVpnService vpn;
    /**
     * Intents aimed outside the app. open records them here instead of starting anything.
     */
    public final List<Intent> otherApps = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The back stack, with the top at the end. Each entry keeps the intent and request code it was
     * opened with, so a result can go back to the activity below.
     */
    private final List<Screen> stack = new ArrayList<>();
    /**
     * Incremented for each onStartCommand call, so every call gets a new startId.
     */
    private int startId;
    /**
     * The number of toasts already reported, so screen mentions each toast only once.
     */
    private int toasts;

    /** Retrofit takes the phone's platform, so the app's calls answer on the main thread. */
    static {
        String vm = System.getProperty("java.vm.name");
        // The property reads Dalvik only while Class.forName loads and initialises
        // retrofit2.Platform. It is then restored, so other code still sees the real VM name.
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /**
     * One back-stack entry: the controller, the intent it was opened with, and its request code,
     * which is -1 when no result is wanted.
     */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    /**
     * Runs boot, launch and then each tap named in the taps property in order, printing the screen
     * after each step, and then shuts down. Empty entries, such as the one after a trailing comma,
     * are skipped.
     */
    @Test
    public void start() throws Exception {
        boot();
        launch();
        print("start");
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (!tap.trim().isEmpty()) {
                tap(tap.trim());
                print("tap " + tap.trim());
            }
        }
        shutdown();
    }

    /** A fresh app process on a phone whose network reaches the backend stand-in, with the VPN consent given. */
    public void boot() throws Exception {
        OKHTTP_LOG.setLevel(Level.WARNING);
        backend = Backend.start();
        // The app's static settings are reset, so nothing a previous boot left behind in the same
        // classes carries over.
        ApplicationConstant.PROFILE_USERNAME = null;
        ApplicationConstant.PROFILE_PASSWORD = null;
        ApplicationConstant.TURBO_PROFILE = null;
        ApplicationConstant.locationSets = new ArrayList<>();
        // Points the app's first requests at the backend host over HTTPS.
        ApplicationConstant.BASIC_CALL_GIT = "https://" + backend.host();
        // Deleting inside this loop works because getProfiles returns a copy.
        for (VpnProfile profile : ProfileManager.getProfiles()) {
            ProfileManager.delete(profile.getUUID().toString());
        }
        // The Room singleton is closed and cleared through reflection, so the next getInstance
        // opens a fresh database for this application.
        Field database = VpnSetDataBase.class.getDeclaredField("instance");
        database.setAccessible(true);
        if (database.get(null) != null) {
            ((VpnSetDataBase) database.get(null)).close();
            database.set(null, null);
        }
        // Replaces the JVM's default trust store with the backend's PKCS12 store, so HTTPS calls
        // to the backend pass the certificate check.
        System.setProperty("javax.net.ssl.trustStore", backend.trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", Backend.TRUSTSTORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // Sets the properties named by the Firebase and tunnel classes to the backend's host and
        // gateway port, so their connections reach the backend too.
        System.setProperty(FirebaseDatabase.URL_PROPERTY, "https://" + backend.host());
        System.setProperty(TunnelEngine.PORT_PROPERTY, String.valueOf(backend.gatewayPort()));
        // A null prepare result makes VpnService.prepare return null, as if consent were already
        // given. GrantPermissionsActivity then goes straight to starting the service.
        ShadowVpnService.setPrepareResult(null);
        ShadowTunBuilder.reset();
        // Picasso is initialised by its content provider, which Robolectric only creates when it
        // is set up here.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The service is created once, and its LocalBinder (the bind intent has no
        // SERVICE_INTERFACE action) is registered for bindService. VPNConnector in the app and
        // this class therefore work with the same service object.
        vpn = Robolectric.setupService(OpenVpnService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenVpnService.class),
                vpn.onBind(new Intent(app, OpenVpnService.class)));
    }

    /** Taps the app's launcher icon and lets the app run. */
    public void launch() throws InterruptedException {
        // A request code of -1 means no result goes back when this activity finishes.
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
        run(STEP_RUN_MILLIS);
    }

    /** Taps the view named by spec (id name, name:n for the n-th, or back) and lets the app run. */
    public void tap(String spec) throws InterruptedException {
        // A showing dialog takes the back key before the activity does, as on a device.
        if (spec.equals("back")) {
            if (dialog() != null) {
                dialog().onBackPressed();
            } else {
                top().onBackPressed();
            }
        } else {
            find(spec).performClick();
        }
        run(STEP_RUN_MILLIS);
    }

    public void shutdown() {
        // Destroys activities from the top down, then destroys the service, whose onDestroy stops
        // any running tunnel through stopVPN.
        while (!stack.isEmpty()) {
            stack.remove(stack.size() - 1).controller.pause().stop().destroy();
        }
        vpn.onDestroy();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** The dialog in front, if one is showing. */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the newest shown dialog back to the oldest and skips dialogs no longer
        // showing, so the frontmost visible one is returned.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    public View find(String spec) {
        // Looks in the dialog if one is showing, otherwise in the top activity. An unknown name
        // gives id 0 and fails with the current screen printed. "name:2" takes the second match in
        // tree order, which is index 1.
        String[] parts = spec.split(":");
        int id = app.getResources().getIdentifier(parts[0], "id", app.getPackageName());
        List<View> found = new ArrayList<>();
        collect(dialog() != null ? dialog().getWindow().getDecorView() : top().getWindow().getDecorView(), id, found);
        int index = parts.length > 1 ? Integer.parseInt(parts[1]) - 1 : 0;
        if (id == 0 || index >= found.size()) {
            throw new AssertionError("no view " + spec + " on the screen:\n" + screen());
        }
        return found.get(index);
    }

    /**
     * Depth-first in tree order, skipping hidden views and everything under them, so only views a
     * user could see are counted.
     */
    private static void collect(View view, int id, List<View> found) {
        if (!view.isShown()) {
            return;
        }
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    /** Lets the app run for the given time on the phone's clock, drawing the screen and waiting out the network as it goes. */
    public void run(long millis) throws InterruptedException {
        // With millis 15000 and STEP_MILLIS 100 the loop runs 150 times. settle first lets
        // background work finish, then the clock moves one slice, then the top window is drawn
        // onto an empty Canvas so the views' draw code runs as it would on screen.
        for (long time = 0; time < millis; time += STEP_MILLIS) {
            settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MILLIS));
            if (top() != null) {
                top().getWindow().getDecorView().draw(new Canvas());
            }
        }
        // A last settle, so the app is quiet after the final slice before the caller prints the
        // screen.
        settle();
    }

    private void settle() throws InterruptedException {
        // Repeats until two passes in a row find nothing busy, or until 20 seconds of real time
        // have passed. Each pass runs due main-thread work, handles started intents, and sleeps 2
        // ms so worker threads get to run.
        long deadline = System.currentTimeMillis() + 20000;
        for (int quiet = 0; quiet < 2 && System.currentTimeMillis() < deadline; ) {
            shadowOf(Looper.getMainLooper()).idle();
            deliver();
            quiet = busy() ? 0 : quiet + 1;
            Thread.sleep(2);
        }
    }

    /** Whether a network call, an image load or a VPN login is under way. */
    private boolean busy() {
        // CONNECTING counts as busy, so the tunnel thread's login is waited out before the clock
        // moves on.
        if (vpn.getConnectionState() == OpenVpnService.STATE_CONNECTING) {
            return true;
        }
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            String name = thread.getName();
            // Threads whose names start with "OkHttp http" count as busy. Picasso's Idle,
            // Dispatcher, Stats and refQueue threads are ignored, so only its other threads, the
            // image loads, count.
            if (name.startsWith("OkHttp http") || (name.startsWith("Picasso-")
                    && !name.matches("Picasso-(Idle|Dispatcher|Stats|refQueue)"))) {
                return true;
            }
        }
        return false;
    }

    /** What the phone does with the services and activities the app started, and with finished activities. */
    private void deliver() {
        // Every started service intent is delivered to the one VPN service, whatever component it
        // names, each with a new startId.
        for (Intent service = shadowOf(app).getNextStartedService(); service != null; service = shadowOf(app).getNextStartedService()) {
            vpn.onStartCommand(service, 0, ++startId);
        }
        if (top() != null) {
            // Activity.startActivity goes through startActivityForResult with request code -1, so
            // plain starts also arrive here and are opened with -1.
            for (ShadowActivity.IntentForResult started = shadowOf(top()).getNextStartedActivityForResult(); started != null;
                    started = shadowOf(top()).getNextStartedActivityForResult()) {
                // Removes the matching entry from the application's queue of started activities,
                // so the same start isn't handled twice.
                shadowOf(app).getNextStartedActivity();
                open(started.intent, started.requestCode);
            }
        }
        // Scanning from the top down means a removal never shifts an entry that hasn't been
        // checked yet.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen screen = stack.get(i);
            if (screen.controller.get().isFinishing()) {
                ShadowActivity finished = shadowOf(screen.controller.get());
                stack.remove(i);
                screen.controller.pause().stop().destroy();
                // Only an activity that was on top passes its result and resumes the new top. For
                // example, with three entries the top one is at i=2; after removal the size is 2,
                // so i == size and entry 1 resumes. An activity finishing lower in the stack is
                // just removed.
                if (i == stack.size() && top() != null) {
                    // Request code -1 means no activity is waiting for a result, as with the
                    // launcher start.
                    if (screen.requestCode >= 0) {
                        shadowOf(top()).receiveResult(screen.intent, finished.getResultCode(), finished.getResultIntent());
                    }
                    stack.get(i - 1).controller.resume();
                }
            }
        }
    }

    private void open(Intent intent, int requestCode) {
        ComponentName component = intent.getComponent();
        // An intent with no component, or one for another package, is recorded and printed instead
        // of started, since it would leave the app.
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            otherApps.add(intent);
            System.out.println("-> another app: " + intent.getAction() + " data=" + intent.getData() + " text="
                    + intent.getStringExtra(Intent.EXTRA_TEXT));
            return;
        }
        if (top() != null) {
            // The current top is paused before the new activity goes through setup, as when one
            // activity covers another.
            stack.get(stack.size() - 1).controller.pause();
        }
        try {
            Class<? extends Activity> activity = Class.forName(component.getClassName()).asSubclass(Activity.class);
            stack.add(new Screen(Robolectric.buildActivity(activity, intent).setup(), intent, requestCode));
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The foreground activity, the texts and images it shows, a dialog in front, a new toast and the VPN. */
    public String screen() {
        StringBuilder text = new StringBuilder("[" + (top() == null ? "no activity" : top().getClass().getSimpleName()) + "]\n");
        if (top() != null) {
            describe(top().getWindow().getDecorView(), text);
        }
        if (dialog() != null) {
            text.append("  dialog:\n");
            describe(dialog().getWindow().getDecorView(), text);
        }
        // Only a toast shown since the last report is printed.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            text.append("  toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        text.append("  VPN state ").append(vpn.getConnectionState()).append(" (").append(vpn.getReconnectName()).append(")\n");
        if (ShadowTunBuilder.getEstablished() != null) {
            text.append("  VPN interface: ").append(ShadowTunBuilder.getEstablished()).append('\n');
        }
        return text.toString();
    }

    private void describe(View view, StringBuilder text) {
        if (!view.isShown()) {
            return;
        }
        // Only ids with a nonzero top byte, as resource ids have, are looked up by name. An id set
        // in code therefore doesn't make getResourceEntryName throw.
        String name = view.getId() != View.NO_ID && (view.getId() & 0xff000000) != 0 ? app.getResources().getResourceEntryName(view.getId()) : "";
        // Empty texts are skipped, and images are printed only for views with an id name, which
        // keeps blank views out of the printout.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("    ").append(name.isEmpty() ? "" : name + ": ").append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ImageView && !name.isEmpty() && ((ImageView) view).getDrawable() != null) {
            // getCreatedFromResId gives the resource id when the drawable came from a resource. A
            // drawable made any other way, such as a loaded picture, is shown as "picture".
            int image = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            text.append("    ").append(name).append(": ")
                    .append(image > 0 ? app.getResources().getResourceEntryName(image) : "picture").append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    private void print(String step) {
        System.out.println("== " + step + "\n" + screen());
    }
}
