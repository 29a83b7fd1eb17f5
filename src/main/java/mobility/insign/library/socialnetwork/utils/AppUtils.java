/*
 * Static helpers that read an app's label, package name and icon from the package manager for a
 * resolved activity, and test a package against an allow list loaded by SocialNetworkManager. When
 * the package is not found, each lookup falls back to a value taken from the ResolveInfo itself or
 * to the library's launcher icon, and prints the stack trace.
 */
package mobility.insign.library.socialnetwork.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.util.Properties;

import mobility.insign.library.socialnetwork.R;
import mobility.insign.library.socialnetwork.SocialNetworkManager;

public class AppUtils {

    /**
     * Looks up the application label; if the package is unknown, the activity's class name is
     * returned instead.
     */
    public static CharSequence getAppName(Context context, ResolveInfo resolveInfo) {
        CharSequence appName;

        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo =
                    packageManager.getApplicationInfo(resolveInfo.activityInfo.packageName,
                            0);
            appName = packageManager.getApplicationLabel(applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            appName = resolveInfo.activityInfo.name;
        }

        return appName;
    }

    /**
     * Returns the package name that the package manager reports, which the chooser passes to
     * packageIsInAuthorizedList; if the lookup fails, the activity's class name is returned.
     */
    public static CharSequence getAppPackage(Context context, ResolveInfo resolveInfo) {
        CharSequence appPackage;

        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo =
                    packageManager.getApplicationInfo(resolveInfo.activityInfo.packageName,
                            0);
            appPackage = applicationInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            appPackage = resolveInfo.activityInfo.name;
        }

        return appPackage;
    }

    public static Drawable getAppIcon(Context context, ResolveInfo resolveInfo) {
        Drawable drawable;

        try {
            PackageManager packageManager = context.getPackageManager();
            drawable = packageManager.getApplicationIcon(resolveInfo.activityInfo.packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            drawable = context.getResources().getDrawable(R.mipmap.ic_launcher);
        }

        return drawable;
    }

    /**
     * The list is a semicolon-separated value under the "apps" key, compared case-insensitively
     * with the whole package name; "com.a.app;com.b.app" authorizes "COM.B.APP" but not "com.b".
     */
    public static boolean packageIsInAuthorizedList(Context context, CharSequence packageName) {
        Properties properties = SocialNetworkManager.getPropertiesAppList(context);
        boolean authorized = true;
        // Without a non-empty "apps" list every package is authorized
        if (properties != null && !TextUtils.isEmpty(properties.getProperty("apps"))) {
            String[] apps = properties.getProperty("apps").split(";");

            authorized = false;

            for (int i = 0; i < apps.length; i++) {
                if (apps[i].toLowerCase().equals(packageName.toString().toLowerCase()))
                    authorized = true;
            }
        }

        return authorized;
    }
}
