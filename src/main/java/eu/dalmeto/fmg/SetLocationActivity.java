/*
 * Lets the user pick a point on a Google map and returns it to the calling activity as "latitude"
 * and "longitude" extras with RESULT_OK. The selected point lives in myLocation and is echoed in
 * the two coordinate fields. It is set by device position updates, by a tap on the map, or by a
 * Geocoder search by place name. Taps and successful searches with a ready map place a marker and
 * detach the position listener, so the camera stops following the device; the my-location button
 * attaches it again. onCreate builds the listeners before calling getMapAsync, because onMapReady
 * is what attaches them to the map.
 */
package eu.dalmeto.fmg;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import eu.dalmeto.utils.ShowProgressDialog;

import java.util.List;

public class SetLocationActivity extends FragmentActivity {
    SupportMapFragment fg;
    /**
     * Null until onMapReady runs. The search path checks for this; the tap, position and button
     * listeners are only attached inside onMapReady, so the map always exists when they fire.
     */
    GoogleMap map;
    Marker myLocMarker;
    ShowProgressDialog dlg;
    OnMapReadyCallback onMapReadyCallback;
    GoogleMap.OnMyLocationChangeListener onMyLocationChangeListener;
    /**
     * The single selected point that Save returns; whichever source reported last overwrites it.
     */
    LatLng myLocation;
    GoogleMap.OnMapClickListener onMapClickListener;
    GoogleMap.OnMyLocationButtonClickListener onMyLocButtonClickListener;
    EditText etLat;
    EditText etLong;
    Button btnSaveLocation;
    EditText etSearch;
    ImageButton btnSearchCity;
    View.OnClickListener onSearchButtonClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_location);
        dlg = new ShowProgressDialog();
        initUI();
        initListeners();
        // onMapReadyCallback must already be built here, since initListeners creates it and a null
        // callback would never attach the map listeners.
        fg.getMapAsync(onMapReadyCallback);
        btnSaveLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // myLocation stays null until a position arrives, a tap, or a search succeeds;
                // until then there is nothing to save.
                if (myLocation == null) {
                    Toast.makeText(getApplicationContext(), "Please, choose a location first", Toast.LENGTH_SHORT).show();
                    return;
                }
                 // save location data to intent
                Intent intent = new Intent();
                // The coordinates are stored as doubles, so the caller reads them with
                // getDoubleExtra.
                intent.putExtra("latitude", myLocation.latitude);
                intent.putExtra("longitude", myLocation.longitude);
                setResult(RESULT_OK,intent);
                Toast.makeText(getApplicationContext(), "Please, press Save edits button to confirm changes", Toast.LENGTH_LONG).show();
                finish();
            }
        });
        btnSearchCity.setOnClickListener(onSearchButtonClickListener);
    }

    //tries to find a place with the name using geocoder
    public LatLng getLocationFromAddress(Context context, String strAddress) {
        // Asks for up to five candidates but uses only the first. As side effects it sets
        // myLocation, animates the camera when the map is ready, and fills the coordinate fields.
        // It returns null if nothing is found or anything throws.
        Geocoder coder = new Geocoder(context);
        List<Address> address;
        LatLng p1 = null;
        try {
            // May throw an IOException
            address = coder.getFromLocationName(strAddress, 5);
            // A null list ends the search without touching myLocation or the fields.
            if (address == null) {
                return null;
            }
            //take the first result
            Address location = address.get(0);

            // A Location is built only because animateMap takes a Location rather than a LatLng.
            Location l = new Location("");
            l.setLatitude(location.getLatitude());
            l.setLongitude(location.getLongitude());
            // Sets the shared selection directly, so Save returns the found place even though the
            // caller also gets it as the return value.
            myLocation = new LatLng(l.getLatitude(), l.getLongitude());
            if(map != null){
                animateMap(l);
            }
            p1 = new LatLng(location.getLatitude(), location.getLongitude() );
            //update the ui with the location
            etLat.setText(""+p1.latitude);
            etLong.setText(""+p1.longitude);
        } catch (Exception ex) {
            // Any failure, including an IOException from the geocoder or get(0) on an empty result
            // list, is printed, and p1 stays null, so the caller reports "Location not found".
            ex.printStackTrace();
        }

        return p1;
    }

    protected void initListeners(){
        onSearchButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String addressString = etSearch.getText().toString();
                    Toast.makeText(getApplicationContext(),"Searching...",Toast.LENGTH_SHORT).show();

                    //fetch address attempt with geocoder
                    LatLng selectedLocation = getLocationFromAddress(SetLocationActivity.this,addressString);

                    // A null result only toasts. With a result but no map yet, the fields and
                    // myLocation are updated but no marker is placed.
                    if(selectedLocation != null){
                        //if address was returned update map
                        if (map != null) {
                            //clear markers
                            map.clear();

                            //add new marker
                            myLocMarker = map.addMarker(new MarkerOptions()
                                    .position(selectedLocation)
                                    .title("My location")
                                    .icon(UsersMapActivity.icon(R.drawable.girl_marker)));

                            //disable auto zoom on my location change
                            map.setOnMyLocationChangeListener(null);
                        }
                    }
                    else{
                        Toast.makeText(getApplicationContext(),"Location not found",Toast.LENGTH_SHORT).show();
                    }
                }
                catch (Exception e){
                    // Exceptions from the body surface as a toast of their message; a message-less
                    // exception shows the text "null".
                    Toast.makeText(getApplicationContext(),""+e.getMessage(),Toast.LENGTH_LONG).show();
                }
            }
        };

        onMyLocationChangeListener = new GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                // Each device position update replaces the selection, refreshes the fields and
                // recentres the camera. Because taps and searches detach this listener, their
                // choice is not overwritten by the next update.
                myLocation = new LatLng(location.getLatitude(),location.getLongitude());
                etLat.setText(""+myLocation.latitude);
                etLong.setText(""+myLocation.longitude);
                Location l = new Location("");
                l.setLatitude(myLocation.latitude);
                l.setLongitude(myLocation.longitude);
                animateMap(l);
            }
        };

        onMapClickListener = new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                //update location
                myLocation = latLng;
                //clear marker on map
                map.clear();
                //add new marker
                myLocMarker = map.addMarker(new MarkerOptions()
                        .position(myLocation)
                        .title("My location")
                        .icon(UsersMapActivity.icon(R.drawable.girl_marker)));
                //update ui
                etLat.setText(""+myLocation.latitude);
                etLong.setText(""+myLocation.longitude);
                // Detaching here keeps the next device update from replacing the tapped point.
                map.setOnMyLocationChangeListener(null);
            }
        };
        onMyLocButtonClickListener = new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                //re-enable zoom on my location change event
                map.setOnMyLocationChangeListener(onMyLocationChangeListener);
                //allow to perform the default action (zoom to my location)
                return false;
            }
        };
        onMapReadyCallback = new OnMapReadyCallback() {

            @Override
            public void onMapReady(GoogleMap googleMap) {
                // From here on taps, position updates and my-location button presses are
                // delivered, and animateMap can use the map.
                map = googleMap;
                // Enables the my-location layer and button; this requires location permission,
                // otherwise the call throws a SecurityException.
                map.setMyLocationEnabled(true);
                map.setOnMapClickListener(onMapClickListener);
                map.setOnMyLocationChangeListener(onMyLocationChangeListener);
                map.setOnMyLocationButtonClickListener(onMyLocButtonClickListener);
            }
        };
    }

    protected void initUI(){
        // The map is a fragment declared in the layout and looked up by id, not created here.
        fg = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mFrag);
        etLat = (EditText)findViewById(R.id.etLat);
        etLong = (EditText)findViewById(R.id.etLong);
        btnSaveLocation = (Button) findViewById(R.id.btnSaveLoc);
        etSearch = (EditText)findViewById(R.id.etSearch);
        btnSearchCity = (ImageButton)findViewById(R.id.btnSearchCity);
    }

    /**
     * Moves the camera to zoom 15.5 with bearing 0, north up. map is used without a null check, so
     * callers must ensure it is ready: the search path checks first, and the position listener
     * only runs after onMapReady.
     */
    protected void animateMap(Location l){
        // camera centred on the given location
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(l.getLatitude(), l.getLongitude()))
                .zoom(15.5f) // Sets the zoom
                .bearing(0) // Sets the orientation of the camera
                .build();
        // Creates a CameraUpdate object for new position
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);

        // Start animating the camera
        map.animateCamera(cameraUpdate);
    }

}
