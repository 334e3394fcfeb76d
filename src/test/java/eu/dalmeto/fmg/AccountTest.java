/*
 * Tests customer and seller registration, the form's validation messages, login, and logout
 * against the local Backendless server. Each test drives real activities through the AppTestBase
 * helpers. It starts a screen, types into fields and clicks, then follows the intent the app fired
 * with next or awaitNext. Every user name comes from uniqueName, so users created by other tests
 * on the same server never collide. storedUser reads back the server's copy to confirm what was
 * saved. waitFor awaits the asynchronous SDK replies and keeps idling the main looper.
 */
package eu.dalmeto.fmg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.backendless.Backendless;
import com.backendless.BackendlessUser;
import com.backendless.Messaging;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {

    /**
     * Walks from login to the welcome screen to the customer form. Both checkboxes must be ticked
     * before btnCustomer starts the next screen.
     */
    private RegisterCustomerActivity openCustomerRegistration() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.btnNewUser);
        WelcomeActivity welcome = next(WelcomeActivity.class);
        click(welcome, R.id.chkAgree);
        click(welcome, R.id.chkPrivacyAccept);
        click(welcome, R.id.btnCustomer);
        return next(RegisterCustomerActivity.class);
    }

    /**
     * Fills all five fields and presses sign-up. The email is derived from the name, so reusing a
     * name made by register also reuses its email.
     */
    private static void fillCustomer(RegisterCustomerActivity screen, String name, String pass1, String pass2, String age) {
        type(screen, R.id.etCNewUsername, name);
        type(screen, R.id.etNewCEmail, name + "@example.com");
        type(screen, R.id.etNewCPassword, pass1);
        type(screen, R.id.etCConfirmPassword, pass2);
        type(screen, R.id.etAgeCustomer, age);
        click(screen, R.id.btnCustomerSignup);
    }

    @Test
    public void registerAsCustomerStoresTypedAgeAndOpensMap() {
        // The stored age is compared with the Integer 25, so the typed text must reach the server
        // as a number. seller must be exactly Boolean.FALSE.
        String name = uniqueName("carl");
        fillCustomer(openCustomerRegistration(), name, "secret", "secret", "25");
        awaitNext(UsersMapActivity.class);
        BackendlessUser stored = storedUser(name);
        assertEquals(Boolean.FALSE, stored.getProperty("seller"));
        assertEquals(25, stored.getProperty("age"));
        assertEquals(name, Backendless.UserService.CurrentUser().getProperty("name"));
    }

    @Test
    public void customerRegistrationErrors() {
        // This user exists before the form opens, so the last submit below hits a duplicate.
        String taken = uniqueName("taken");
        register(taken, "pw", false, null);
        // One screen serves every case: each refused submit leaves it open, and each fill
        // overwrites the previous input.
        RegisterCustomerActivity screen = openCustomerRegistration();

        // Submitting the empty form must flag all five fields with the same text, not just the
        // first one.
        click(screen, R.id.btnCustomerSignup);
        for (int id : new int[]{R.id.etCNewUsername, R.id.etNewCEmail, R.id.etNewCPassword, R.id.etCConfirmPassword, R.id.etAgeCustomer}) {
            assertEquals("Field can't be empty", String.valueOf(((EditText) screen.findViewById(id)).getError()));
        }

        // A password mismatch is reported by toast, not as a field error.
        fillCustomer(screen, uniqueName("c"), "one", "two", "25");
        assertEquals("Passwords does not match", ShadowToast.getTextOfLatestToast());

        // This age is larger than Integer.MAX_VALUE. It must come back as a field error on the age
        // box.
        fillCustomer(screen, uniqueName("c"), "pw", "pw", "99999999999");
        assertEquals("Invalid age", String.valueOf(((EditText) screen.findViewById(R.id.etAgeCustomer)).getError()));

        // An age of 16 is well formed but under 18, and that refusal comes as a toast.
        fillCustomer(screen, uniqueName("c"), "pw", "pw", "16");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: You are under 18"));

        // A duplicate is only known once the server answers, hence waitFor. The null check
        // confirms the map was never started.
        fillCustomer(screen, taken, "pw", "pw", "30");
        waitFor(() -> ShadowToast.getTextOfLatestToast().contains("User already exists"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: "));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void registerAsSellerRefusesMismatchAndBadAgeThenStoresSellerFlagAndOpensMap() {
        String name = uniqueName("sue");
        // Started directly, without the welcome screen's checkboxes.
        RegisterGirlActivity screen = start(RegisterGirlActivity.class);
        type(screen, R.id.etNewUsername, name);
        type(screen, R.id.etNewEmail, name + "@example.com");
        type(screen, R.id.etNewPassword, "pw");
        type(screen, R.id.etConfirmPassword, "px");
        type(screen, R.id.etAge_, "22");
        click(screen, R.id.btnSellerSignup);
        assertEquals("Passwords does not match", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.etConfirmPassword, "pw");
        // On this form an empty age gives "Invalid age", not the empty-field text.
        type(screen, R.id.etAge_, "");
        click(screen, R.id.btnSellerSignup);
        assertEquals("Invalid age", String.valueOf(((EditText) screen.findViewById(R.id.etAge_)).getError()));
        // Running the pending main-thread work first means any start it posts would still be
        // caught by the null check below.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        type(screen, R.id.etAge_, "22");
        click(screen, R.id.btnSellerSignup);
        awaitNext(UsersMapActivity.class);
        BackendlessUser stored = storedUser(name);
        // After the two refusals, a valid age stores seller as TRUE and age as 22.
        assertEquals(Boolean.TRUE, stored.getProperty("seller"));
        assertEquals(22, stored.getProperty("age"));
    }

    @Test
    public void loginOpensMapAndStoresDeviceId() {
        String name = uniqueName("lara");
        register(name, "right", false, null);
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.etUsername, name);
        type(login, R.id.etPassword, "right");
        click(login, R.id.btnLogin);
        awaitNext(UsersMapActivity.class);
        // Login must also finish the login activity, so going back does not return to the form.
        assertTrue(login.isFinishing());
        // The device ID reaches the server after the map opens, so this polls the stored copy
        // until it equals the SDK's Messaging.DEVICE_ID.
        waitFor(() -> Messaging.DEVICE_ID.equals(storedUser(name).getProperty("deviceID")));
    }

    @Test
    public void loginFailures() {
        String name = uniqueName("lena");
        register(name, "right", false, null);
        LoginActivity login = start(LoginActivity.class);

        // The first click has both fields empty and the second has only the name. Neither may
        // produce a toast, even after the looper idles.
        click(login, R.id.btnLogin);
        type(login, R.id.etUsername, name);
        click(login, R.id.btnLogin);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());

        // A wrong password is refused by the server. The toast starts with "Error: " and the form
        // stays open.
        type(login, R.id.etPassword, "wrong");
        click(login, R.id.btnLogin);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Error: "));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void startWhileLoggedInGoesToMapAndLogoutReturnsToLoginForm() {
        String name = uniqueName("max");
        register(name, "pw", false, null);
        // This login uses the helper, so the SDK already has a current user when LoginActivity
        // starts. The form's controls then stay INVISIBLE while it forwards to the map.
        login(name, "pw");

        LoginActivity again = start(LoginActivity.class);
        assertEquals(View.INVISIBLE, again.findViewById(R.id.flControls).getVisibility());
        UsersMapActivity map = awaitNext(UsersMapActivity.class);

        // Clicks imgIcon and then the drawer's logout item. The map finishes only later, so it is
        // awaited.
        map.findViewById(R.id.imgIcon).performClick();
        map.findViewById(R.id.drawerLogout).performClick();
        waitFor(map::isFinishing);

        // With no current user left, a fresh LoginActivity shows its controls and starts nothing.
        LoginActivity fresh = start(LoginActivity.class);
        assertEquals(View.VISIBLE, fresh.findViewById(R.id.flControls).getVisibility());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
