/*
 * Stand-in for Google Maps (Play services), which cannot be had here: no tiles, only what the app calls.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * Maps' descriptor has no such getter.
     */
    public int getResourceId() {
        return resourceId;
    }
}
