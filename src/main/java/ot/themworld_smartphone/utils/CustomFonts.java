/*
 * Loads five Typefaces from the app's assets once and exposes them as static fields. The fields
 * stay null until getInstance runs for the first time. Later calls return that first instance and
 * ignore the Context they pass.
 */
package ot.themworld_smartphone.utils;

import android.content.Context;
import android.graphics.Typeface;

public class CustomFonts {

    private static Context context;
    private static CustomFonts customFontsInstance;

    public static Typeface blackFont;
    public static Typeface boldFont;
    public static Typeface lightFont;
    public static Typeface ultraBlackFont;
    public static Typeface regularFont;


    public static CustomFonts getInstance(Context ctx) {
        if (customFontsInstance == null) {
            customFontsInstance = new CustomFonts(ctx);
        }
        return customFontsInstance;
    }

    private CustomFonts(Context ctx) {
        context = ctx;

        // Custom fonts
        boldFont = Typeface.createFromAsset(context.getAssets(), "Interstate-BoldCondensed.otf");
        lightFont = Typeface.createFromAsset(context.getAssets(), "Interstate-LightCondensed.otf");
        blackFont = Typeface.createFromAsset(context.getAssets(), "Interstate-BlackCondensed.otf");
        // Reads the same asset file as blackFont, so these two fields render alike.
        ultraBlackFont = Typeface.createFromAsset(context.getAssets(), "Interstate-BlackCondensed.otf");
        regularFont = Typeface.createFromAsset(context.getAssets(), "Interstate-RegularCondensed.otf");
    }
}
