/*
 * Sets up the Facebook and Twitter SDKs from keys in an asset properties file, and offers share
 * helpers: a chooser shown either as a dialog or as a sheet fragment, and builders for ACTION_SEND
 * intents. init reads socialnetwork_keys.properties, initializes Facebook with the app id, then
 * hands a Twitter kit to Fabric. The chooser dialog calls createIntent both to list the candidate
 * apps and to launch the one picked, so the intent built here decides which apps appear.
 */
package mobility.insign.library.socialnetwork;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;

import mobility.insign.library.socialnetwork.share.ShareContent;
import mobility.insign.library.socialnetwork.share.dialog.OnChooseListener;
import mobility.insign.library.socialnetwork.share.dialog.ShareApp;
import mobility.insign.library.socialnetwork.share.dialog.SocialNetworkChooserDialog;
import mobility.insign.library.socialnetwork.share.dialog.SocialNetworkChooserFragment;

/**
 * Manages all social network for :
 * <ul>
 * <li>Facebook</li>
 * <li>Twitter</li>
 * </ul>
 * <p>
 * To initialize keys, add two files to the {@code /assets/} folder of your project :
 * <ol>
 * <li>
 * {@code socialnetwork_keys.properties <i>(for apps key)</i>};
 * </li>
 * <li>
 * {@code socialnetwork_authorized_apps.properties <i>(for apps that can be shared by default)</i>}.
 * </li>
 * </ol>
 * </p>
 * <p>
 * <i>Facebook </i>
 * <br/>
 * {@code socialnetwork_keys.properties} content example :
 * {@code facebook_app_id=YOUR_FACEBOOK_APP_ID}
 * </p>
 * <p>
 * <i>Twitter </i>
 * <br/>
 * {@code socialnetwork_keys.properties} content example :
 * <code>
 * twitter_consumer_key=YOUR_TWITTER_CONSUMER_KEY
 * twitter_consumer_secret=YOUR_TWITTER_CONSUMER_SECRET
 * </code>
 * </p>
 */
public class SocialNetworkManager {

    /**
     * Keys looked up in socialnetwork_keys.properties; a missing key makes getProperty return
     * null, and that null goes straight into the SDK setup.
     */
    private static final String PROPERTY_FACEBOOK_APP_ID = "facebook_app_id";
    private static final String PROPERTY_TWITTER_CONSUMER_KEY = "twitter_consumer_key";
    private static final String PROPERTY_TWITTER_CONSUMER_SECRET = "twitter_consumer_secret";

    /**
     * Initializes Facebook and Twitter.
     * @param context context
     */
    public static void init(Context context) {
        // A null result means the asset could not be opened or read, and then neither SDK is
        // initialized; the caller learns nothing beyond the printed stack trace.
        Properties properties = getProperties(context);
        if(properties != null) {
            String facebookAppId = properties.getProperty(PROPERTY_FACEBOOK_APP_ID);
            initFacebook(context, facebookAppId);

            String twitterConsumerKey = properties.getProperty(PROPERTY_TWITTER_CONSUMER_KEY);
            String twitterConsumerSecret = properties.getProperty(PROPERTY_TWITTER_CONSUMER_SECRET);
            initTwitter(context, twitterConsumerKey, twitterConsumerSecret);
        }
    }

    /**
     * Initializes Facebook and Twitter, together with the given Fabric kits.
     * @param context context
     * @param kits additional Fabric kits
     */
    public static void init(Context context, Kit... kits) {
        Properties properties = getProperties(context);
        if(properties != null) {
            String facebookAppId = properties.getProperty(PROPERTY_FACEBOOK_APP_ID);
            initFacebook(context, facebookAppId);

            String twitterConsumerKey = properties.getProperty(PROPERTY_TWITTER_CONSUMER_KEY);
            String twitterConsumerSecret = properties.getProperty(PROPERTY_TWITTER_CONSUMER_SECRET);
            Kit twitterKit = buildTwitter(twitterConsumerKey, twitterConsumerSecret);
            // Grows the caller's kit array by one slot and fills that slot with the Twitter kit,
            // so Fabric.with gets every kit in a single call; e.g. two kits passed in become an
            // array of three with Twitter last. copyOf makes a new array, so the caller's array is
            // left as it was.
            kits = Arrays.copyOf(kits, kits.length + 1);
            kits[kits.length - 1] = twitterKit;
            Fabric.with(context, kits);
        }
    }

    private static void initFacebook(Context context, String appId) {
        // The SDK is initialized first, then given the app id from the properties, which is null
        // if the key is absent.
        FacebookSdk.sdkInitialize(context);
        FacebookSdk.setApplicationId(appId);
    }

    private static void initTwitter(Context context, String consumerKey, String consumerSecret) {
        Kit kit = buildTwitter(consumerKey, consumerSecret);
        Fabric.with(context, kit);
    }

    /**
     * Shared by both init overloads so the Twitter kit is built the same way whether it is
     * registered alone or with other kits.
     */
    private static Kit buildTwitter(String consumerKey, String consumerSecret) {
        TwitterAuthConfig authConfig = new TwitterAuthConfig(consumerKey, consumerSecret);
        return new Twitter(authConfig);
    }

