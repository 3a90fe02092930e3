/*
 * The service field stays null until binding completes, so callers check it first. The
 * ServiceConnection sets the field before posting the first tick, because tick dereferences it.
 * Each tick turns the service's running totals into a per-second delta for onUpdate, and unbind or
 * a lost connection removes the pending tick.
 */
package com.galvevik.vpnandroid.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.infradead.libopenconnect.LibOpenConnect;

// Binds to OpenVpnService and calls onUpdate on the main thread once bound and then each second.
public abstract class VPNConnector {
    public OpenVpnService service;
    // the session's totals at the last tick, and their change since the tick before
    public LibOpenConnect.VPNStats newStats = new LibOpenConnect.VPNStats();
    public LibOpenConnect.VPNStats deltaStats = new LibOpenConnect.VPNStats();

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            LibOpenConnect.VPNStats stats = service.getStats();
            // For example, totals of 1200 after 1000 a second earlier give a delta of 200 bytes.
            // The first tick compares against the zero totals the field starts with, so its delta
            // is everything sent so far.
            deltaStats.rxBytes = stats.rxBytes - newStats.rxBytes;
            deltaStats.txBytes = stats.txBytes - newStats.txBytes;
            newStats = stats;
            onUpdate(service);
            // Reposting from inside run keeps exactly one tick pending at a time, which lets a
            // single removeCallbacks stop the loop.
            handler.postDelayed(this, 1000);
        }
    };

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast holds because OpenVpnService.onBind returns a LocalBinder for any intent
            // without the VpnService action, which is what the constructor sends.
            service = ((OpenVpnService.LocalBinder) binder).getService();
            onUpdate(service);
            handler.postDelayed(tick, 1000);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            handler.removeCallbacks(tick);
            service = null;
        }
    };

    public VPNConnector(Context context, boolean unused) {
        this.context = context;
        context.bindService(new Intent(context, OpenVpnService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public abstract void onUpdate(OpenVpnService service);

    public void stopActiveDialog() {
        if (service != null) {
            service.stopActiveDialog();
        }
    }

    public void unbind() {
        handler.removeCallbacks(tick);
        context.unbindService(connection);
    }
}
