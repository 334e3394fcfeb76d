/*
 * Lets the signed-in user view and edit their profile: once BackendlessUtils reports the current
 * user ready, init binds views and click handlers, setProfileData asks FindMyGirlAPI for the
 * stored profile, and onDataReady copies it into the fields. The save button reads email,
 * coordinates and age from the fields and passes them to editProfile, which shows a progress
 * dialog and hands them to FindMyGirlAPI.saveProfileEdits. The activity is registered as both the
 * profile callback and the save callback, and onSuccess, onFail or onError close that dialog.
 * Coordinates can be typed or filled from SetLocationActivity through onActivityResult, and
 * showMap opens GoogleMapActivity on the typed coordinates.
 */
package eu.dalmeto.fmg;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.backendless.BackendlessUser;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import eu.dalmeto.FindMyGirlAPI.CurrentUserProfileCallback;
import eu.dalmeto.FindMyGirlAPI.EditSavedCallback;
import eu.dalmeto.FindMyGirlAPI.FindMyGirlAPI;
import eu.dalmeto.utils.Backendless.BackendlessUtils;
import eu.dalmeto.utils.Backendless.Callbacks.BackendlessUserReadyCallback;
import eu.dalmeto.utils.ShowProgressDialog;

import java.util.ArrayList;

public class GirlProfileEditActivity extends FragmentActivity implements CurrentUserProfileCallback, EditSavedCallback {

    /**
     * Request code matched in onActivityResult, where the result must carry a double array of at
     * least two entries under myLatLng.
     */
    public static final int SHOWMAP = 1;

    enum DELETE_PHOTOS {YES, NO}

    DELETE_PHOTOS delete = DELETE_PHOTOS.NO;

    public static final int SELECT_IMAGE_IMG1 = 2;
    public static final int SELECT_IMAGE_IMG2 = 3;
    public static final int SELECT_IMAGE_IMG3 = 4;
    public static final int SELECT_IMAGE_IMG4 = 5;
    /**
     * Request code for the set-location button; its result carries separate latitude and longitude
     * extras.
     */
    public static final int SET_LOCATION = 6;
    /**
     * Hold the last coordinates parsed by the save button and are overwritten on each save.
     */
    double latitude;
    double longitude;
    protected boolean isSeller = false;
    EditText tvUsername;
    EditText tvLatitude, tvLongitude, etEmail, etAge;
    Button btnShowMyLocation, btnSetMyLocation, btnChangePasswordActivity, btnSaveEdits, btnMyPhotos;
    /**
     * Created empty in init and passed as the photo list with every save.
     */
    ArrayList<Uri> receivedPaths;
    Context context;
    ShowProgressDialog dlg;
    CompoundButton.OnCheckedChangeListener checkListener;
    SupportMapFragment fg2;
    GoogleMap map_;
    SharedPreferences.Editor storeEditor;
    View dialogView;
    Dialog dialog;