    private static Properties getProperties(Context context) {
        Properties properties;
        AssetManager assetManager = context.getResources().getAssets();
        // try-with-resources closes the asset stream on both paths; any IOException, including a
        // missing asset, is printed and turned into a null return, so callers must check for null.
        try (InputStream inputStream = assetManager.open("socialnetwork_keys.properties")) {
            properties = new Properties();
            properties.load(inputStream);
        } catch(IOException e) {
            e.printStackTrace();
            properties = null;
        }
        return properties;
    }

    /**
     * Reads the apps that can be shared by default from its own asset, with the same
     * null-on-failure rule as getProperties.
     */
    public static Properties getPropertiesAppList(Context context) {
        Properties properties;
        AssetManager assetManager = context.getResources().getAssets();
        try (InputStream inputStream = assetManager.open("socialnetwork_authorized_apps.properties")) {
            properties = new Properties();
            properties.load(inputStream);
        } catch(IOException e) {
            e.printStackTrace();
            properties = null;
        }
        return properties;
    }


    /**
     * Configures the dialog through its Builder before show, because the dialog reads the share
     * content in onCreate when it is first shown; shareContent must be non-null since createIntent
     * reads it directly.
     */
    public static void showChooser(Activity activity, String title, ShareContent shareContent, OnChooseListener onChooseListener) {
        new SocialNetworkChooserDialog
                .Builder(activity)
                .setTitle(title)
                .setShareContent(shareContent)
                .setOnChooseListener(onChooseListener)
                .build()
                .show()
        ;
    }

    /**
     * Same as the four-argument form with no listener, so the choice is acted on but not reported.
     */
    public static void showChooser(Activity activity, String title, ShareContent shareContent) {
        showChooser(activity, title, shareContent, null);
    }

    /**
     * Every other sheet overload ends here, filling in a null listener and a peek height of -1
     * where the caller gives none; the fragment is shown under an empty tag.
     */
    public static void showChooserSheet(Activity activity, String title, boolean isHiddenDefaultApp, ShareContent shareContent, OnChooseListener onChooseListener, FragmentManager fragmentManager, int peekHeight) {
        new SocialNetworkChooserFragment.Builder()
                .setTitle(title)
                .setDefault(isHiddenDefaultApp)
                .setShareContent(shareContent)
                .setOnChooseListener(onChooseListener)
                .setPeekHeight(peekHeight)
                .build()
                .show(fragmentManager, "")
        ;
    }

    /**
     * Takes the hidden-default flag before the title, unlike the other overloads, so callers must
     * mind the argument order.
     */
    public static void showChooserSheet(Activity activity, boolean isHiddenDefaultApp, String title, ShareContent shareContent, OnChooseListener onChooseListener, FragmentManager fragmentManager) {
        showChooserSheet(activity, title, isHiddenDefaultApp, shareContent, onChooseListener, fragmentManager, -1);
    }

    public static void showChooserSheet(Activity activity, String title, boolean isHiddenDefaultApp, ShareContent shareContent, FragmentManager fragmentManager) {
        showChooserSheet(activity, title, isHiddenDefaultApp, shareContent, null, fragmentManager, -1);
    }

    public static void showChooserSheet(Activity activity, String title, boolean isHiddenDefaultApp, ShareContent shareContent, FragmentManager fragmentManager, int peekHeight) {
        showChooserSheet(activity, title, isHiddenDefaultApp, shareContent, null, fragmentManager, peekHeight);
    }

    /**
     * The title goes into both the subject and title extras; the text is the description, or, when
     * a URL is present, the description and URL joined by a newline: e.g. description "Hi" with
     * URL u gives "Hi\n" followed by u, and a null description gives u alone.
     */
    public static Intent createIntent(ShareContent shareContent) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, shareContent.getContentTitle());
        intent.putExtra(Intent.EXTRA_TITLE, shareContent.getContentTitle());
        intent.putExtra(Intent.EXTRA_TEXT, shareContent.getContentDescription());

        if(!TextUtils.isEmpty(shareContent.getContentUrl())) {
            String textContent = shareContent.getContentDescription() != null ? shareContent.getContentDescription() + "\n" : "";
            textContent += shareContent.getContentUrl();
            intent.putExtra(Intent.EXTRA_TEXT, textContent);
        }
        // Video Url
        if(!TextUtils.isEmpty(shareContent.getVideoUrl())) {
            // A video URL wins over an image URL when both are set; either one is attached as
            // EXTRA_STREAM, and the MIME type set here decides which apps the chooser's query will
            // match.
            Uri uri = Uri.parse(shareContent.getVideoUrl());
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("video/*");
        }
        // Image Url
        else if(!TextUtils.isEmpty(shareContent.getImageUrl())) {
            Uri uri = Uri.parse(shareContent.getImageUrl());
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("image/*");
        }
        // Text only
        else {
            // With no media the type is text/plain, so only text receivers are matched.
            intent.setType("text/plain");
        }
        return intent;
    }

    /**
     * Targets a component using the public name and packageName of the ShareApp constant;
     * ShareApp.find overwrites those with the activity class and package it was given, so the
     * intent points at the last app find recorded for that constant.
     */
    public static Intent createIntent(ShareContent shareContent, ShareApp shareApp) {
        Intent intent = createIntent(shareContent);
        intent.setClassName(shareApp.packageName, shareApp.name);
        return intent;
    }
}
