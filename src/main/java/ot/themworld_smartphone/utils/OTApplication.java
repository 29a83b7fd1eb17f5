package ot.themworld_smartphone.utils;

import android.app.Application;
import android.content.Context;

/**
 * The application. It keeps the application context for the classes that have none of their own,
 * such as DataManager.
 */
public class OTApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
