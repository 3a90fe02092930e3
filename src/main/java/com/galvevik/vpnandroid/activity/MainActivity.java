/*
 * Drives the main VPN screen. It loads server address lists over HTTP into DataManager, lets the
 * user pick one of three server groups, and takes a random address from the chosen group. It then
 * starts OpenVpnService through the system VPN consent flow. Status, traffic counters and session
 * time come back through a VPNConnector that is created in onResume and released in onPause, and
 * its onUpdate feeds UpdateUI. Pressing connect also saves the entered credentials and asks an API
 * for the account's expiry date, which is shown as day-month-year.
 */
package com.galvevik.vpnandroid.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.VpnService;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galvevik.vpnandroid.R;
import com.galvevik.vpnandroid.core.OpenVpnService;
import com.galvevik.vpnandroid.core.ProfileManager;
import com.galvevik.vpnandroid.core.VPNConnector;
import com.galvevik.vpnandroid.helper.PreferenceManager;
import com.galvevik.vpnandroid.model.Server;
import com.galvevik.vpnandroid.model.ServerRS;
import com.galvevik.vpnandroid.utils.DataManager;
import com.galvevik.vpnandroid.utils.PrefManager;
import com.galvevik.vpnandroid.utils.ResponseListener;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import org.acra.ACRA;
import org.acra.ACRAConfiguration;
import org.acra.ErrorReporter;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements ResponseListener {
    public static final String TAG = "OpenConnect";
    /**
     * Passed to UnityAds.initialize in onCreate; the Unity interstitial shown in
     * showInterstitialAd depends on this initialisation.
     */
    public static String unityGameID = "YOUR_UNITY_GAME_ID";
    /**
     * Unity placement checked with UnityAds.isReady and then shown when the connection becomes
     * CONNECTED.
     */
    public static String adUnitIdInterstitial = "Interstitial_Android";
    public View view;
    ProgressDialog progressDialog;
    PreferenceManager preferenceManager;
    EditText user_name, pin;
    String hostName = "";
    /**
     * Selects the server group: 1 reads DataManager.Server_IPS1, 2 reads Server_IPS2 and 3 reads
     * Server_IPS3. It is kept in step with the "type" preference string.
     */
    int type = 1;
    TextView remaining_text;
    TextView status_text, server_type;
    private VPNConnector mConn;
    /**
     * Last state UpdateUI has drawn. Only a change from this value restyles the button and may
     * show an ad, so repeated updates in the same state do no extra work.
     */
    private int mConnectionState = OpenVpnService.DISCONNECTED;
    Button connectBtn;
    private TextView download_volume_text;
    private TextView upload_volume_text;
    private TextView session_time_text;
    private int SpinnerIndex = 0;
    /**
     * Set just before startVPN from connectVpn and cleared on the first CONNECTED update.
     */
    private boolean ConnectCommand = false;
    /**
     * True from onCreate until the first service update, so the spinner index is restored or reset
     * only once per activity instance.
     */
    private Boolean OnOpen = false;
    private PrefManager prefManager;
    private Boolean ActiveAnimation;
    private InterstitialAd mInterstitialAd;
    private RequestQueue queue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        OnOpen = true;

        // The listener is registered before initialize, so it is in place for readiness events
        // fired during initialisation.
        UnityAds.addListener(new UnityAdsListener());
        UnityAds.initialize(this, unityGameID);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        preferenceManager = new PreferenceManager(this);
        // Volley queue shared by the server-list request and the expiry request; onDestroy stops
        // it.
        queue = Volley.newRequestQueue(this); // this = context

        status_text = findViewById(R.id.status);

        server_type = findViewById(R.id.server_type);


        user_name = findViewById(R.id.user_name);
        pin = findViewById(R.id.pin);
        remaining_text = findViewById(R.id.validity_text_new);
        // The dialog's disconnect handler uses mConn, which exists only after onResume has run.
        InitiateDisconnectDialog();


        ActiveAnimation = false;
        user_name.setText(preferenceManager.getString("username", ""));
        pin.setText(preferenceManager.getString("pin", ""));

        TextView configVersion = findViewById(R.id.configVersion);
        configVersion.setText("V1.0.0");
        // Shows the expiry date saved by parseData, or "---" if none has been stored yet.
        remaining_text.setText(preferenceManager.getString("endDate", "---"));
        prefManager = new PrefManager(getBaseContext(), "app_data", "edit");
        download_volume_text = findViewById(R.id.download_volume_text);
        upload_volume_text = findViewById(R.id.upload_volume_text);
        session_time_text = findViewById(R.id.session_time_text);

        connectBtn = findViewById(R.id.connect_btn);
        // One button both connects and disconnects. It asks the bound service for its live state,
        // so a null OpenService (not yet bound) always takes the connect path.
        connectBtn.setOnClickListener(view -> {
            if (OpenService != null && OpenService.getConnectionState() == OpenVpnService.CONNECTED) {
                Disconnect();
            } else {
                checkUserPass();
            }
        });


        // The stored type is a string; any value other than "2" or "3", including a missing one,
        // falls back to group 1.
        if (preferenceManager.getString("type", "1").equals("3")) {
            type = 3;
            server_type.setText("WiFi");
        } else if (preferenceManager.getString("type", "1").equals("2")) {
            type = 2;
            server_type.setText("Etisalat");
        } else {
            type = 1;
            server_type.setText("Du");
        }

        findViewById(R.id.select_type).setOnClickListener(view -> {
            showServerTypeDialog();

        });

        findViewById(R.id.pptp_btn).setOnClickListener(view -> {
            // Opens the system VPN settings screen directly via its action string; NEW_TASK starts
            // it in its own task.
            Intent intent = new Intent("android.net.vpn.SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });
        loadAds();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the server lists are rebuilt each time the activity becomes
        // visible.
        fetchDataFromServer(this);
    }

    /**
     * Each radio button saves the new type string, updates the label and closes the dialog. The
     * block after the listeners pre-checks the stored choice and resyncs the type field from
     * preferences.
     */
    private void showServerTypeDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.server_type_layout);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(true);


        RadioButton du = dialog.findViewById(R.id.du);
        du.setOnClickListener(view -> {
            preferenceManager.setString("type", "1");
            du.setChecked(true);
            dialog.dismiss();
            type = 1;
            server_type.setText("Du");
        });

        RadioButton etisalat = dialog.findViewById(R.id.etisalat);
        etisalat.setOnClickListener(view -> {
            preferenceManager.setString("type", "2");
            etisalat.setChecked(true);
            dialog.dismiss();
            type = 2;
            server_type.setText("Etisalat");
        });

        RadioButton wifi = dialog.findViewById(R.id.wifi);
        wifi.setOnClickListener(view -> {
            preferenceManager.setString("type", "3");
            wifi.setChecked(true);
            dialog.dismiss();
            type = 3;
            server_type.setText("WiFi");
        });
        if (preferenceManager.getString("type", "1").equals("2")) {
            etisalat.setChecked(true);
            type = 2;

        } else if (preferenceManager.getString("type", "1").equals("3")) {
            wifi.setChecked(true);
            type = 3;

        } else {
            type = 1;
            du.setChecked(true);
        }
        dialog.show();
    }

    /**
     * On load, it installs a callback that clears the reference once the ad shows and loads a
     * fresh ad after it is dismissed, so at most one loaded ad is held at a time.
     */
    private void loadInterstitial() {
        InterstitialAd.load(this, "YOUR_ADMOB_INTERSTITIAL_UNIT_ID", new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {

                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                        Log.i(TAG, "onAdLoaded");

                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                Log.d("TAG", "The ad was dismissed.");
                                loadInterstitial();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                Log.d("TAG", "The ad failed to show.  " + adError.getMessage());

                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                mInterstitialAd = null;
                                Log.d("TAG", "The ad was shown.");
                            }
                        });


                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        Log.i(TAG, loadAdError.getMessage());
                        // A failed load leaves no ad held; nothing retries here until a later load
                        // call.
                        mInterstitialAd = null;
                    }
                });
    }

    /**
     * Clears all three lists before the request is queued. Until the response arrives, connectVpn
     * finds them empty and reports no server. Success and failure both go to the listener, with
     * null meaning the request failed.
     */
    private void fetchDataFromServer(ResponseListener responseListener) {
        DataManager.Server_IPS1 = new ArrayList<>();
        DataManager.Server_IPS2 = new ArrayList<>();
        DataManager.Server_IPS3 = new ArrayList<>();
        // The list URL can be overridden through the "server_list_url" preference; otherwise the
        // built-in default is used.
        StringRequest sr = new StringRequest(Request.Method.GET, preferenceManager.getString("server_list_url", "https://pastebin.com/raw/example"),
                response -> {
                    ServerRS serverRS = getServerResponse(response);

                    responseListener.onResponseReceived(serverRS);
                },
                error -> responseListener.onResponseReceived(null));
        // 100000 ms timeout per attempt with Volley's default retry count and backoff, so a slow
        // list host delays population a long time rather than failing fast.
        sr.setRetryPolicy(new DefaultRetryPolicy(100000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);

    }

    /**
     * Any Gson parse exception is caught and printed, and null is returned, which
     * onResponseReceived treats the same as a network error.
     */
    public ServerRS getServerResponse(String response) {
        ServerRS serverRS = null;
        try {
            Log.e("tag", " = = = = = = = = " + response);
            Gson gson = new Gson();
            serverRS = gson.fromJson(response, new TypeToken<ServerRS>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serverRS;
    }

    @Override
    public void onResponseReceived(Object responseObject) {
        if (responseObject != null) {
            ServerRS serverRS = (ServerRS) responseObject;
            for (Server server : serverRS.getEtisalatServers()) {
                DataManager.Server_IPS2.add(server.getServer());
            }


            for (Server server : serverRS.getDuServers()) {
                DataManager.Server_IPS1.add(server.getServer());
            }

            for (Server server : serverRS.getWifiServers()) {
                DataManager.Server_IPS3.add(server.getServer());
            }
        }
    }

    /**
     * Picks a uniformly random entry from the list for the current type. With three entries,
     * nextInt(3) yields 0, 1 or 2. An empty list leaves the address empty and only shows a toast.
     * If already connected, it disconnects instead of reconnecting.
     */
    public void connectVpn() {
        Random random = new Random();
        int index;
        String server_ip_port = "";

        if (type == 1) {
            if (DataManager.Server_IPS1.size() > 0) {
                index = random.nextInt(DataManager.Server_IPS1.size());
                server_ip_port = DataManager.Server_IPS1.get(index);
            }
        }

        if (type == 2) {

            if (DataManager.Server_IPS2.size() > 0) {
                index = random.nextInt(DataManager.Server_IPS2.size());
                server_ip_port = DataManager.Server_IPS2.get(index);
            }
        }

        if (type == 3) {

            if (DataManager.Server_IPS3.size() > 0) {
                index = random.nextInt(DataManager.Server_IPS3.size());
                server_ip_port = DataManager.Server_IPS3.get(index);
            }
        }

        if (server_ip_port.equals("")) {
            Toast.makeText(this, "Server Not available", Toast.LENGTH_SHORT).show();
        } else {
            // hostName is read later by onActivityResult to build the profile, so it must be set
            // before startVPN.
            hostName = server_ip_port;
            if (OpenService != null && OpenService.getConnectionState() == OpenVpnService.CONNECTED) {
                Disconnect();
            } else {
                ConnectCommand = true;
                startVPN();
            }
        }
    }

    /**
     * Saves the typed credentials and starts connecting at once, before the expiry check answers.
     * The expiry response only updates the displayed date and does not stop the connection.
     */
    private void checkUserPass() {
        preferenceManager.setString("username", user_name.getText().toString());
        preferenceManager.setString("pin", pin.getText().toString());
        connectVpn();
        // The API base can be overridden by the "api_address" preference; the username is
        // URI-encoded so spaces or symbols do not break the query string.
        String URL = preferenceManager.getString("api_address", "http://203.0.113.10") + "/api/expiration?username=" + Uri.encode(user_name.getText().toString());

        // prepare the Request
        StringRequest request = new StringRequest(Request.Method.GET, URL,
                response -> {
                    // display response
                    Log.d("Response m", "  = = = = = = =  = =  " + response);

                    try {
                        JSONObject object = new JSONObject(response);
                        // A "credit" key marks the username as known. The blank endDate written
                        // here is replaced by parseData when the expiry parses.
                        if (object.has("credit")) {
                            preferenceManager.setString("endDate", " ");
                            preferenceManager.setString("username", user_name.getText().toString());
                            preferenceManager.setString("pin", pin.getText().toString());
                            parseData(object);
                        } else {

                            remaining_text.setText("---");
                            // An unknown user clears the stored date so the next launch shows
                            // nothing instead of a stale expiry.
                            preferenceManager.setString("endDate", "");
                            Toast.makeText(this, "Wrong username", Toast.LENGTH_SHORT).show();
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> Log.d("Error.Response", " =  = = " + error.getMessage())
        );


        queue.add(request);
    }

    /**
     * Tries the plain date pattern first, then the date-time one. If both fail or "expiry" is
     * missing, cal keeps the current time, so today's date is shown and saved. A value in
     * year-month-day order is redisplayed in day-month-year order.
     */
    public void parseData(JSONObject jsonObject) {
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

        SimpleDateFormat displayFormat = new SimpleDateFormat("dd-MM-yyyy");

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(dateFormat.parse(jsonObject.getString("expiry")));
        } catch (ParseException e) {
            e.printStackTrace();
            try {
                cal.setTime(dateTimeFormat.parse(jsonObject.getString("expiry")));
            } catch (ParseException parseException) {
                parseException.printStackTrace();
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String date = displayFormat.format(cal.getTime());
        remaining_text.setText(date);
        preferenceManager.setString("endDate", date);

    }

    Button Dis_disconnect;
    Button Dis_Cancel;
    private Dialog DisconnectDialog;


    /**
     * Builds a reusable disconnect confirmation dialog. It cannot be cancelled by back or outside
     * touch, so only its two buttons close it.
     */
    public void InitiateDisconnectDialog() {

        DisconnectDialog = new Dialog(this);
        DisconnectDialog.setContentView(R.layout.disconnect_window);
        Dis_disconnect = DisconnectDialog.findViewById(R.id.btn_dscnt);
        Dis_Cancel = DisconnectDialog.findViewById(R.id.btn_cncl);


        Dis_disconnect.setOnClickListener(v -> {
            // Clearing the "server" preference after stopping mirrors Disconnect.
            mConn.service.stopVPN();
            preferenceManager.setString("server", "");
            DisconnectDialog.dismiss();

        });

        Dis_Cancel.setOnClickListener(v -> {
            DisconnectDialog.dismiss();

        });

        DisconnectDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisconnectDialog.setCancelable(false);
    }


    /**
     * Requires a bound service; callers check OpenService before calling.
     */
    public void Disconnect() {

        OpenService.stopVPN();
        preferenceManager.setString("server", "");

    }


    /**
     * Restyles the button and the connected panel only when the state differs from
     * mConnectionState. Because that field starts DISCONNECTED, a first DISCONNECTED update
     * restyles nothing. Traffic and session time refresh on every CONNECTED update.
     */
    public void UpdateUI(OpenVpnService service) {
        int connectionState = service.getConnectionState();
        service.startActiveDialog(this);
        status_text.setText(service.getConnectionStateName());

        if (mConnectionState != connectionState) {
            if (connectionState == OpenVpnService.DISCONNECTED) {
                connectBtn.setBackground(getResources().getDrawable(R.drawable.stop_btn));
                connectBtn.setText("Connect");
                findViewById(R.id.connected_layout).setVisibility(View.GONE);

            } else if (connectionState == OpenVpnService.CONNECTED) {
                connectBtn.setBackground(getResources().getDrawable(R.drawable.start_btn));
                connectBtn.setText("Disconnect");

                if (ConnectCommand) {
                    ConnectCommand = false;


                }
                findViewById(R.id.connected_layout).setVisibility(View.VISIBLE);

                // Runs once per transition into CONNECTED, including the first update of a new
                // activity instance while the VPN is already up.
                showInterstitialAd();
            }

            mConnectionState = connectionState;

        }
        if (connectionState == OpenVpnService.CONNECTED) {


            // Each line shows the running total and the per-update delta from the connector's
            // statistics. The second argument of humanReadableByteCount differs between the two
            // values.
            download_volume_text.setText("↓ " + OpenVpnService.humanReadableByteCount(mConn.newStats.rxBytes, false) + " " + OpenVpnService.humanReadableByteCount(mConn.deltaStats.rxBytes, true));
            upload_volume_text.setText("↑ " + OpenVpnService.humanReadableByteCount(mConn.newStats.txBytes, false) + " " + OpenVpnService.humanReadableByteCount(mConn.deltaStats.txBytes, true));
            session_time_text.setText(OpenVpnService.formatElapsedTime(service.startTime.getTime()));
        } else {
            session_time_text.setText("00:00");
        }
    }


    public void showInterstitialAd() {
        // Nothing is shown if the Unity placement has not finished loading; there is no wait or
        // retry.
        if (UnityAds.isReady(adUnitIdInterstitial)) {

            UnityAds.show(this, adUnitIdInterstitial, new IUnityAdsShowListener() {
                @Override
                public void onUnityAdsShowFailure(String s, UnityAds.UnityAdsShowError unityAdsShowError, String s1) {
                    Log.e("tag", " = = = == == " + s1);
                }

                @Override
                public void onUnityAdsShowStart(String s) {
                }

                @Override
                public void onUnityAdsShowClick(String s) {
                }

                @Override
                public void onUnityAdsShowComplete(String s, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
                }
            });

        }
    }

    /**
     * Registered in onCreate; every readiness, start, finish and error event is received and
     * ignored.
     */
    public static class UnityAdsListener implements IUnityAdsListener {
        @Override
        public void onUnityAdsReady(String placementId) {

        }

        @Override
        public void onUnityAdsStart(String placementId) {
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {

        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
        }


    }


    /**
     * Replaces ACRA's dialog text with the bad-ROM strings, writes the config back, and reports
     * the exception tagged with a "cause" entry.
     */
    private void reportBadRom(Exception e) {
        ACRAConfiguration conf = ACRA.getConfig();
        conf.setResDialogText(R.string.bad_rom_text);
        conf.setResDialogCommentPrompt(R.string.bad_rom_comment_prompt);
        ACRA.setConfig(conf);			// set changed config back

        ErrorReporter errorReporter = ACRA.getErrorReporter();
        errorReporter.putCustomData("cause", "reportBadRom");
        errorReporter.handleException(e);
    }

    public void showMessage(String txt) {
        Toast.makeText(getApplicationContext(), txt, Toast.LENGTH_SHORT).show();
    }

    /**
     * VpnService.prepare returns an intent only when the user has not yet granted VPN consent.
     * Otherwise the consent screen is skipped by calling onActivityResult directly with RESULT_OK.
     * Failures of either call are reported and abort the connect.
     */
    private void startVPN() {
        Intent intent;

        try {
            intent = VpnService.prepare(this);
        } catch (Exception e) {
            reportBadRom(e);
            return;
        }

        if (intent != null) {
            try {
                startActivityForResult(intent, 0);
            } catch (Exception e) {
                reportBadRom(e);			// Catch ActivityNotFoundException
                return;
            }
        } else {
            onActivityResult(0, Activity.RESULT_OK, null);	// shortcut
        }
    }

    @Override
    protected void onActivityResult(int request, int result, final Intent data) {
        super.onActivityResult(request, result, data);
        // Passes the consent result on as this activity's own result.
        setResult(result);
        if (result == RESULT_OK) {
            // Only one profile exists at a time: the list is cleared and a fresh profile is built
            // for hostName. Its UUID is what the service receives in the intent extra.
            ProfileManager.mProfiles.clear();
            String uuid = ProfileManager.create(hostName).getUUID().toString();

            Intent intent = new Intent(getBaseContext(), OpenVpnService.class);
            intent.putExtra("app.openconnect.UUID", uuid);
            startService(intent);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
    }

    public OpenVpnService OpenService;

    @Override
    protected void onResume() {
        super.onResume();
        // A new connector is made on each resume because onPause unbinds the previous one.
        // onUpdate is where OpenService is first set.
        mConn = new VPNConnector(this, false) {
            @Override public void onUpdate(OpenVpnService service) {
                OpenService = service;
                UpdateUI(service);
                if (OnOpen) {
                    // When already connected, the saved spinner index is read back. Otherwise it
                    // is reset to 0 and saved, so a fresh session starts from the first entry.
                    if (OpenService.getConnectionState() == OpenVpnService.CONNECTED) {
                        prefManager = new PrefManager(getBaseContext(), "app_data", "read");
                        SpinnerIndex = prefManager.ReadInt("spiner_index");

                    } else {
                        prefManager = new PrefManager(getBaseContext(), "app_data", "edit");
                        SpinnerIndex = 0;
                        prefManager.SaveIntData("spiner_index", SpinnerIndex);

                    }
                    OnOpen = false;
                }
            }
        };
    }

    @Override
    protected void onPause() {
        // Stops the service's active dialog and unbinds before pausing; the next onResume rebinds
        // with a new connector.
        mConn.stopActiveDialog();
        mConn.unbind();
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        // Stopping the queue halts dispatch of pending server-list and expiry requests.
        queue.stop();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Finishes only this activity; the service started by startService is not stopped here.
        finish();
    }

    /**
     * Currently loads only the AdMob interstitial; Unity ads are initialised separately in
     * onCreate.
     */
    private void loadAds() {
        loadInterstitial();

    }
}
