/*
 * Stand-in for Google Maps (Play services), which cannot be had here: no tiles, only what the app calls.
 * Markers show as views with their titles, a tap on the map gives the LatLng under it (a plain
 * linear projection around the camera target), and with my-location on the LocationManager's
 * fixes reach the my-location listener.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    private final Context context;
    private final FrameLayout view;
    private final LinearLayout markersView;
    private final Button myLocationButton;
    private final UiSettings uiSettings = new UiSettings(this);
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0);
    private boolean myLocationEnabled;
    private Location myLocation;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMyLocationChangeListener onMyLocationChangeListener;
    private OnMyLocationButtonClickListener onMyLocationButtonClickListener;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            myLocation = location;
            if (onMyLocationChangeListener != null) {
                onMyLocationChangeListener.onMyLocationChange(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    GoogleMap(Context context) {
        this.context = context;
        view = new FrameLayout(context) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // Any finger lift fires the map click, even after a drag, whereas the library
                // reports taps only; the point comes from a linear projection that ignores
                // bearing, not the library's Mercator projection.
                if (event.getAction() == MotionEvent.ACTION_UP && onMapClickListener != null) {
                    onMapClickListener.onMapClick(fromScreen(event.getX(), event.getY()));
                }
                return true;
            }
        };
        view.setBackgroundColor(0xFFC8E6C9);
        markersView = new LinearLayout(context);
        markersView.setOrientation(LinearLayout.VERTICAL);
        view.addView(markersView);
        myLocationButton = new Button(context);
        myLocationButton.setText("My location");
        myLocationButton.setVisibility(View.GONE);
        myLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean handled = onMyLocationButtonClickListener != null
                        && onMyLocationButtonClickListener.onMyLocationButtonClick();
                // An unhandled button click centres on the last fix instantly, not animated as in
                // the library.
                if (!handled && myLocation != null) {
                    moveTo(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
                }
            }
        });
        view.addView(myLocationButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    View getView() {
        return view;
    }

    /** The point under screen position x, y: the camera target at the centre, 256 px a world at zoom 0. */
    LatLng fromScreen(float x, float y) {
        double degreesPerPixel = 360.0 / (256 * Math.pow(2, camera.zoom));
        double latitude = camera.target.latitude - (y - view.getHeight() / 2.0) * degreesPerPixel;
        double longitude = camera.target.longitude + (x - view.getWidth() / 2.0) * degreesPerPixel;
        latitude = Math.max(-85, Math.min(85, latitude));
        longitude = ((longitude + 540) % 360) - 180;
        return new LatLng(latitude, longitude);
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(options);
        TextView markerView = new TextView(context);
        markerView.setText(options.getTitle());
        markerView.setTag(marker);
        if (options.getIcon() != null) {
            markerView.setCompoundDrawablesWithIntrinsicBounds(options.getIcon().getResourceId(), 0, 0, 0);
        }
        markerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no listener is set or it returns false, the library also opens the marker's
                // info window; here only the camera target moves.
                if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
                    moveTo(marker.getPosition());
                }
            }
        });
        markersView.addView(markerView);
        return marker;
    }

    public void clear() {
        markersView.removeAllViews();
    }

    public void animateCamera(CameraUpdate update) {
        camera = update.position;
    }

    private void moveTo(LatLng target) {
        camera = new CameraPosition(target, camera.zoom, camera.bearing);
    }

    public void setMyLocationEnabled(boolean enabled) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        manager.removeUpdates(locationListener);
        myLocationEnabled = enabled;
        if (enabled) {
            for (String provider : manager.getAllProviders()) {
                if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    manager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
                }
            }
        }
        showMyLocationButton();
    }

    void showMyLocationButton() {
        myLocationButton.setVisibility(myLocationEnabled && uiSettings.myLocationButtonEnabled ? View.VISIBLE : View.GONE);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        onMyLocationChangeListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        onMyLocationButtonClickListener = listener;
    }
}
