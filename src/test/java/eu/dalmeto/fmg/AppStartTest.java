/*
 * Checks what a fresh start shows: the login form, the welcome screen's two-checkbox gate, and the
 * privacy screen under Slovak resources. Screens are started through AppTestBase. The assertions
 * read layout strings and hints, so they follow the resources.
 */
package eu.dalmeto.fmg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Log;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class AppStartTest extends AppTestBase {

    /** The app starts as on a phone: Application, then the launcher, which shows the login form. */
    @Test
    public void launcherShowsLoginForm() {
        LoginActivity login = start(LoginActivity.class);
        // screenText shows an empty field as its hint in brackets, so "[Name]" means an empty box
        // hinted Name. Printing puts the whole screen in the test log.
        String screen = screenText(login.getWindow().getDecorView());
        System.out.println(screen);
        assertEquals(View.VISIBLE, login.findViewById(R.id.flControls).getVisibility());
        assertTrue(screen, screen.contains("[Name]") && screen.contains("[Password]"));
        assertTrue(screen, screen.contains("Log in") && screen.contains("New user"));
        // GCM can't be had: the push registration fails quietly and the app runs on.
        waitFor(() -> !ShadowLog.getLogsForTag("BackendlessInit - register").isEmpty());
        // The first entry under that tag must be at ERROR level, and the login activity must still
        // be running.
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("BackendlessInit - register").get(0).type);
        assertFalse(login.isFinishing());
    }

    @Test
    public void welcomeShowsTermsAndNeedsBothBoxes() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.btnNewUser);
        WelcomeActivity welcome = next(WelcomeActivity.class);
        assertTrue(text(welcome, R.id.txtConditions).startsWith("Terms and conditions\n\nThis app"));

        // With only chkAgree ticked, the seller button must show a toast and start nothing.
        click(welcome, R.id.chkAgree);
        click(welcome, R.id.btnSeller);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You have not agreed"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        click(welcome, R.id.chkPrivacyAccept);
        click(welcome, R.id.btnSeller);
        // next takes this intent off the queue, so the privacy button's intent is the next one
        // found.
        next(RegisterGirlActivity.class);
        click(welcome, R.id.btnPrivacy);
        next(PrivacyActivity.class);
    }

    @Test
    @Config(qualifiers = "sk")
    public void privacyPolicyInSlovakCloses() {
        PrivacyActivity privacy = start(PrivacyActivity.class);
        assertTrue(text(privacy, R.id.txtPrivacyPolicy).startsWith("Zásady ochrany súkromia\n"));
        click(privacy, R.id.btnClosePrivacyPolicy);
        assertTrue(privacy.isFinishing());
    }
}
