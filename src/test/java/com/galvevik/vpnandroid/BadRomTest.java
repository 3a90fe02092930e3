/*
 * Checks the case where the activity the app starts when asking for the VPN permission cannot be
 * resolved: ACRA's report dialog must open, with the app's bad-ROM texts in its configuration. It
 * reuses MainActivityTest's helpers on an instance it creates itself.
 */
package com.galvevik.vpnandroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.galvevik.vpnandroid.utils.DataManager;

import org.acra.ACRA;
import org.acra.CrashReportDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// ACRA takes the first Application of a JVM for good: this class runs in a JVM of its own (reuseForks=false)
@RunWith(RobolectricTestRunner.class)
public class BadRomTest {
    @Test
    public void vpnPermissionScreenThatCannotStartIsReportedAsBadRom() throws Exception {
        // Created by hand, so JUnit runs no @Before on it; pointAtStandIns is called explicitly
        // next.
        MainActivityTest test = new MainActivityTest();
        test.pointAtStandIns();
        test.launch();
        // Gives the Du list one server, so the tap gets past the "Server Not available" check and
        // reaches the permission request.
        DataManager.Server_IPS1.add("127.0.0.1:18441");
        // With checks on, Robolectric throws ActivityNotFoundException when an activity that
        // nothing resolves is started.
        shadowOf(test.app).checkActivities(true);
        test.connectAs("alice", "1234");
        // waitFor lets threads and the main looper run until some activity start has been
        // recorded.
        MainActivityTest.waitFor(() -> shadowOf(test.app).peekNextStartedActivity() != null);
        Intent report = shadowOf(test.app).getNextStartedActivity();
        assertEquals(CrashReportDialog.class.getName(), report.getComponent().getClassName());
        assertEquals(R.string.bad_rom_text, ACRA.getConfig().resDialogText());
        assertEquals(R.string.bad_rom_comment_prompt, ACRA.getConfig().resDialogCommentPrompt());
    }
}
