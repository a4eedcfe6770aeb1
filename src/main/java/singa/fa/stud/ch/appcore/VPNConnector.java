/*
 * Binds to OpenVpnService for a client and calls onUpdate on the main thread each time the service
 * announces a change. Each update also turns the service's byte counters into per-second rates and
 * a text read with getByteCount. unbind removes the listener and releases the binding.
 */
package singa.fa.stud.ch.appcore;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.SystemClock;

import java.util.Locale;

public abstract class VPNConnector {
    public OpenVpnService service;
    private final Context mContext;
    private final Runnable mUpdate = this::update;
    private long mLastBytesIn;
    private long mLastBytesOut;
    private long mLastTime;
    private String mByteCount = "";

    /**
     * On connect it registers as a listener and updates once right away, so the subclass sees the
     * current state without waiting for a change.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((OpenVpnService.LocalBinder) binder).getService();
            service.addListener(mUpdate);
            update();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    public VPNConnector(Context context, boolean isActivity) {
        mContext = context;
        context.bindService(new Intent(context, OpenVpnService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    public abstract void onUpdate(OpenVpnService service);

    private void update() {
        if (service == null) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        long bytesIn = service.getBytesIn();
        long bytesOut = service.getBytesOut();
        // The elapsed time is at least 1 ms, so the division is never by zero. On the first update
        // mLastTime is 0, so the rate is averaged over all the time since boot.
        long millis = Math.max(now - mLastTime, 1);
        // A counter that drops, for example to 0 when no session is running, gives a rate of 0
        // instead of a negative one. For example, 3072 more bytes in 1500 ms gives 3072*1000/1500
        // = 2048 B/s, shown as "2.0 KB".
        long rateIn = Math.max(bytesIn - mLastBytesIn, 0) * 1000 / millis;
        long rateOut = Math.max(bytesOut - mLastBytesOut, 0) * 1000 / millis;
        // The text is rateIn/s-totalIn-rateOut/s-totalOut joined by "-", for example "2.0 KB/s-1.5
        // MB-512 B/s-300.0 KB".
        mByteCount = formatBytes(rateIn) + "/s-" + formatBytes(bytesIn) + "-" + formatBytes(rateOut) + "/s-" + formatBytes(bytesOut);
        mLastBytesIn = bytesIn;
        mLastBytesOut = bytesOut;
        mLastTime = now;
        onUpdate(service);
    }

    /**
     * Values below 1024 are shown as whole bytes, values below 1024*1024 as kilobytes with one
     * decimal, and larger values as megabytes. Locale.US keeps the point as the decimal mark, so
     * 1536 gives "1.5 KB".
     */
    private static String formatBytes(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        } else if (bytes < 1024 * 1024) {
            return String.format(Locale.US, "%.1f KB", bytes / 1024.0);
        }
        return String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024.0));
    }

    public String getByteCount() {
        return mByteCount;
    }

    public void stopActiveDialog() {
        if (service != null) {
            service.stopActiveDialog();
        }
    }

    public void unbind() {
        if (service != null) {
            service.removeListener(mUpdate);
            service = null;
        }
        // unbindService runs even if the service never connected, because the bind was made in the
        // constructor.
        mContext.unbindService(mConnection);
    }
}
