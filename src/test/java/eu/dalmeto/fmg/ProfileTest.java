/*
 * Tests the profile editors, password changes, location picking and the photo manager under
 * Robolectric, each against users freshly registered through the AppTestBase helpers. Outcomes are
 * checked both on screen and in the stored server row, read back with storedUser or by trying
 * canLogIn. Device services the app relies on are replaced in the test. OnePlaceGeocoder shadows
 * Geocoder for the location test, and Gallery is a content provider that the photo test registers
 * and feeds a file path through its static field. Results of started activities are delivered by
 * hand with receiveResult.
 */
package eu.dalmeto.fmg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.backendless.Backendless;
import com.backendless.BackendlessUser;
import com.backendless.geo.GeoPoint;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ProfileTest extends AppTestBase {

    /**
     * The pixel colour an empty photo slot is expected to show.
     */
    private static final int PLACEHOLDER = 0xFFBDBDBD;

    /** The device's geocoder, which knows one place. */
    @Implements(Geocoder.class)
    public static class OnePlaceGeocoder {
        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            List<Address> found = new ArrayList<>();
            if (name.equals("Vienna")) {
                Address vienna = new Address(Locale.ENGLISH);
                vienna.setLatitude(48.2);
                vienna.setLongitude(16.37);
                found.add(vienna);
            }
            return found;
        }
    }

    /** The device's gallery, which hands out one picture file. */
    public static class Gallery extends ContentProvider {
        /**
         * Set by the test before a pick result is delivered. Being static, it is read by whichever
         * instance Robolectric created and is not reset between tests.
         */
        static String path;

        public boolean onCreate() {
            return true;
        }

        /**
         * Gives a one-row cursor whatever the projection or selection. The uri path /1 yields a
         * DATA column; any other path, such as /2 in the photo test, yields only DISPLAY_NAME, and
         * both hold the same path value.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // a picture without a file path has only its name
            MatrixCursor cursor = new MatrixCursor(new String[]{uri.getPath().equals("/1")
                    ? MediaStore.Images.Media.DATA : MediaStore.Images.Media.DISPLAY_NAME});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void customerProfileShowsAndSavesEmailAndPassword() {
        String name = uniqueName("cleo");
        register(name, "old", false, null);
        login(name, "old");
        // Opening the seller editor as a customer leaves its photos button disabled.
        GirlProfileEditActivity editor = start(GirlProfileEditActivity.class);
        waitFor(() -> name.equals(text(editor, R.id.txtProfileName)));
        assertFalse(editor.findViewById(R.id.btnMyPhotos).isEnabled());
        CustomerProfileEditActivity screen = start(CustomerProfileEditActivity.class);
        waitFor(() -> name.equals(text(screen, R.id.tvCustomerUserName)));
        assertEquals(name + "@example.com", text(screen, R.id.etCustomerEmail));

        type(screen, R.id.etCustomerEmail, "new@example.com");
        click(screen, R.id.btnSaveCProfile);
        waitFor(() -> "Changes saved successfully.".equals(ShadowToast.getTextOfLatestToast()));
        // The new email is checked in the stored server row, not only on screen.
        assertEquals("new@example.com", storedUser(name).getEmail());

        type(screen, R.id.etCPassword, "fresh");
        type(screen, R.id.etCPassConfirm, "fresh");
        click(screen, R.id.btnSaveCProfile);
        // After the change the new password logs in and the old one no longer does; waitFor covers
        // the asynchronous save.
        waitFor(() -> canLogIn(name, "fresh"));
        assertFalse(canLogIn(name, "old"));

    }

    @Test
    public void changePasswordStoresTheNewPassword() {
        String name = uniqueName("pia");
        register(name, "old", true, null);
        login(name, "old");
        ChangePasswordActivity screen = start(ChangePasswordActivity.class);
        type(screen, R.id.etNewPassGirl, "new1");
        type(screen, R.id.etConfirmPassGirl, "new1");
        click(screen, R.id.btnChPasswordGirl);
        waitFor(() -> "Password changed successfully.".equals(ShadowToast.getTextOfLatestToast()));
        // Logs out first, so the login checks below don't run inside this session.
        Backendless.UserService.logout();
        assertFalse(canLogIn(name, "old"));
        assertTrue(canLogIn(name, "new1"));
    }

    @Test
    public void mismatchedPasswordsAreRefused() {
        String name = uniqueName("ivy");
        register(name, "pw", true, null);
        login(name, "pw");
        CustomerProfileEditActivity profile = start(CustomerProfileEditActivity.class);
        type(profile, R.id.etCPassword, "a");
        type(profile, R.id.etCPassConfirm, "b");
        click(profile, R.id.btnSaveCProfile);
        // The two screens word the mismatch differently, one with a full stop and one without, so
        // each assertion matches its own screen.
        assertEquals("Passwords does not match.", ShadowToast.getTextOfLatestToast());
        ChangePasswordActivity change = start(ChangePasswordActivity.class);
        type(change, R.id.etNewPassGirl, "a");
        type(change, R.id.etConfirmPassGirl, "b");
        click(change, R.id.btnChPasswordGirl);
        assertEquals("Passwords does not match", ShadowToast.getTextOfLatestToast());
        Backendless.UserService.logout();
        assertTrue(canLogIn(name, "pw"));
    }

    /**
     * Registers a seller at 48.2, 16.37, logs her in and opens the editor. It returns once the
     * name field shows her name, which marks the end of the asynchronous load.
     */
    private static GirlProfileEditActivity openSellerEditor(String girl) {
        register(girl, "pw", true, new Double[]{48.2, 16.37});
        login(girl, "pw");
        GirlProfileEditActivity editor = start(GirlProfileEditActivity.class);
        waitFor(() -> girl.equals(text(editor, R.id.txtProfileName)));
        return editor;
    }

    @Test
    public void sellerEditorShowsSavesAndOpensItsScreens() {
        String girl = uniqueName("nina");
        GirlProfileEditActivity editor = openSellerEditor(girl);
        assertEquals("30", text(editor, R.id.etAge));
        assertEquals(girl + "@example.com", text(editor, R.id.etProfileEmail));
        // The coordinates are shown as Double text, so 48.2 reads "48.2".
        assertEquals("48.2", text(editor, R.id.txtLatitude));
        assertEquals("16.37", text(editor, R.id.txtLongitude));
        assertTrue(editor.findViewById(R.id.btnMyPhotos).isEnabled());

        type(editor, R.id.etAge, "31");
        type(editor, R.id.etProfileEmail, "nina@example.org");
        type(editor, R.id.txtLatitude, "47.5");
        type(editor, R.id.txtLongitude, "19.04");
        click(editor, R.id.btnSaveEdits);
        // The typed "31" is expected to be stored as an Integer, not as text, which is why
        // Integer.valueOf(31) is compared.
        waitFor(() -> Integer.valueOf(31).equals(storedUser(girl).getProperty("age")));
        BackendlessUser stored = storedUser(girl);
        assertEquals("nina@example.org", stored.getEmail());
        assertEquals(47.5, ((GeoPoint) stored.getProperty("Location")).getLatitude(), 1e-9);
        UsersMapActivity map = start(UsersMapActivity.class);
        waitFor(() -> markers(map).containsKey(girl));
        assertEquals(19.04, position(markers(map).get(girl)).longitude, 1e-9);
        // Saving with an empty age leaves the stored age at 31: a blank field is not written over
        // the stored value.
        type(editor, R.id.etAge, "");
        type(editor, R.id.etProfileEmail, "nina@example.net");
        click(editor, R.id.btnSaveEdits);
        waitFor(() -> "nina@example.net".equals(storedUser(girl).getEmail()));
        assertEquals(31, storedUser(girl).getProperty("age"));

        // The show-location screen gets one marker, placed at the coordinates just saved rather
        // than the ones registered.
        click(editor, R.id.btnShowMyLoc_);
        GoogleMapActivity shown = next(GoogleMapActivity.class);
        View marker = markers(shown).values().iterator().next();
        assertEquals(47.5, position(marker).latitude, 1e-9);
        assertEquals(19.04, position(marker).longitude, 1e-9);
        click(editor, R.id.btnGirlChangePassword);
        next(ChangePasswordActivity.class);
        click(editor, R.id.btnMyPhotos);
        next(MyPhotosActivity.class);
    }

    /**
     * Sends a down and an up at the same time and spot, so the map reads a tap rather than a drag.
     * x and y are in the view's own pixels.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    @Config(shadows = OnePlaceGeocoder.class)
    public void setLocationByFixSearchAndTapHandsItBackToTheEditor() {
        GirlProfileEditActivity editor = openSellerEditor(uniqueName("lea"));
        // The editor starts the location screen for a result, with request code SET_LOCATION.
        click(editor, R.id.btnMyLocation);
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(GirlProfileEditActivity.SET_LOCATION, request.requestCode);
        // Robolectric does not run the started activity, so the test starts it with the same
        // intent.
        SetLocationActivity screen = start(SetLocationActivity.class, request.intent);
        click(screen, R.id.btnSaveLoc);
        assertEquals("Please, choose a location first", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.5);
        fix.setLongitude(9.25);
        // A simulated GPS fix fills the latitude and longitude fields.
        shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        waitFor(() -> "45.5".equals(text(screen, R.id.etLat)));
        assertEquals("9.25", text(screen, R.id.etLong));

        type(screen, R.id.etSearch, "Atlantis");
        click(screen, R.id.btnSearchCity);
        assertEquals("Location not found", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.etSearch, "Vienna");
        // OnePlaceGeocoder finds Vienna, which moves the fields to 48.2, 16.37.
        click(screen, R.id.btnSearchCity);
        assertEquals("48.2", text(screen, R.id.etLat));
        assertEquals("16.37", text(screen, R.id.etLong));

        View map = ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.mFrag)).getView();
        // A tap at the centre of the map keeps latitude 48.2, as it should with the map centred on
        // the found place. A tap 100 pixels right on the same row keeps the latitude and moves the
        // longitude a little east, to between 16.37 and 16.5.
        tap(map, map.getWidth() / 2f, map.getHeight() / 2f);
        assertEquals("48.2", text(screen, R.id.etLat));
        tap(map, map.getWidth() / 2f + 100, map.getHeight() / 2f);
        assertEquals("48.2", text(screen, R.id.etLat));
        double longitude = Double.parseDouble(text(screen, R.id.etLong));
        assertTrue(longitude > 16.37 && longitude < 16.5);

        click(screen, R.id.btnSaveLoc);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Hands the result intent back to the editor as its onActivityResult would receive it. The
        // longitude field then shows the tapped value in the form "" + longitude gives.
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertEquals("48.2", text(editor, R.id.txtLatitude));
        assertEquals("" + longitude, text(editor, R.id.txtLongitude));
    }

    private static MyPhotosActivity openPhotos() {
        MyPhotosActivity photos = start(MyPhotosActivity.class);
        // The counter reads "1 of 4" once the four photo slots have loaded.
        waitFor(() -> "1 of 4".equals(text(photos, R.id.txtOrder)));
        return photos;
    }

    /**
     * Long-pressing the photo opens a dialog. The photo test uses item 1 to pick a picture from
     * the gallery and item 0 to empty the shown slot.
     */
    private static void longPressChoose(MyPhotosActivity photos, int item) {
        photos.findViewById(R.id.imgPhoto).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void myPhotosPickRemoveAndSave() throws Exception {
        String girl = uniqueName("mia");
        register(girl, "pw", true, new Double[]{48.2, 16.37});
        login(girl, "pw");
        uploadPhotos(solid(40, 40, Color.RED));
        // Registers Gallery under gallery.test, the authority that the picked uris use.
        Robolectric.buildContentProvider(Gallery.class).create("gallery.test");
        File picked = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A picture built by solid(1600, 800, BLUE) is written as a PNG file, so the app can
            // load it from its path.
            solid(1600, 800, Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.path = picked.getPath();

        MyPhotosActivity photos = openPhotos();
        ImageView image = photos.findViewById(R.id.imgPhoto);
        assertEquals(Color.RED, shown(image).getPixel(5, 5));
        click(photos, R.id.btnNext);
        assertEquals("2 of 4", text(photos, R.id.txtOrder));
        assertEquals(PLACEHOLDER, shown(image).getPixel(5, 5));

        longPressChoose(photos, 1);
        ShadowActivity.IntentForResult pick = shadowOf(photos).getNextStartedActivityForResult();
        shadowOf(photos).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gallery.test/1")));
        // The picked picture is expected to show 800 pixels wide in the editor and 400 on the
        // public profile.
        assertEquals(800, shown(image).getWidth());
        assertEquals(Color.BLUE, shown(image).getPixel(5, 5));
        // A second pick through /2, whose cursor has only a name column, must leave the slot still
        // showing blue.
        longPressChoose(photos, 1);
        shadowOf(photos).receiveResult(shadowOf(photos).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gallery.test/2")));
        assertEquals(Color.BLUE, shown(image).getPixel(5, 5));

        click(photos, R.id.btnPrev);
        assertEquals("1 of 4", text(photos, R.id.txtOrder));
        longPressChoose(photos, 0);
        assertEquals(PLACEHOLDER, shown(image).getPixel(5, 5));
        // Saving after slot 1 was emptied removes picture1 from the stored row and keeps picture2;
        // waitFor covers the asynchronous upload and save.
        click(photos, R.id.btnSave);
        waitFor(() -> "Photos saved successfully.".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> storedUser(girl).getProperty("picture1") == null);
        assertNotNull(storedUser(girl).getProperty("picture2"));

        // Logging in again and reopening shows the saved state: slot 1 empty and slot 2 blue.
        Backendless.UserService.logout();
        login(girl, "pw");
        MyPhotosActivity again = openPhotos();
        ImageView reloaded = again.findViewById(R.id.imgPhoto);
        waitFor(() -> shown(reloaded).getPixel(5, 5) == PLACEHOLDER);
        click(again, R.id.btnNext);
        assertEquals(Color.BLUE, shown(reloaded).getPixel(5, 5));

        // The public profile shows the stored blue photo at 400 pixels wide, although picture1 is
        // empty.
        GirlProfileActivity profile = start(GirlProfileActivity.class,
                new Intent(photos, GirlProfileActivity.class).putExtra("name", girl));
        ImageView publicPhoto = profile.findViewById(R.id.imgPhoto);
        waitFor(() -> publicPhoto.getDrawable() != null);
        assertEquals(400, shown(publicPhoto).getWidth());
        assertEquals(Color.BLUE, shown(publicPhoto).getPixel(200, 200));
        assertNull(storedUser(girl).getProperty("picture1"));
    }
}