    View.OnClickListener onCheckBoxClickListener;
    View.OnClickListener onPasswordChangeClickListener;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // All setup waits for the current user: views, listeners and the dialog are bound only
        // inside isReady, so none of init has run if onError fires instead.
        BackendlessUtils.instantiateCurrentUser(new BackendlessUserReadyCallback() {
            @Override
            public void isReady(BackendlessUser user) {
                Log.i("ActivityName", "ProfileActivity");
                // init must come first, because setProfileData's reply writes into the fields it
                // binds and hideKeyboard reads etEmail from it.
                init();
                setProfileData();
                hideKeyboard();
            }

            @Override
            public void onError(String message) {
                Toast.makeText(GirlProfileEditActivity.this, "Error: " + message, Toast.LENGTH_LONG).show();
            }
        });
    }

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the email field's window token to close the soft keyboard shown for that window;
        // flag 0 requests no special hide behaviour.
        imm.hideSoftInputFromWindow(etEmail.getWindowToken(), 0);
    }

    /**
     * Initialising variables and GUI elements here;
     */
    protected void init() {
        FindMyGirlAPI.initAPI(this);

        fg2 = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFrag1_);


        receivedPaths = new ArrayList<Uri>();


        btnShowMyLocation = (Button) findViewById(R.id.btnShowMyLoc_);
        btnSetMyLocation=(Button)findViewById(R.id.btnMyLocation);
        btnChangePasswordActivity = (Button) findViewById(R.id.btnGirlChangePassword);
        etAge = (EditText) findViewById(R.id.etAge);
        btnMyPhotos = (Button) findViewById(R.id.btnMyPhotos);
        isSeller = FindMyGirlAPI.amSeller();
        // Users who are not sellers still see the photos button, but it is disabled.
        if (!isSeller) {
            btnMyPhotos.setEnabled(false);
        }
        btnMyPhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GirlProfileEditActivity.this, MyPhotosActivity.class));
            }
        });
        tvUsername = (EditText) findViewById(R.id.txtProfileName);
        tvLatitude = (EditText) findViewById(R.id.txtLatitude);
        tvLongitude = (EditText) findViewById(R.id.txtLongitude);
        etEmail = (EditText) findViewById(R.id.etProfileEmail);
        btnSaveEdits = (Button) findViewById(R.id.btnSaveEdits);
        context = this;
        dlg = new ShowProgressDialog();
        onPasswordChangeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    startActivity(new Intent(GirlProfileEditActivity.this, ChangePasswordActivity.class));
                } catch (Exception exception) {
                    Toast.makeText(GirlProfileEditActivity.this, "Error:" + exception.toString(), Toast.LENGTH_LONG).show();
                }
            }
        };
        btnChangePasswordActivity.setOnClickListener(onPasswordChangeClickListener);
        btnSaveEdits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Concatenating with an empty string turns the Editable into a String.
                String email = etEmail.getText() + "";
                // If either coordinate fails to parse, both fall back to 0.0; for example,
                // latitude 45.1 with longitude abc is saved as 0.0, 0.0.
                try {
                    latitude = Double.parseDouble((tvLatitude.getText() + "").trim());
                    longitude = Double.parseDouble((tvLongitude.getText() + "").trim());
                } catch (NumberFormatException e) {
                    latitude = 0.0;
                    longitude = 0.0;
                }

                // An empty or non-numeric age is sent as null, which leaves the stored age as it is.
                Integer age;
                try {
                    age = Integer.parseInt(etAge.getText().toString().trim());
                } catch (NumberFormatException e) {
                    age = null;
                }
                // Password is null, so no password change is sent, and this button always passes
                // true for seller.
                editProfile(email, null, true, latitude, longitude, receivedPaths, age);
            }
        });

        btnSetMyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(GirlProfileEditActivity.this,SetLocationActivity.class),SET_LOCATION);
            }
        });
        btnShowMyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMap();
            }
        });
    }


    protected void setProfileData() {
        // The callback is registered before the request so that onDataReady can receive the reply.
        FindMyGirlAPI.setCurrentProfileCallback(this);
        FindMyGirlAPI.getCurrentUserProfileData();
    }

    /**
     * Editing the current profile
     */
    protected void editProfile(String email, String password, boolean seller, double latitude, double longitude, ArrayList<Uri> photos, Integer age) {

        // Registered before saving so that the outcome reaches onSuccess, onFail or onError, which
        // close the dialog opened below.
        FindMyGirlAPI.setOnEditSavedCallback(this);
        // Packed as latitude then longitude, the same order onDataReady reads.
        Double[] location = {latitude, longitude};

        dlg.showProgressIndicator(context, "Please,wait...", "Saving changes", false);
        if (password != null) {
            FindMyGirlAPI.setPassword(password);
        }
        FindMyGirlAPI.saveProfileEdits(this, email, seller, age, location, photos);
    }

    /**
     * Passes the typed coordinates to GoogleMapActivity as the mylat and mylong extras; an empty
     * or non-numeric field throws before the activity starts, and the exception message is shown
     * as a toast.
     */
    protected void showMap() {
        try {
            Bundle extras = new Bundle();

            extras.putDouble("mylat", Double.parseDouble(tvLatitude.getText().toString().trim()));
            extras.putDouble("mylong", Double.parseDouble(tvLongitude.getText().toString().trim()));

            Intent mapIntent = new Intent(this, GoogleMapActivity.class);
            mapIntent.putExtras(extras);
            startActivity(mapIntent);
        } catch (Exception exc) {
            Toast.makeText(getApplicationContext(), "" + exc.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results leave the coordinate fields unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == SHOWMAP) {
                double[] mypos = data.getDoubleArrayExtra("myLatLng");
                tvLatitude.setText("" + mypos[0]);
                tvLongitude.setText("" + mypos[1]);

            } else if(requestCode==SET_LOCATION && resultCode==RESULT_OK){

                // A missing extra defaults to 0, so the field then shows 0.0.
                tvLatitude.setText(""+data.getDoubleExtra("latitude",0));
                tvLongitude.setText(""+data.getDoubleExtra("longitude",0));

            }
        }
    }

    protected void animateMap(Location location) {
        CameraPosition pos = new CameraPosition.Builder().target(new LatLng(location.getLatitude(), location.getLongitude())).zoom(15.5f).bearing(0).build();
        map_.animateCamera(CameraUpdateFactory.newCameraPosition(pos));
    }

    /**
     * Fills the form from the stored profile, reading location as latitude at index 0 and
     * longitude at index 1, so location needs at least two entries.
     */
    @Override
    public void onDataReady(String username, Integer age, String email, boolean seller, Double[] location) {
        tvUsername.setText("" + username);
        etAge.setText("" + age);
        etEmail.setText("" + email);
        tvLatitude.setText("" + location[0]);
        tvLongitude.setText("" + location[1]);
    }

    /**
     * This method is called if operation has failed.
     */
    @Override
    public void onFail(Object exception) {
        // dlg is created only in init, which runs after the current user is ready, so it can still
        // be null here.
        if (dlg != null)
            dlg.dismissProgressIndicator();
        Log.e("onFail", "" + exception);

    }

    /**
     * This callback is received when edits have been saved.
     */
    @Override
    public void onSuccess() {
        if (dlg != null)
            dlg.dismissProgressIndicator();
    }

    /**
     * This is used to inform user in case an internal error has occured.
     */
    @Override
    public void onError(String msg) {
        if (dlg != null)
            dlg.dismissProgressIndicator();
        Log.e("onError", "" + msg);
    }



}
