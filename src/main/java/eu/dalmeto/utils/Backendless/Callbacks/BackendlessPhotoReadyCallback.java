package eu.dalmeto.utils.Backendless.Callbacks;

import android.graphics.Bitmap;

/**
 * Callback to return a photo from Backendless.
 */
@SuppressWarnings("WeakerAccess")
public interface BackendlessPhotoReadyCallback
{
    /**
     * Receives the photo decoded as an Android Bitmap.
     */
    void onPhotoReady(Bitmap photo);
    void onError(Object error);
}
