package eu.dalmeto.fmg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

public class AppStartTest extends AppTestBase {

    /** The app starts as on a phone: Application, then the launcher, which shows the login form. */
    @Test
    public void launcherShowsLoginForm() {
        LoginActivity login = start(LoginActivity.class);
        String screen = screenText(login.getWindow().getDecorView());
        System.out.println(screen);
        assertEquals(View.VISIBLE, login.findViewById(R.id.flControls).getVisibility());
        assertTrue(screen, screen.contains("[Name]") && screen.contains("[Password]"));
        assertTrue(screen, screen.contains("Log in") && screen.contains("New user"));
    }
}
