/*
 * Stand-in for Google Maps (Play services), which cannot be had here: no tiles, only what the app calls.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
