/*
 * Runs at most one current VPN session as an Android VpnService. onStartCommand looks up the
 * profile named by the intent's UUID extra and reads the saved username and PIN. It then connects
 * on a new thread, which builds a tunnel with a /32 address and a default route and blocks in the
 * session's main loop. That thread writes connectionState, startTime and dialogMessage, and bound
 * clients read them through LocalBinder. Call stopVPN only after onStartCommand, since it cancels
 * the engine that call creates.
 */
package com.galvevik.vpnandroid.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.text.format.DateUtils;

import com.galvevik.vpnandroid.helper.PreferenceManager;

import org.infradead.libopenconnect.LibOpenConnect;

import java.net.InetAddress;
import java.util.Date;
import java.util.Locale;

public class OpenVpnService extends VpnService {
    // Connection states: the steps before connected are below 5
    public static final int CONNECTING = 1;
    public static final int CONNECTED = 5;
    public static final int DISCONNECTED = 6;

    public Date startTime;
    /**
     * Volatile because the session thread writes it while the UI thread reads it; it reads
     * DISCONNECTED until a start command arrives.
     */
    private volatile int connectionState = DISCONNECTED;
    private LibOpenConnect engine;
    private String dialogMessage;
    private AlertDialog activeDialog;

    public class LocalBinder extends Binder {
        OpenVpnService getService() {
            return OpenVpnService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only the system's VpnService action gets the platform binder; an intent without it, such
        // as the one VPNConnector sends, gets a LocalBinder that hands out this instance.
        return SERVICE_INTERFACE.equals(intent.getAction()) ? super.onBind(intent) : new LocalBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String[] hostPort = ProfileManager.mProfiles.get(intent.getStringExtra("app.openconnect.UUID")).host.split(":");
        PreferenceManager preferenceManager = new PreferenceManager(this);
        String username = preferenceManager.getString("username", "");
        String pin = preferenceManager.getString("pin", "");
        LibOpenConnect session = new LibOpenConnect();
        // engine always names the newest session, so an older thread that ends later sees it has
        // been replaced and leaves the newer session's state alone.
        engine = session;
        connectionState = CONNECTING;
        new Thread(() -> {
            try {
                String address = session.connect(hostPort[0], Integer.parseInt(hostPort[1]), username, pin);
                // The tunnel descriptor stays open only while mainloop runs; try-with-resources
                // closes it when the loop returns or throws.
                try (ParcelFileDescriptor tunnel = new Builder().setSession(hostPort[0])
                        .addAddress(InetAddress.getByName(address), 32)
                        .addRoute(InetAddress.getByName("0.0.0.0"), 0)
                        .establish()) {
                    // startTime is written before the volatile state, so a reader that sees
                    // CONNECTED also sees this time.
                    startTime = new Date();
                    connectionState = CONNECTED;
                    session.mainloop();
                }
            } catch (Exception e) {
                // Inside a lambda, this is the service, so this is the same lock that
                // startActiveDialog and stopActiveDialog hold.
                synchronized (this) {
                    dialogMessage = e.getMessage();
                }
            }
            if (engine == session) {
                connectionState = DISCONNECTED;
            }
        }).start();
        return START_NOT_STICKY;
    }

    // Ends the session; its thread then closes the tunnel
    public void stopVPN() {
        engine.cancel();
    }

    public int getConnectionState() {
        return connectionState;
    }

    public String getConnectionStateName() {
        return connectionState == CONNECTED ? "Connected" : connectionState == CONNECTING ? "Connecting" : "Disconnected";
    }

    public LibOpenConnect.VPNStats getStats() {
        // Before the first start command there is no engine, so zero counts are returned rather
        // than null.
        return engine == null ? new LibOpenConnect.VPNStats() : engine.getStats();
    }

    // Shows the reason of a failed connection once, on the given activity
    public synchronized void startActiveDialog(Activity activity) {
        // Null when no failure is pending or the last one was already shown, so calling this on
        // every update shows each message exactly once.
        if (dialogMessage != null) {
            activeDialog = new AlertDialog.Builder(activity).setTitle("Connection failed").setMessage(dialogMessage)
                    .setPositiveButton(android.R.string.ok, null).show();
            dialogMessage = null;
        }
    }

    public synchronized void stopActiveDialog() {
        if (activeDialog != null) {
            activeDialog.dismiss();
            activeDialog = null;
        }
    }

    public static String humanReadableByteCount(long bytes, boolean perSecond) {
        String unit = perSecond ? "/s" : "";
        double value = bytes;
        int exponent = 0;
        // Divides by 1000, not 1024, at most six times: 1500 becomes 1.5 at exponent 1 and prints
        // "1.5 kB", or "1.5 kB/s" per second. Counts under 1000 print as whole bytes, e.g. "999
        // B", and Locale.US keeps the decimal point a dot.
        for (; value >= 1000 && exponent < 6; exponent++) {
            value /= 1000;
        }
        return exponent == 0 ? bytes + " B" + unit
                : String.format(Locale.US, "%.1f %cB%s", value, " kMGTPE".charAt(exponent), unit);
    }

    // Time since startMillis as MM:SS, or H:MM:SS from an hour on
    public static String formatElapsedTime(long startMillis) {
        // The difference is cut to whole seconds before formatting, e.g. 65 000 ms gives "01:05"
        // and 3 723 000 ms gives "1:02:03".
        return DateUtils.formatElapsedTime((System.currentTimeMillis() - startMillis) / 1000);
    }
}
