/*
 * Holds app-wide state behind a lazily created singleton: a bitmap cache keyed by string, the web
 * service URLs built from the base_url resource, and a shared Volley request queue. Each URL
 * getter joins the base URL with a ws query parameter, an optional category and, for reads, a
 * language parameter that is fr when the device language is French and en otherwise. The queue is
 * created on first use from the application context; requests are added with or without a tag and
 * cancelled all at once or by tag.
 */
package ot.themworld_smartphone;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Locale;

import ot.themworld_smartphone.activities.MainActivity;

public class AppController {

    /**
     * Static but replaced by each constructor call, so constructing a second AppController
     * directly empties the cache that the getInstance instance reads.
     */
    public static HashMap<String, Bitmap> drawableHashMap;
    // GET
    public static String GET_ARTICLES = "?ws=listeArticlesV2";
    public static String GET_CATEGORIES = "?ws=listeCategoriesV2";
    public static String GET_SECTIONS = "&catName=section";
    public static String GET_SOLUTIONS = "&catName=solution";
    public static String GET_NEEDS = "&catName=need";
    public static String GET_TIMESTAMP = "&timestamp=";
    // POST
    public static String POST_REGISTER = "?ws=registerDevice";
    public static String POST_UNREGISTER = "?ws=unRegisterDevice";

    // For GCM
    public static final String SENDER_ID = "YOUR_SENDER_ID";
    public static final String PROPERTY_APP_VERSION = "appVersion";
    public static final String PROPERTY_REG_ID = "registration_id";
    public static final String BROADCAST_RECEIVE_PUSH = "Receive_Push";

    public MainActivity mainActivityInstance;

    private Context context;
    private static AppController instance;
    private static RequestQueue requestQueue;

    private final String baseUrl;

    public static String LANGUAGE = "&lang=";

    /**
     * The base URL is read once here, so every getter uses the resource value from the context
     * passed in at construction.
     */
    public AppController(Context context) {
        this.context = context;
        drawableHashMap = new HashMap<>();
        baseUrl = this.context.getString(R.string.base_url);
    }

    /**
     * The first write wins: a key that is already present keeps its old bitmap.
     */
    public void put(String key, Bitmap value) {
        if (!drawableHashMap.containsKey(key))
            drawableHashMap.put(key, value);
    }

    /**
     * Returns null for a missing key, and also for a key stored with a null bitmap.
     */
    public Bitmap get(String key) {
        if (drawableHashMap.containsKey(key))
            return drawableHashMap.get(key);
        return null;
    }

    public boolean contains(String key) {
        return drawableHashMap.containsKey(key);
    }

    public String getAllArticlesUrl() {
        return baseUrl + GET_ARTICLES + GET_LANGUAGE();
    }

    /**
     * Ends with "&timestamp=", so the caller must append the timestamp value directly.
     */
    public String getArticlesWithTimestampUrl() {
        return baseUrl + GET_ARTICLES + GET_LANGUAGE() + GET_TIMESTAMP;
    }

    public String getSectionsUrl() {
        return baseUrl + GET_CATEGORIES + GET_SECTIONS + GET_LANGUAGE();
    }

    public String getSolutionsUrl() {
        return baseUrl + GET_CATEGORIES + GET_SOLUTIONS + GET_LANGUAGE();
    }

    public String getNeedsUrl() {
        return baseUrl + GET_CATEGORIES + GET_NEEDS + GET_LANGUAGE();
    }

    public String getRegisterUrl() {
        return baseUrl + POST_REGISTER;
    }

    public String getUnregisterUrl() {
        return baseUrl + POST_UNREGISTER;
    }

    /**
     * Builds the instance on the first call only; later calls ignore their context, so the first
     * caller's context is the one kept for resources and the queue.
     */
    public static AppController getInstance(Context context) {
        if (instance == null)
            instance = new AppController(context);
        return instance;
    }

    /**
     * A device language of "fr" gives "&lang=fr"; "de" or "en" give "&lang=en".
     */
    private String GET_LANGUAGE() {
        return (Locale.getDefault().getLanguage().equals("fr")) ?
                LANGUAGE + Locale.getDefault().getLanguage() : LANGUAGE + "en";
    }

    /**
     * The queue is static and built from the application context, so one queue serves every
     * AppController.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        return requestQueue;
    }

    /**
     * Requests tagged here can later be cancelled together by passing the same tag to
     * cancelRequest.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    /**
     * A filter that accepts every request cancels all of them; nothing happens if the queue was
     * never created.
     */
    public void cancelAllRequests() {
        if (requestQueue != null) {
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
        }
    }

    /**
     * A null tag is ignored rather than passed to the queue.
     */
    public void cancelRequest(Object tag) {
        if (requestQueue != null && tag != null) {
            requestQueue.cancelAll(tag);
        }
    }
}
