/*
 * Receives the outcome of an image load: a Bitmap on success, or a Drawable when it fails.
 */
package in.live.radiofm.remote.interfaces;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public interface ImageCallback {

    void onBitmapLoaded(Bitmap bitmap);

    void onBitmapFailed(Drawable drawable);
}
