/*
 * Shows a Google map with a marker for each entry in the FindMyGirlAPI girls list, with a left
 * sliding menu for navigation. onCreate inflates the map and menu views and starts the
 * current-user lookup. init wires the listeners and requests the map asynchronously. The list is
 * loaded only after both the user lookup and the map callback have fired, tracked by userReady and
 * googleMap. Tapping a marker opens a profile screen with the marker's name and coordinates, and
 * the menu buttons open chat, balance, profile-edit and logout flows.
 */
package eu.dalmeto.fmg;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.backendless.BackendlessUser;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import eu.dalmeto.FindMyGirlAPI.FindMyGirlAPI;
import eu.dalmeto.FindMyGirlAPI.LogoutCallback;
import eu.dalmeto.FindMyGirlAPI.OnGirlsCallback;
import eu.dalmeto.utils.Backendless.BackendlessUtils;
import eu.dalmeto.utils.Backendless.Callbacks.BackendlessUserReadyCallback;
import eu.dalmeto.utils.ShowProgressDialog;

import java.util.ArrayList;

public class UsersMapActivity extends  SlidingFragmentActivity{

 	SupportMapFragment usersMapFragment;
	GoogleMap googleMap;
	Location myLocation;
	Context context;
	/**
	 * Holds every marker placed by placeGirlMarker, in the order they were added.
	 */
	ArrayList<Marker> markersList;
	ShowProgressDialog dlg;
	SlidingMenu slidingMenu;
	LinearLayout mycredits_btn;
	View contentView;
	View behindView;
	
	ImageButton drawerChat;
	ImageButton drawerCredit;
	ImageButton drawerLogout;
	ImageButton drawerProfile;
	
	GoogleMap.OnMyLocationButtonClickListener onMyLocButtonClickListener;
	GoogleMap.OnMyLocationChangeListener onMyLocationChangeListener; 
	OnMapReadyCallback onMapReadyCallback;
	GoogleMap.OnMarkerClickListener onMarkerClickListener;
	OnClickListener onMenuClickListener;
	OnTouchListener ontouchListener;
	/**
	 * Set only when the current-user lookup succeeds; together with a non-null googleMap it
	 * decides which of the two async callbacks starts findGirls.
	 */
	boolean userReady;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Initialized with this activity before init and initDrawerControls, which both call into
		// FindMyGirlAPI.
		FindMyGirlAPI.initAPI(this);

		contentView = getLayoutInflater().inflate(R.layout.activity_users_map, null);
		behindView = getLayoutInflater().inflate(R.layout.layout_main_menu, null);
		ImageView imgIcon = (ImageView) contentView.findViewById(R.id.imgIcon);
		imgIcon.setImageResource(R.drawable.menu_icon_set);
		// Must precede init, which looks up the map fragment declared in this layout through the
		// fragment manager.
		setContentView(contentView);
		setBehindContentView(behindView);
		getSlidingMenu().setMode(SlidingMenu.LEFT);
		getSlidingMenu().setBehindOffsetRes(R.dimen.slidingmenu_offset);
		getSlidingMenu().setShadowDrawable(R.drawable.shadow);
		getSlidingMenu().setShadowWidthRes(R.dimen.shadow_width);


		dlg = new ShowProgressDialog();
		
