/*
 * Holds one Volley ImageLoader for the whole app, backed by a BitmapLruCache and its own request
 * queue. initWithApp must run before getImageLoader, which throws a NullPointerException until
 * then. Calling initWithApp again replaces the loader.
 */
package ot.themworld_smartphone.utils;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class ImageCache {
    private ImageLoader _imageLoader;
    private static ImageCache _instance;

    /**
     * Creates the shared ImageLoader from the application context.
     */
    public static void initWithApp(Context appContext) {
        RequestQueue rq = Volley.newRequestQueue(appContext);
        ImageLoader il = new ImageLoader(rq, new BitmapLruCache());
        _instance = new ImageCache(il);
    }

    private ImageCache(ImageLoader imageLoader) {
        _imageLoader = imageLoader;
    }

    public static ImageLoader getImageLoader() {
        return _instance._imageLoader;
    }
}
