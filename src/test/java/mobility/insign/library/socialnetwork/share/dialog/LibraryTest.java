/*
 * Tests the sharing library and the app's helpers on the host Phone by building ShareContent
 * values, calling SocialNetworkManager, FacebookManager, TwitterManager, AppUtils, ShareApp,
 * URLShorten, ImageCache and IntentUtils, and checking the screen or the recorded intents. A share
 * is seen through phone.received, whose last entry is the latest intent, and a choice through
 * listener, which records each ShareApp in order. activity() installs the share target apps before
 * pushing a fresh FragmentActivity, so the chooser tests call it first. The shortener and image
 * tests talk to the servers StandIns starts.
 */
package mobility.insign.library.socialnetwork.share.dialog;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.facebook.FacebookSdk;
import com.miroza.mobility.URLShorten;
import com.twitter.sdk.android.Twitter;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

import mobility.insign.library.socialnetwork.R;
import mobility.insign.library.socialnetwork.SocialNetworkManager;
import mobility.insign.library.socialnetwork.manager.facebook.FacebookManager;
import mobility.insign.library.socialnetwork.manager.twitter.TwitterManager;
import mobility.insign.library.socialnetwork.share.ShareContent;
import mobility.insign.library.socialnetwork.utils.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import ot.themworld_smartphone.AppTest;
import ot.themworld_smartphone.host.StandIns;
import ot.themworld_smartphone.utils.ImageCache;
import ot.themworld_smartphone.utils.IntentUtils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LibraryTest extends AppTest {

    /**
     * Filled by listener in call order, so chosen.get(0) is the first app picked in a test.
     */
    private final List<ShareApp> chosen = new ArrayList<>();
    private final OnChooseListener listener = new OnChooseListener() {
        @Override
        public void onChoose(ShareApp shareApp) {
            chosen.add(shareApp);
        }
    };

    /**
     * Installs the share targets, then builds a FragmentActivity through its setup lifecycle and
     * pushes it on the phone's stack, so the top activity returned is the one the dialogs attach
     * to.
     */
    private FragmentActivity activity() {
        phone.installShareTargets();
        phone.stack.add(Robolectric.buildActivity(FragmentActivity.class).setup());
        return (FragmentActivity) phone.top();
    }

    private static ShareContent content(String url, String image, String video) {
        ShareContent content = new ShareContent();
        content.setContentTitle("Title");
        content.setContentDescription("Text");
        content.setContentUrl(url);
        content.setImageUrl(image);
        content.setVideoUrl(video);
        return content;
    }

    /**
     * The latest recorded intent; it throws when nothing was received, which fails the test at
     * this point.
     */
    private String lastReceived() {
        return phone.received.get(phone.received.size() - 1);
    }

    @Test
    public void initReadsTheKeysAndStartsFacebookAndTwitterWithTheGivenKits() {
        // The kit's context is the signal the test reads: it is null after an init that found no
        // keys and set after one that did.
        Kit kit = new Kit() { };
        // The wrapper answers with the system resources, which hold none of the app's own values,
        // so init must leave the kit untouched.
        Context withoutKeys = new ContextWrapper(phone.app) {
            @Override
            public Resources getResources() {
                return Resources.getSystem();
            }
        };
        SocialNetworkManager.init(withoutKeys, kit);
        assertNull(kit.getContext());

        SocialNetworkManager.init(phone.app, kit);
        assertNotNull(kit.getContext());
        // Init reads both keys from the context's resources, so these must match what phone.app
        // resolves.
        assertEquals("000000000000000", FacebookSdk.getApplicationId());
        assertEquals("YOUR_TWITTER_CONSUMER_KEY", Fabric.getKit(Twitter.class).getAuthConfig().getConsumerKey());
    }

    @Test
    public void chooserDialogShowsOneTilePerPackageAndSharesToTheTappedActivity() throws Exception {
        FragmentActivity activity = activity();
        // A second share activity in the Gmail package: the dialog must still show a single Gmail
        // tile, so tiles are made per package, not per activity.
        ComponentName second = new ComponentName("com.google.android.gm", "com.google.android.gm.SecondShare");
        shadowOf(phone.app.getPackageManager()).addActivityIfNotPresent(second);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/*");
        shadowOf(phone.app.getPackageManager()).addIntentFilterForActivity(second, filter);

        SocialNetworkManager.showChooser(activity, "Share", content("https://news.example/1", null, null), listener);
        phone.settle();
        String dialog = phone.screen();
        // indexOf equals lastIndexOf when the line occurs once or not at all; two Gmail tiles
        // would make them differ.
        assertEquals(dialog.indexOf("\nGmail\n"), dialog.lastIndexOf("\nGmail\n"));
        assertTrue(dialog, dialog.contains("\nMessages\n"));
        phone.tap("Gmail");
        assertEquals(ShareApp.GMAIL, chosen.get(0));
        // The tap goes to the package's compose activity, not to the added one, and the text joins
        // the description and the URL with a newline.
        assertEquals("intent to com.google.android.gm/.ComposeActivityGmail: action=android.intent.action.SEND type=text/plain"
                + " subject=Title text=Text\nhttps://news.example/1", lastReceived());
    }

    @Test
    public void chooserSheetKeepsTheAuthorizedAppsAndSharesToTheChosenOne() {
        FragmentActivity activity = activity();
        SocialNetworkManager.showChooserSheet(activity, "Share", false, content(null, null, null), listener,
                activity.getSupportFragmentManager(), 300);
        phone.settle();
        // A configuration change makes the activity anew; the sheet keeps its content and listener.
        phone.rotate();
        String sheet = phone.screen();
        assertTrue(sheet, sheet.contains("\nShare\n") && sheet.contains("\nLinkedIn\n"));
        // The messaging package is not on the authorized list (see the AppUtils test), so the
        // sheet leaves it out while the dialog shows it.
        assertFalse(sheet, sheet.contains("Messages"));
        phone.tap("LinkedIn");
        assertEquals(ShareApp.LINKEDIN, chosen.get(0));
        // No URL was set, so the text is the description alone, with no trailing newline.
        assertEquals("intent to com.linkedin.android/.share.ShareActivity: action=android.intent.action.SEND type=text/plain"
                + " subject=Title text=Text", lastReceived());
    }

    @Test
    public void createIntentJoinsTextAndUrlAndAttachesVideoBeforeImage() {
        // With only a URL the intent is plain text: description, newline, URL. The title goes in
        // EXTRA_TITLE.
        Intent text = SocialNetworkManager.createIntent(content("https://u", null, null));
        assertEquals("text/plain", text.getType());
        assertEquals("Text\nhttps://u", text.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Title", text.getStringExtra(Intent.EXTRA_TITLE));

        Intent image = SocialNetworkManager.createIntent(content(null, "http://i.png", null));
        assertEquals("image/*", image.getType());
        assertEquals(Uri.parse("http://i.png"), image.getParcelableExtra(Intent.EXTRA_STREAM));

        // The ShareApp from find sets the component: its first argument becomes the class name and
        // its second the package.
        Intent video = SocialNetworkManager.createIntent(content(null, "http://i.png", "http://v.mp4"), ShareApp.find("Share", "com.example.video"));
        assertEquals("video/*", video.getType());
        assertEquals(Uri.parse("http://v.mp4"), video.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(new ComponentName("com.example.video", "Share"), video.getComponent());
    }

    @Test
    public void facebookDialogAndTwitterComposerShare() {
        FragmentActivity activity = activity();
        // The Facebook SDK is initialised before its dialog is opened; the share then shows as
        // FacebookActivity on top of the stack.
        FacebookSdk.sdkInitialize(phone.app);
        FacebookManager.showShareDialog(activity, "Title", "Text", "https://news.example/1", null);
        phone.settle();
        assertEquals("com.facebook.FacebookActivity", phone.top().getClass().getName());

        // A Twitter share is an image intent to the composer, carrying the text and the image URL
        // as its stream.
        TwitterManager.showShareDialog(activity, "Payment rings", "http://localhost/1.png");
        phone.settle();
        assertEquals("intent to com.twitter.android/com.twitter.composer.ComposerActivity: action=android.intent.action.SEND"
                + " type=image/* text=Payment rings stream=http://localhost/1.png", lastReceived());
    }

    @Test
    public void appUtilsNameIconPackageAndAuthorizedList() {
        phone.installShareTargets();
        // A hand-made ResolveInfo lets the test change the package. For an installed package,
        // AppUtils returns its label and its package name.
        ResolveInfo twitter = new ResolveInfo();
        twitter.activityInfo = new ActivityInfo();
        twitter.activityInfo.packageName = "com.twitter.android";
        twitter.activityInfo.name = "com.twitter.composer.ComposerActivity";
        assertEquals("Twitter", AppUtils.getAppName(phone.app, twitter).toString());
        assertEquals("com.twitter.android", AppUtils.getAppPackage(phone.app, twitter).toString());

        // For a package that is not installed, the name and package fall back to the activity
        // class name, and the icon falls back to the library's launcher mipmap.
        twitter.activityInfo.packageName = "com.gone.app";
        assertEquals("com.twitter.composer.ComposerActivity", AppUtils.getAppName(phone.app, twitter).toString());
        assertEquals("com.twitter.composer.ComposerActivity", AppUtils.getAppPackage(phone.app, twitter).toString());
        assertEquals(R.mipmap.ic_launcher, shadowOf(AppUtils.getAppIcon(phone.app, twitter)).getCreatedFromResId());

        // The authorized-list check ignores case, since the upper-case package still matches.
        assertTrue(AppUtils.packageIsInAuthorizedList(phone.app, "COM.TWITTER.ANDROID"));
        assertFalse(AppUtils.packageIsInAuthorizedList(phone.app, "com.google.android.apps.messaging"));
    }

    @Test
    public void shareAppFindMatchesThePackageInOrder() {
        // A null package gives OTHER, as does one that matches no known app.
        assertEquals(ShareApp.OTHER, ShareApp.find("x", null));
        assertEquals(ShareApp.FACEBOOK, ShareApp.find("x", "com.facebook.katana"));
        // This package gives SMAIL even though it also contains email, which alone gives EMAIL, so
        // the more specific match is tried first.
        assertEquals(ShareApp.SMAIL, ShareApp.find("x", "com.samsung.android.email.provider"));
        assertEquals(ShareApp.EMAIL, ShareApp.find("x", "org.example.email"));
        assertEquals(ShareApp.OTHER, ShareApp.find("x", "org.example.chat"));
        // OTHER keeps the package of the last unmatched find, so its packageName changes from call
        // to call.
        assertEquals("org.example.chat", ShareApp.OTHER.packageName);
        // Both the lite package and the full one give GMAIL, so the match is not by equality.
        assertEquals(ShareApp.GMAIL, ShareApp.find("x", "com.google.android.gm.lite"));
        assertEquals(ShareApp.GMAIL, ShareApp.find("x", "com.google.android.gm"));
    }

    @Test
    public void urlShortenGivesTheSameShortUrlForTheSameLongUrl() throws Exception {
        final List<String> shortUrls = new ArrayList<>();
        URLShorten.OnShortenURLCreate collect = new URLShorten.OnShortenURLCreate() {
            @Override
            public void onCreate(String urlShortened) {
                shortUrls.add(urlShortened);
            }
        };
        // The same long URL sent twice must come back as the same short URL from the server on
        // YOURLS_PORT. settle runs the queued callbacks.
        URLShorten.create("https://news.example/long/1", collect);
        phone.settle();
        URLShorten.create("https://news.example/long/1", collect);
        phone.settle();
        assertEquals(2, shortUrls.size());
        assertTrue(shortUrls.get(0), shortUrls.get(0).startsWith("http://localhost:" + StandIns.YOURLS_PORT + "/s/"));
        assertEquals(shortUrls.get(0), shortUrls.get(1));

        // A server that refuses the request leaves the long URL.
        String yourls = System.getProperty("urlshorten.base_url");
        // The shortener is pointed at the web service's port so that the request is refused. The
        // callback still fires, with the long URL unchanged, and finally restores the property so
        // later tests reach the shortener again.
        System.setProperty("urlshorten.base_url", "http://localhost:" + StandIns.webServicePort() + "/");
        try {
            URLShorten.create("https://news.example/long/2", collect);
            phone.settle();
        } finally {
            System.setProperty("urlshorten.base_url", yourls);
        }
        assertEquals("https://news.example/long/2", shortUrls.get(2));
    }

    @Test
    public void imageLoaderDownloadsThenAnswersFromTheCache() throws Exception {
        final List<String> answers = new ArrayList<>();
        ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    answers.add(response.getBitmap().getWidth() + (isImmediate ? " cached" : " downloaded"));
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                answers.add("error");
            }
        };
        // The first get downloads from the web service. After settle, the second get is answered
        // at once from the memory cache.
        ImageCache.initWithApp(phone.app);
        String url = "http://localhost:" + StandIns.webServicePort() + "/img/1.png";
        ImageCache.getImageLoader().get(url, listener);
        phone.settle();
        ImageCache.getImageLoader().get(url, listener);
        // Volley first answers an uncached get with a null bitmap, which the listener skips.
        // isImmediate then marks the cached answer, and 320 is the image width.
        assertEquals("[320 downloaded, 320 cached]", answers.toString());
    }

    @Test
    public void currentAccountIsTheFirstEmailAccountOrNull() {
        // With no accounts the result is null. Of the three added, the first whose name is an
        // email address is returned, passing over the earlier non-email account and the later
        // email one.
        assertNull(IntentUtils.currentAccount(phone.app));
        shadowOf(AccountManager.get(phone.app)).addAccount(new Account("news reader", "com.example"));
        shadowOf(AccountManager.get(phone.app)).addAccount(new Account("reader@example.org", "com.google"));
        shadowOf(AccountManager.get(phone.app)).addAccount(new Account("other@example.org", "com.google"));
        assertEquals("reader@example.org", IntentUtils.currentAccount(phone.app).name);
    }
}
