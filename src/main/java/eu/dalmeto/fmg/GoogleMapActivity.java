/*
 * Shows a map centred on the coordinates passed in as the mylat and mylong extras. onCreate binds
 * the map fragment and builds the ready callback, then requests the map asynchronously. When the
 * map arrives, the callback enables the my-location layer, places a marker at those coordinates
 * and animates the camera there.
 */
package eu.dalmeto.fmg;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMapActivity extends FragmentActivity {

    SupportMapFragment googleFragment;

    GoogleMap googleMap;

    OnMapReadyCallback mapCallback;

    View.OnClickListener saveClickListener;

    Context context;

    Button btnReturnResult;

    Location myPosition;

    GoogleMap.OnMapClickListener onMapClickListener;

    GoogleMap.OnMyLocationChangeListener onMyLocationChangeListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_map);

        // init must run before loadGoogleMap, which uses the fragment and callback that init
        // creates.
        init();
        loadGoogleMap();
    }

    protected void init(){
        googleFragment=(SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.fragment1);
        context=this;
        mapCallback=new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                try {
                    googleMap = map;

                    // Any exception in this block, such as a missing location permission, is shown
                    // as a toast, and the rest of the setup is skipped.
                    googleMap.setMyLocationEnabled(true);
                    googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                    googleMap.setOnMyLocationChangeListener(onMyLocationChangeListener);
                    myPosition = new Location("");
                    // Missing extras default to 0, which puts the marker at latitude 0, longitude
                    // 0.
                    myPosition.setLatitude(getIntent().getDoubleExtra("mylat", 0));
                    myPosition.setLongitude(getIntent().getDoubleExtra("mylong", 0));
                    googleMap.addMarker(new MarkerOptions().position(new LatLng(myPosition.getLatitude(), myPosition.getLongitude())).icon(UsersMapActivity.icon(R.drawable.girl_marker)));
                    animateMap(myPosition);

                } catch (Exception e) {
                    Toast.makeText(context, "Error: " + e, Toast.LENGTH_LONG).show();
                }
            }
        };
        onMapClickListener = new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {

            }
        };
    }
    /**
     * Zooms to 15.5 with north up; googleMap must already be set, which holds because this is
     * called only from onMapReady.
     */
    protected void animateMap(Location location){
        CameraPosition pos = new CameraPosition.Builder().target(new LatLng(location.getLatitude(),location.getLongitude())).zoom(15.5f).bearing(0).build();
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(pos));
    }
    protected void loadGoogleMap(){
        googleFragment.getMapAsync(mapCallback);
    }
    /**
     * Closes the screen without setting a result.
     */
    public void onBackPressed(){
        finish();
    }
}
