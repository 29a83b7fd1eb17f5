/*
 * Maps a resolved activity's package name onto a known app constant by substring match and records
 * the real activity class and package on that constant. The chooser dialog calls find with the
 * tapped app and switches on the result to choose how to share.
 */
package mobility.insign.library.socialnetwork.share.dialog;

/**
 * Apps recognized by the share chooser
 */
public enum ShareApp {
    FACEBOOK("Facebook", "com.facebook.katana"),
    INSTAGRAM("Instagram", "com.instagram.android"),
    TWITTER("Twitter", "com.twitter.android"),
    PINTEREST("Pinterest", "com.pinterest"),
    FOURSQUARE("Foursquare", "com.joelapenna.foursquared"),
    LINKEDIN("LinkedIn", "com.linkedin.android"),
    VIADEO("Viadeo", "com.viadeo.android"),
    GPLUS("Google Plus", "com.google.android.apps.plus"),
    GMAIL("Gmail", "com.google.android.gm"),
    SMAIL("Samsung Email", "com.samsung.android.email.provider"),
    EMAIL("Email", "com.android.email"),
    OTHER(null, null)
    ;

    /**
     * Public and mutable: find overwrites both fields on the matched constant, so after a match
     * they hold the last activity class and package found, not the constructor values.
     */
    public String name;
    public String packageName;
    /**
     * The package that find matches on; find puts the chosen app's in name and packageName.
     */
    private final String knownPackageName;

    ShareApp(String name, String packageName) {
        this.name = name;
        this.packageName = packageName;
        this.knownPackageName = packageName;
    }

    protected static ShareApp find(String name, String packageName) {
        ShareApp app;
        // A null package returns OTHER without touching its fields.
        if(packageName == null) {
            app = OTHER;
        } else {
            // Checks run in this order and the first contains match wins; the SMAIL package also
            // contains "email", so it must be tested before the generic email check, whereas
            // "com.android.email" matches none of the earlier packages and falls to EMAIL.
            if(packageName.contains(FACEBOOK.knownPackageName)) app = FACEBOOK;
            else if(packageName.contains(INSTAGRAM.knownPackageName)) app = INSTAGRAM;
            else if(packageName.contains(TWITTER.knownPackageName)) app = TWITTER;
            else if(packageName.contains(PINTEREST.knownPackageName)) app = PINTEREST;
            else if(packageName.contains(FOURSQUARE.knownPackageName)) app = FOURSQUARE;
            else if(packageName.contains(LINKEDIN.knownPackageName)) app = LINKEDIN;
            else if(packageName.contains(VIADEO.knownPackageName)) app = VIADEO;
            else if(packageName.contains(GPLUS.knownPackageName)) app = GPLUS;
            else if(packageName.contains(GMAIL.knownPackageName)) app = GMAIL;
            else if(packageName.contains(SMAIL.knownPackageName)) app = SMAIL;
            else if(packageName.contains("email")) app = EMAIL;
            else app = OTHER;

            // Stored on the shared enum constant, so every holder of that constant sees the new
            // values.
            app.name = name;
            app.packageName = packageName;
        }
        return app;
    }
}
