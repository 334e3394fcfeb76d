/*
 * Shows one profile, named by the intent extra name. It displays photos in an album browsed with
 * next and previous buttons, the age, and a map marker at the stored location, plus a button that
 * opens MessagesActivity for that name. onCreate registers this activity as FindMyGirlAPI's public
 * profile callback before requesting the profile, so the reply arrives in onPublicProfileDataReady
 * or onFail. The reply is handled on the UI thread: it fills the album and labels and stores the
 * location. Only then does it ask the map fragment for its map, whose ready callback places the
 * marker and moves the camera.
 */
package eu.dalmeto.fmg;

import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import eu.dalmeto.FindMyGirlAPI.FindMyGirlAPI;
import eu.dalmeto.FindMyGirlAPI.PublicProfileCallback;
import eu.dalmeto.utils.ImageUtils;
import eu.dalmeto.utils.PhotoAlbum;
import eu.dalmeto.utils.StringUtils;

import java.util.ArrayList;

public class GirlProfileActivity extends FragmentActivity implements PublicProfileCallback{
   ImageButton btnStartChat,btnPrev,btnNext;
   ImageView imgPhoto;
   ArrayList<Bitmap> photosArray= new ArrayList<Bitmap>();
   String girlName;
   TextView tvUsername,tvAge;
   GoogleMap googleMap;
   SupportMapFragment fg;
   OnMapReadyCallback onMapReadyCallback;
   Marker girlMarker;
  PhotoAlbum album;
   /**
    * Latitude at index 0 and longitude at index 1; null until the profile arrives, or when it has
    * no location.
    */
   Double[]girlLocation;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_girl_profile);
        // The API is initialized and the callback registered before getInfo sends the request.
        FindMyGirlAPI.initAPI(this);
        FindMyGirlAPI.setPublicProfileCallback(this);
        album = new PhotoAlbum(this, false);
        init();
        // init must run first because it reads girlName from the intent; getInfo uses that field,
        // not its argument.
        getInfo(girlName);
        Log.i("ActivityName", "GirlProfileActivity");
    }
    protected void init(){
    	// Throws if the activity was started without extras.
    	girlName=getIntent().getExtras().getString("name");
    	tvAge=(TextView)findViewById(R.id.tvAge);
        btnStartChat=(ImageButton)findViewById(R.id.btnStartChat);
        imgPhoto=(ImageView)findViewById(R.id.imgPhoto);
        btnNext=(ImageButton)findViewById(R.id.btnNext);
        btnPrev=(ImageButton)findViewById(R.id.btnPrev);

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // showBitmap ignores a null bitmap from the album, so the current photo stays.
                showBitmap(album.next());
            }
        });
        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBitmap(album.previous());
            }
        });
    	fg=(SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.girlPosMap);
        btnStartChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle extras=new Bundle();
                // The profile name is passed to the chat screen under the key buddy.
                extras.putString("buddy", girlName);
                Intent i=new Intent(GirlProfileActivity.this,MessagesActivity.class);
                i.putExtras(extras);
                startActivity(i);
            }
        });
        tvUsername=(TextView)findViewById(R.id.txtGirlName);
        onMapReadyCallback=new OnMapReadyCallback() {
			
			@Override
			public void onMapReady(GoogleMap map) {
				googleMap=map;
				// With no location the map stays without a marker and the camera does not move.
				if(girlLocation!=null){
					   
						girlMarker=googleMap.addMarker(new MarkerOptions().position(new LatLng(girlLocation[0], girlLocation[1]))
								.title(girlName)
								.icon(UsersMapActivity.icon(R.drawable.girl_marker))
								);
						// The label is replaced by the marker title, the profile name, then
						// capitalized by StringUtils.CapitalizeString.
						tvUsername.setText(""+girlMarker.getTitle());
						tvUsername.setText(""+StringUtils.CapitalizeString(tvUsername.getText().toString().trim()));
						// A Location with an empty provider name only carries the marker's
						// coordinates to animateMap.
						Location l=new Location("");
						l.setLatitude(girlMarker.getPosition().latitude);
						l.setLongitude(girlMarker.getPosition().longitude);
						animateMap(l);
					
				}
			}
		};
    }
    protected void getInfo(String girlName){
    	FindMyGirlAPI.getGirlPublicInfo(this.girlName);
    }
    protected void animateMap(Location location) {
		// Zoom 15.5 with bearing 0 centres the camera on the point with north up.
		CameraPosition pos = new CameraPosition.Builder().
				target(new LatLng(location.getLatitude(),location.getLongitude())).
				zoom(15.5f).
				bearing(0).
				build();
		// googleMap is set here because animateMap is only called from onMapReady, after the map
		// is assigned.
		googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(pos));
	}

    private void showBitmap(Bitmap bmp){
        if(bmp!=null){
            ImageUtils.ImageViewAnimatedChange(GirlProfileActivity.this, imgPhoto, bmp);
        }
    }

	
	@Override
	public void onPublicProfileDataReady(final String girlName,final Integer age,final Double[] location,
			final ArrayList<Bitmap> photos) {
		

		// Views may only be changed on the main thread, so the whole update is posted there.
		runOnUiThread(new Runnable() {
			public void run() {
				album.addPhotos(photos);
                Log.i("album", "" + album.getAllPhotos().size());
                // The first photo is shown directly; the others are reached with the buttons.
                if(album.getFirstPhoto()!=null){imgPhoto.setImageBitmap(album.getFirstPhoto());}
				
				girlLocation=location;
				GirlProfileActivity.this.girlName=girlName;
				// String.valueOf on a null Integer gives the text null.
				tvAge.setText(String.valueOf(age));
				tvUsername.setText(""+GirlProfileActivity.this.girlName);
				// The map is requested only after girlLocation is set, so onMapReady sees the
				// location.
				fg.getMapAsync(onMapReadyCallback);
			}
		});
	}

	@Override
	public void onFail(final String message) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(GirlProfileActivity.this, "Error: " + message, Toast.LENGTH_LONG).show();
			}
		});
	}
}
