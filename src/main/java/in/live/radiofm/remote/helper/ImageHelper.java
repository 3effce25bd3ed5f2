package in.live.radiofm.remote.helper;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import in.live.radiofm.app.AppApplication;
import in.live.radiofm.remote.interfaces.ImageCallback;

/**
 * Loads remote images through Glide, either straight into a view or as a bitmap handed to a
 * callback. Glide delivers both on the main thread.
 */
public class ImageHelper {

    private static ImageHelper ourInstance;

    public static synchronized ImageHelper getInstance() {
        if (ourInstance == null) {
            ourInstance = new ImageHelper();
        }
        return ourInstance;
    }

    private ImageHelper() {
    }

    /**
     * The placeholder shows while loading and stays when the load fails.
     */
    public void displayImage(String url, int placeholderResId, ImageView imageView) {
        Glide.with(imageView)
                .load(url)
                .placeholder(placeholderResId)
                .error(placeholderResId)
                .into(imageView);
    }

    /**
     * Loads the image at its own size with the application context, so it may be called from a
     * service; a call off the main thread is moved onto it, as Glide requires.
     */
    public void displayImage(final String url, final ImageCallback callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    displayImage(url, callback);
                }
            });
            return;
        }
        Glide.with(AppApplication.getInstance())
                .asBitmap()
                .load(url)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        callback.onBitmapLoaded(resource);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        callback.onBitmapFailed(errorDrawable);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }
}
