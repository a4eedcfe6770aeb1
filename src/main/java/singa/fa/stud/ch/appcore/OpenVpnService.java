/*
 * Runs the VPN. onStartCommand looks up a profile by UUID, and startVPN cancels any running
 * session and starts a worker thread. That thread logs in through TunnelEngine, builds the tun
 * interface without the excluded apps, and blocks in the engine's main loop until it ends. State
 * moves from STATE_CONNECTING through STATE_CONNECTED to STATE_DISCONNECTED, and each change posts
 * every registered listener to the main thread. Clients bind through LocalBinder to read the
 * state, the byte counters and the last error, which startActiveDialog shows. mEngine marks the
 * current session, so an older thread that finishes late cannot change a newer session's state.
 */
package singa.fa.stud.ch.appcore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import openconnect.TunnelEngine;

import singa.fa.stud.ch.R;
import singa.fa.stud.ch.VpnProfile;
import singa.fa.stud.ch.activityUI.appfillter.AppFilterTools;
import singa.fa.stud.ch.utils.ApplicationConstant;

public class OpenVpnService extends VpnService {
    private static final String TAG = "OpenVpnService";
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 5;
    public static final int STATE_DISCONNECTED = 6;

    private final IBinder mBinder = new LocalBinder();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * A copy-on-write list lets announce walk the listeners from the tunnel thread while clients
     * add or remove them on the main thread.
     */
    private final List<Runnable> mListeners = new CopyOnWriteArrayList<>();
    /**
     * Written under the lock but read without it by getConnectionState, so it is volatile.
     */
    private volatile int mConnectionState = STATE_DISCONNECTED;
    private volatile String mReconnectName;
    private volatile String mActiveMessage;
    /**
     * The engine of the current session, or null when there is none. setStateFor compares against
     * it to ignore threads whose session has ended.
     */
    private volatile TunnelEngine mEngine;
    private AlertDialog mActiveDialog;

    public class LocalBinder extends Binder {
        public OpenVpnService getService() {
            return OpenVpnService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The system binds with SERVICE_INTERFACE to manage the VPN, and that binding must get
        // VpnService's own binder. Every other bind gets the LocalBinder.
        if (SERVICE_INTERFACE.equals(intent.getAction())) {
            return super.onBind(intent);
        }
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing or unknown UUID makes ProfileManager.get return null, and then nothing is
        // started.
        VpnProfile profile = ProfileManager.get(intent.getStringExtra(getPackageName() + ".UUID"));
        if (profile != null) {
            startVPN(profile);
        }
        // START_NOT_STICKY means the system does not restart a killed service with a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopVPN();
        super.onDestroy();
    }

    private synchronized void startVPN(VpnProfile profile) {
        // Cancelling first keeps at most one engine current. The old worker thread then finds it
        // is no longer mEngine, and its later state changes are ignored.
        stopVPN();
        final TunnelEngine engine = new TunnelEngine();
        // The credentials are read here, on the caller's thread, so changes to the constants later
        // on do not affect this session.
        final String user = ApplicationConstant.PROFILE_USERNAME;
        final String password = ApplicationConstant.PROFILE_PASSWORD;
        mEngine = engine;
        mReconnectName = profile.getName();
        mActiveMessage = null;
        setState(STATE_CONNECTING);
        // Login blocks on the network, so the whole session runs on a named worker thread. The
        // profile's name is passed as the host to log in to.
        new Thread(() -> runTunnel(engine, profile.getName(), user, password), TAG).start();
    }

    private void runTunnel(TunnelEngine engine, String host, String user, String password) {
        try {
            String address = engine.login(host, user, password);
            Builder builder = new Builder()
                    .setSession(ApplicationConstant.VPN_NAME)
                    .addAddress(address, 32)
                    .addRoute("0.0.0.0", 0);
            // An excluded package that isn't installed throws NameNotFoundException. It is logged
            // and skipped, so the remaining exclusions still apply.
            for (String packageName : AppFilterTools.getDisabledPackages(this)) {
                try {
                    builder.addDisallowedApplication(packageName);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.w(TAG, "not installed: " + packageName);
                }
            }
            ParcelFileDescriptor tun = builder.establish();
            // establish returns null when the app is not prepared for VPN, for example if consent
            // was revoked. Throwing here sends that case down the same error path as a failed
            // login.
            if (tun == null) {
                throw new IOException("The VPN interface could not be set up");
            }
            try {
                setStateFor(engine, STATE_CONNECTED);
                engine.mainloop(this::announce);
            } finally {
                // The descriptor is closed however mainloop ends, whether it returns normally or
                // throws.
                tun.close();
            }
        } catch (IOException e) {
            // An IOException after cancel is the expected end of a stopped session, so only errors
            // from a live engine are kept for the dialog.
            if (!engine.isCancelled()) {
                mActiveMessage = e.getMessage();
            }
        }
        // cancel runs on every way out, including a failed login or establish. The state then
        // drops to DISCONNECTED only if this engine is still the current one.
        engine.cancel();
        setStateFor(engine, STATE_DISCONNECTED);
    }

    /**
     * Changes the state only for the current engine, so a session replaced by startVPN or stopped
     * by stopVPN cannot overwrite the newer state. DISCONNECTED also clears mEngine.
     */
    private synchronized void setStateFor(TunnelEngine engine, int state) {
        if (mEngine == engine) {
            if (state == STATE_DISCONNECTED) {
                mEngine = null;
            }
            setState(state);
        }
    }

    private void setState(int state) {
        mConnectionState = state;
        announce();
    }

    /**
     * Listeners are posted rather than called, so they run on the main thread whichever thread
     * announces the change.
     */
    private void announce() {
        for (Runnable listener : mListeners) {
            mHandler.post(listener);
        }
    }

    void addListener(Runnable listener) {
        mListeners.add(listener);
    }

    void removeListener(Runnable listener) {
        mListeners.remove(listener);
    }

    public int getConnectionState() {
        return mConnectionState;
    }

    public String getReconnectName() {
        return mReconnectName;
    }

    /**
     * mEngine is read once into a local, so a concurrent stop cannot null it between the check and
     * the call. With no session the count is 0.
     */
    long getBytesIn() {
        TunnelEngine engine = mEngine;
        return engine == null ? 0 : engine.getBytesIn();
    }

    long getBytesOut() {
        TunnelEngine engine = mEngine;
        return engine == null ? 0 : engine.getBytesOut();
    }

    /**
     * Does nothing when no session is current. Because mEngine is cleared here, the worker's later
     * setStateFor call is ignored and DISCONNECTED is announced only once.
     */
    public synchronized void stopVPN() {
        if (mEngine != null) {
            mEngine.cancel();
            mEngine = null;
            setState(STATE_DISCONNECTED);
        }
    }

    /**
     * Returns early when there is no message or a dialog is already showing. Pressing OK or
     * cancelling clears the message, so that error is not shown again.
     */
    public void startActiveDialog(Activity activity) {
        if (mActiveMessage == null || (mActiveDialog != null && mActiveDialog.isShowing())) {
            return;
        }
        mActiveDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(mActiveMessage)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> mActiveMessage = null)
                .setOnCancelListener(dialog -> mActiveMessage = null)
                .show();
    }

    /**
     * Dismissing does not clear mActiveMessage, so a later startActiveDialog can show the same
     * error again.
     */
    public void stopActiveDialog() {
        if (mActiveDialog != null) {
            mActiveDialog.dismiss();
            mActiveDialog = null;
        }
    }
}