		// Any exception during setup is only logged, and the activity stays open with whatever was
		// wired before the failure; for example, the menu buttons have no handlers if init threw.
		try {
			init();

			// findGirls() runs once both the user and the map are ready, whichever comes last,
			// since it calls googleMap.clear().
			BackendlessUtils.getCurrentUser(new BackendlessUserReadyCallback() {
				@Override
				public void isReady(BackendlessUser user) {
					userReady = true;
					if (googleMap != null)
						findGirls();
				}

				// On error no markers are loaded, and the user is told.
				@Override
				public void onError(String message) {
					Toast.makeText(context, "Error: " + message, Toast.LENGTH_LONG).show();
				}
			});

			initDrawerControls();
			imgIcon.setOnClickListener(onMenuClickListener);
	           
		}catch(Exception e){
			Log.e("Error_usersMap", e.toString());
		}
	}
	
	/**
	 * Builds all the listeners first and calls getMapAsync last, because onMapReady registers
	 * onMyLocationChangeListener and onMarkerClickListener, so these must already be assigned.
	 */
	protected void init(){
	 
	       onMenuClickListener = new OnClickListener() { 
				@Override
				public void onClick(View view) {
					//open left menu
					getSlidingMenu().toggle();
				}
			};
	       
				
	       // Returning false keeps the map's default behaviour of moving the camera to the user's
	       // location.
	       onMyLocButtonClickListener =  new GoogleMap.OnMyLocationButtonClickListener() {
				@Override
				public boolean onMyLocationButtonClick() {
					return false;
				}
			};
			
		   usersMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.usersMapFragment);
		   context = this;
		   markersList = new ArrayList<Marker>();

           // Passes the marker's title as "name" plus its latitude and longitude to the profile
           // screen; returning false also lets the map do its default centering and info window.
           onMarkerClickListener = new GoogleMap.OnMarkerClickListener (){
			@Override
			public boolean onMarkerClick(Marker marker) {
				 
				Bundle extras = new Bundle();
				extras.putString("name", marker.getTitle());
				extras.putDouble("latitude", marker.getPosition().latitude);
				extras.putDouble("longitude", marker.getPosition().longitude);
				
				Intent girlProfileIntent = new Intent(UsersMapActivity.this,GirlProfileActivity.class);
				girlProfileIntent.putExtras(extras);
				startActivity(girlProfileIntent);
				
				return false;
			}

          };
	    // Centers the camera on the first location fix, then unregisters itself so later fixes
	    // don't pull the camera back while the user pans.
	    onMyLocationChangeListener = new GoogleMap.OnMyLocationChangeListener() {
			@Override
			public void onMyLocationChange(Location location) {
				animateMap(location);
				googleMap.setOnMyLocationChangeListener(null); // call once
			}
		};
		
		onMapReadyCallback = new OnMapReadyCallback() {
			 
			@Override
			public void onMapReady(GoogleMap map) {
				googleMap = map;

				if (googleMap != null) {
					googleMap.setMyLocationEnabled(true);
					googleMap.getUiSettings().setMyLocationButtonEnabled(true);
					googleMap.setOnMyLocationChangeListener(onMyLocationChangeListener);
				    googleMap.setOnMarkerClickListener(onMarkerClickListener);
				    // If the user lookup has already finished, this callback is the later of the
				    // two and loads the list; otherwise isReady will.
				    if (userReady)
				    	findGirls();
				}
			
			}
			
		};
	     
		   
	    usersMapFragment.getMapAsync(onMapReadyCallback);
	} 
	
	/**
	 * Index 0 is latitude and index 1 is longitude, e.g. {48.15, 17.11}; the title becomes the
	 * "name" extra when the marker is tapped.
	 */
	protected void placeGirlMarker(Double[] girlPosition, String nameGirl) {

		LatLng markerloc = new LatLng(girlPosition[0], girlPosition[1]);
		MarkerOptions markerOptions = new MarkerOptions().position(markerloc)
				.title(nameGirl).icon(icon(R.drawable.girl_marker));

		Marker marker = googleMap.addMarker(markerOptions);
		markersList.add(marker);

	}

	/**
	 * Zoom 15.5 is street level and bearing 0 keeps north up; the move is animated rather than a
	 * jump.
	 */
	protected void animateMap(Location location) {
		CameraPosition pos = new CameraPosition.Builder()
				.target(new LatLng(location.getLatitude(), location
						.getLongitude())).zoom(15.5f).bearing(0).build();

		googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(pos));
	}

	/**
	 * Requires a non-null googleMap. clear() removes existing markers so a repeated load doesn't
	 * stack duplicates. The callback is registered before getGirlsList so the result reaches it.
	 */
	protected void findGirls() {

		googleMap.clear();

		// Show progress dialog and loading
		if (dlg != null) {
			dlg.showProgressIndicator(context, "Please,wait...",
					"Loading girls list", true);
		}

		FindMyGirlAPI.setOnGirlsCallback(new OnGirlsCallback() {

			@Override
			public void OnGirlsListReady(ArrayList<Object[]> resultList) {

				// Each row holds the name at [0] (via toString) and a Double[] location or null at
				// [1]. Rows with a null location are skipped, and a row that throws, such as one
				// with a wrong type or fewer than two elements, is logged while the loop
				// continues.
				for (Object[] girl : resultList) {
					try {
						String girlName = girl[0].toString();

						Double[] location = (Double[]) girl[1];

						if (location != null) {
							Log.i("girlName", "" + girlName);
							Log.i("Location", "" + location);
							placeGirlMarker(location, girlName);
				 		}
					} catch (Exception e) {
						Log.e("OnGirlsListReady", "" + e);
					}

				}

				// Dismissed after all rows are handled, including when the list is empty.
				if (dlg != null) {
					dlg.dismissProgressIndicator();
				}

			}

			@Override
			public void OnFail(String msg) {
 				if (dlg != null) {
					dlg.dismissProgressIndicator();
				}
				Toast.makeText(context, "Error: " + msg, Toast.LENGTH_LONG).show();
			}
		});

		FindMyGirlAPI.getGirlsList();

	}

	
	 /**
	  * Reads "running" from the "serviceData" preferences, defaulting to false if it was never
	  * written. Needs context, which is set in init, so it throws NullPointerException before init
	  * has run.
	  */
	 public boolean isRunning() {

		 SharedPreferences store = context.getSharedPreferences("serviceData", Context.MODE_PRIVATE);
		 return store.getBoolean("running", false);
     }

     /**
      * commit() writes synchronously, so a read made right after this returns sees the new value.
      */
     public void isRunning(boolean run) {

	    SharedPreferences store = context.getSharedPreferences("serviceData", Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = store.edit();
	    editor.putBoolean("running", run);
	    editor.commit();
     }

    /**
     * Same storage and default as isRunning, under the key "bound".
     */
    public boolean isBound() {

      	 SharedPreferences store = context.getSharedPreferences("serviceData", Context.MODE_PRIVATE);
	     return store.getBoolean("bound", false);

     }

     public void isBound(boolean bind) {

	    SharedPreferences store = context.getSharedPreferences("serviceData", Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = store.edit();
	    editor.putBoolean("bound", bind);
	    editor.commit();
     }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	protected void initDrawerControls(){
		 
		 drawerChat = (ImageButton) behindView.findViewById(R.id.drawerChat);
		 drawerCredit = (ImageButton)behindView.findViewById(R.id.drawerCredit);
		 drawerLogout = (ImageButton)behindView.findViewById(R.id.drawerLogout);
		 drawerProfile = (ImageButton)behindView.findViewById(R.id.drawerProfile);
		 mycredits_btn = (LinearLayout) behindView.findViewById(R.id.mycredits_btn);
		 
		 drawerChat.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(UsersMapActivity.this, UsersChatActivity.class);
				startActivity(i);
				
			}
		});
		 
        drawerCredit.setOnClickListener(new OnClickListener() {
     			
     			@Override
     			public void onClick(View v) {
     				Intent i = new Intent(UsersMapActivity.this, MyBalanceActivity.class);
     				startActivity(i);
     				
     			}
     		});
		 
	   // Each click creates a fresh dialog and registers a logout callback. On success the dialog
	   // is dismissed and this activity finishes; on failure the dialog is dismissed and the
	   // message is shown.
	   drawerLogout.setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View v) {
					dlg = new ShowProgressDialog();

	  				if (dlg != null) {
	  					
	  					dlg.showProgressIndicator(context, "Please,wait...",
	  							"Logging out...", true);
	  				  }

	  				  FindMyGirlAPI.setLogoutCallback(new LogoutCallback() {
	  					@Override
	  					public void onSuccess() {
	  						if (dlg != null) {
	  							dlg.dismissProgressIndicator();
	  							finish();
	  						}
	  					}

	  					@Override
	  					public void onFail(String message) {
	  						if (dlg != null) {
	  							dlg.dismissProgressIndicator();
	  						}

	  						Toast.makeText(UsersMapActivity.this,
	  						"Error: " + message, Toast.LENGTH_LONG).show();
	  					}
	  				});
	  			}
			});
	   
	   // INVISIBLE rather than GONE keeps the button's space in the menu, so other items don't
	   // shift for non-sellers.
	   if(FindMyGirlAPI.amSeller()){
		   mycredits_btn.setVisibility(View.VISIBLE);
		 }
		else {
			   mycredits_btn.setVisibility(View.INVISIBLE);
			 }
		
	    drawerProfile.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				Log.d("drawerProfile","clicked"); 
				// The role is checked at click time, so sellers get GirlProfileEditActivity and
				// everyone else gets CustomerProfileEditActivity.
				if(FindMyGirlAPI.amSeller()){
					Intent i = new Intent(UsersMapActivity.this, GirlProfileEditActivity.class);
					startActivity(i);
				}
				else{
					Intent i = new Intent(UsersMapActivity.this, CustomerProfileEditActivity.class);
					startActivity(i);	
				}
				
			}
	    });
		
	}

		/**
		 * Wraps a drawable resource id as a marker icon, as used by placeGirlMarker.
		 */
		public static BitmapDescriptor icon(int id) {
		return BitmapDescriptorFactory.fromResource(id);
	}

	 

}
