/*
 * Starts ACRA crash reporting as soon as the process's Application is created; reports are offered
 * to the user in a dialog whose text is the bad_rom_text string resource.
 */
package com.galvevik.vpnandroid;

import android.app.Application;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "", mode = ReportingInteractionMode.DIALOG, resDialogText = R.string.bad_rom_text)
public class VpnApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ACRA.init(this);
    }
}
