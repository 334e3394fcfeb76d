/*
 * Listener that receives either the loaded bitmaps on success or an untyped error object on
 * failure.
 */
package eu.dalmeto.utils.Backendless.Callbacks;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Callback to return photo/s from Backendless.
 */
@SuppressWarnings("WeakerAccess")
public interface BackendlessPhotosReadyCallback
{
    void onPhotosReady(ArrayList<Bitmap> photos);
    /**
     * The error is a plain Object, so implementers must check its type before casting.
     */
    void onError(Object error);
}
