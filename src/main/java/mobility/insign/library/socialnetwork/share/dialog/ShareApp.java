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
    /**
     * OTHER has no name or package. find returns it for a null package or when nothing matches.
     */
    OTHER(null, null)
    ;

    public String name;
    public String packageName;

    ShareApp(String name, String packageName) {
        this.name = name;
        this.packageName = packageName;
    }

    /**
     * Matches by substring of the package name in the order written, and the first hit wins.
     */
    protected static ShareApp find(String name, String packageName) {
        ShareApp app;
        if(packageName == null) {
            app = OTHER;
        } else {
            if(packageName.contains(FACEBOOK.packageName)) app = FACEBOOK;
            else if(packageName.contains(INSTAGRAM.packageName)) app = INSTAGRAM;
            else if(packageName.contains(TWITTER.packageName)) app = TWITTER;
            else if(packageName.contains(PINTEREST.packageName)) app = PINTEREST;
            else if(packageName.contains(FOURSQUARE.packageName)) app = FOURSQUARE;
            else if(packageName.contains(LINKEDIN.packageName)) app = LINKEDIN;
            else if(packageName.contains(VIADEO.packageName)) app = VIADEO;
            else if(packageName.contains(GPLUS.packageName)) app = GPLUS;
            else if(packageName.contains(GMAIL.packageName)) app = GMAIL;
            else if(packageName.contains(SMAIL.packageName)) app = SMAIL;
            else if(packageName.contains("email")) app = EMAIL;
            else app = OTHER;

            app.name = name;
            app.packageName = packageName;
        }
        return app;
    }
}
