/*
 * Stand-in for Fabric's Kit, which is not served here: a kit that Fabric.with initialises with
 * the application context.
 */
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {

    private Context context;

    void initialize(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
