package com.galvevik.vpnandroid;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galvevik.vpnandroid.activity.MainActivity;
import com.galvevik.vpnandroid.core.OpenVpnService;
import com.galvevik.vpnandroid.helper.PreferenceManager;
import com.galvevik.vpnandroid.utils.DataManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.net.Socket;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Shared by every test in the class and stopped by a JVM shutdown hook rather than after the
     * class.
     */
    private static Process server;
    Application app;
    private PreferenceManager settings;
    private OpenVpnService service;
    private MainActivity activity;
    private ActivityController<MainActivity> controller;

    @BeforeClass
    public static void startServer() throws Exception {
        // Output goes to DISCARD, because an unread pipe could fill up and stall the server
        // process.
        server = new ProcessBuilder("python3", "stubs/server.py").redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Polls up to 100 times, 100 ms apart (about ten seconds), until the port accepts. If it
        // never does, the method returns without error and the tests fail later.
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket("127.0.0.1", 18440)) {
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
    }

    /**
     * Runs before every test, and BadRomTest calls it by hand, so the URLs are in place before any
     * activity reads them.
     */
    @Before
    public void pointAtStandIns() {
        app = RuntimeEnvironment.getApplication();
        settings = new PreferenceManager(app);
        settings.setString("server_list_url", "http://127.0.0.1:18440/servers");
        settings.setString("api_address", "http://127.0.0.1:18440");
    }

    // Opens MainActivity; Android's part: the service that it binds to
    MainActivity launch() {
        service = Robolectric.buildService(OpenVpnService.class).create().get();
        // Without this registration the activity's bind would reach no service; an intent without
        // an action makes onBind return the LocalBinder that VPNConnector casts.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenVpnService.class), service.onBind(new Intent()));
        // setup drives create, start, resume and visible; the controller is kept so that a test
        // can pause and resume this same activity.
        activity = (controller = Robolectric.buildActivity(MainActivity.class).setup()).get();
        // Idling delivers the pending onServiceConnected, so the activity's connector already
        // holds the service when launch returns.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round checks the condition, then sleeps 100 ms of real time for background threads
        // and advances the paused main looper by 100 ms, so delayed posts come due. After 100
        // rounds (about ten seconds) it stops, and the assertion below fails.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }

    void connectAs(String username, String pin) {
        ((TextView) activity.findViewById(R.id.user_name)).setText(username);
        ((TextView) activity.findViewById(R.id.pin)).setText(pin);
        activity.findViewById(R.id.connect_btn).performClick();
    }

    // Android's part of connecting: the permission is granted and the started service gets its command
    void connectWithVpn(String username, String pin) {
        // A null prepare result means the permission is already held, so the activity starts the
        // service instead of the permission screen.
        ShadowVpnService.setPrepareResult(null);
        // Cleared so that getNextStartedService returns this tap's intent, not one left from
        // earlier.
        shadowOf(app).clearStartedServices();
        connectAs(username, pin);
        // Robolectric only records startService, so the test runs onStartCommand itself with the
        // recorded intent, which carries the profile UUID.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
    }

    @Test
    public void launchShowsSavedAccountAndServiceState() {
        settings.setString("username", "alice");
        settings.setString("pin", "1234");
        settings.setString("endDate", "31-03-2027");
        // Type "2" shows as Etisalat and "3" as WiFi; with nothing saved, the activity shows Du.
        settings.setString("type", "2");
        launch();
        assertEquals("alice", text(R.id.user_name));
        assertEquals("1234", text(R.id.pin));
        assertEquals("31-03-2027", text(R.id.validity_text_new));
        assertEquals("Etisalat", text(R.id.server_type));
        assertEquals("V1.0.0", text(R.id.configVersion));
        // No session has started, so the service's initial DISCONNECTED state is shown.
        assertEquals("Disconnected", text(R.id.status));
    }

    @Test
    public void operatorChoiceIsSavedAndRestored() {
        launch();
        assertEquals("Du", text(R.id.server_type));
        // "---" stands in while no end date is saved.
        assertEquals("---", text(R.id.validity_text_new));
        activity.findViewById(R.id.select_type).performClick();
        // The operator button opens a dialog; clicking its wifi option both updates the label and
        // saves type "3".
        ShadowDialog.getLatestDialog().findViewById(R.id.wifi).performClick();
        assertEquals("WiFi", text(R.id.server_type));
        assertEquals("3", settings.getString("type", ""));
        // A second launch builds a new activity and service, so WiFi can only come from the saved
        // preference.
        launch();
        assertEquals("WiFi", text(R.id.server_type));
    }

    @Test
    public void vpnSettingsButtonOpensSystemSettings() {
        launch().findViewById(R.id.pptp_btn).performClick();
        // The button opens the system VPN settings by intent action.
        assertEquals("android.net.vpn.SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void serverListLoadsOnStart() throws Exception {
        launch();
        waitFor(() -> DataManager.Server_IPS2.size() == 2);
        assertEquals(Arrays.asList("127.0.0.1:18441", "127.0.0.1:18442"), DataManager.Server_IPS1);
        assertEquals(Arrays.asList("127.0.0.1:18443", "127.0.0.1:18444"), DataManager.Server_IPS2);
    }

    // Connecting, live status, disconnecting and the interstitial after connecting (the ad stand-ins serve none)
    @Test
    public void connectShowsLiveStatusAndDisconnectStopsIt() throws Exception {
        launch();
        // Waits for the Du list first; otherwise the tap would find no server.
        waitFor(() -> DataManager.Server_IPS1.size() == 2);
        connectWithVpn("alice", "1234");
        waitFor(() -> text(R.id.status).equals("Connected"));
        assertEquals("Disconnect", text(R.id.connect_btn));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.connected_layout).getVisibility());
        // A null result means nothing was started after connecting, not even an ad screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        // A tick whose delta holds exactly one PING and one PONG (4 characters plus a newline
        // each) reads 5 B/s in both directions. Totals stay under 1000, so they print as plain
        // bytes. Comparing the "MM:SS" strings works because both have the same width.
        waitFor(() -> text(R.id.download_volume_text).matches("↓ \\d+ B 5 B/s") && text(R.id.upload_volume_text).matches("↑ \\d+ B 5 B/s")
                && text(R.id.session_time_text).compareTo("00:02") >= 0);
        controller.pause().resume(); // the tap comes before the new connector's first update
        activity.findViewById(R.id.connect_btn).performClick();
        // The tap cancels the session; its thread leaves mainloop and sets DISCONNECTED, which the
        // next update shows.
        waitFor(() -> text(R.id.connect_btn).equals("Connect"));
        assertEquals(OpenVpnService.DISCONNECTED, service.getConnectionState());
        assertEquals(View.GONE, activity.findViewById(R.id.connected_layout).getVisibility());
    }

    @Test
    public void failedConnectionShowsReasonInDialog() throws Exception {
        launch();
        waitFor(() -> DataManager.Server_IPS1.size() == 2);
        connectWithVpn("alice", "0000");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Wrong username or PIN", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The failed thread still resets the state, because its engine is still the newest one.
        assertEquals(OpenVpnService.DISCONNECTED, service.getConnectionState());

        // A port where nothing listens, so opening the socket fails and the dialog shows the JVM's
        // connection-refused message.
        DataManager.Server_IPS1 = new java.util.ArrayList<>(Arrays.asList("127.0.0.1:18449"));
        connectWithVpn("alice", "1234");
        // Matches only "refused", since the full text comes from the JVM's socket error.
        waitFor(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("refused"));
    }

    @Test
    public void expiryShowsForAccountAndWrongUsernameOtherwise() throws Exception {
        launch();
        // Here only the account lookup matters: the end date it returns is both shown and saved.
        connectAs("alice", "1234");
        waitFor(() -> text(R.id.validity_text_new).equals("31-03-2027"));
        assertEquals("31-03-2027", settings.getString("endDate", ""));
        // An unknown user gets a toast, and the shown date returns to "---".
        connectAs("mallory", "1234");
        waitFor(() -> "Wrong username".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("---", text(R.id.validity_text_new));
    }

    @Test
    public void wifiConnectsToAWifiServer() throws Exception {
        settings.setString("type", "3");
        launch();
        waitFor(() -> DataManager.Server_IPS3.size() == 1);
        connectWithVpn("alice", "1234");
        waitFor(() -> text(R.id.status).equals("Connected"));
    }

    // Robolectric hands the bound service to the activity only once the main looper runs
    @Test
    public void connectTapBeforeTheServiceArrivesConnects() throws Exception {
        launch();
        // A second activity whose bind is still pending because the main looper has not run yet.
        activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        connectAs("alice", "1234");
        // Until a Du server is listed, the tap ends in this toast and starts nothing.
        assertEquals("Server Not available", ShadowToast.getTextOfLatestToast());
        DataManager.Server_IPS1.add("127.0.0.1:18441");
        // connectWithVpn clicks this newer activity's button but sends the intent to the service
        // from launch, the one registered for binding.
        connectWithVpn("alice", "1234");
        waitFor(() -> text(R.id.status).equals("Connected"));
    }

    @Test
    public void byteCountsAndSessionTimeReadAsPeopleWriteThem() {
        // 999 stays in bytes; 1500 is divided once, to 1.5 k, and 2 000 000 twice, to exactly 2.0
        // M.
        assertEquals("999 B", OpenVpnService.humanReadableByteCount(999, false));
        assertEquals("1.5 kB/s", OpenVpnService.humanReadableByteCount(1500, true));
        assertEquals("2.0 MB", OpenVpnService.humanReadableByteCount(2_000_000, false));
        // 65 s stays in MM:SS; 3723 s is 1 h 2 min 3 s and switches to H:MM:SS.
        assertEquals("01:05", OpenVpnService.formatElapsedTime(System.currentTimeMillis() - 65_000));
        assertEquals("1:02:03", OpenVpnService.formatElapsedTime(System.currentTimeMillis() - 3_723_000));
    }
}
