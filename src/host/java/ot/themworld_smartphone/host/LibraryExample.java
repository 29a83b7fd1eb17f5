/*
 * Walks through the share library's calls and a few of the app's helpers in one Robolectric test,
 * on a phone with the share targets installed, printing a heading and the result of each step. A
 * plain FragmentActivity on the phone's stack is the context for every call; one ShareContent
 * serves all share steps, and one listener serves both chooser steps. After each call that shows
 * or starts something, settle runs the main looper so its dialog, callback or intent appears
 * before the next step. Intents to other apps show up as the phone's ">>" lines.
 */
package ot.themworld_smartphone.host;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.facebook.FacebookSdk;
import com.miroza.mobility.URLShorten;
import com.twitter.sdk.android.Twitter;

import io.fabric.sdk.android.Fabric;

import mobility.insign.library.socialnetwork.SocialNetworkManager;
import mobility.insign.library.socialnetwork.manager.facebook.FacebookManager;
import mobility.insign.library.socialnetwork.manager.twitter.TwitterManager;
import mobility.insign.library.socialnetwork.share.ShareContent;
import mobility.insign.library.socialnetwork.share.dialog.OnChooseListener;
import mobility.insign.library.socialnetwork.share.dialog.ShareApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ot.themworld_smartphone.utils.ImageCache;
import ot.themworld_smartphone.utils.IntentUtils;

import static org.robolectric.Shadows.shadowOf;

/**
 * The share library's public calls, and the app's other public ones, on the host's phone with its
 * share targets installed. Each step prints what it produced.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class LibraryExample {

    public static void main(String[] args) throws Exception {
        Start.run(LibraryExample.class, "stubs/server/data.json");
    }

    private static void step(String title) {
        System.out.println();
        System.out.println("### " + title);
    }

    @Test
    public void run() throws Exception {
        Phone phone = new Phone(System.out);
        phone.installShareTargets();
        // Built with setup directly rather than through launch, so the app's own activities never
        // start; the chooser sheet later needs its support fragment manager.
        phone.stack.add(Robolectric.buildActivity(FragmentActivity.class).setup());
        FragmentActivity activity = (FragmentActivity) phone.top();

        step("SocialNetworkManager.init(context)");
        SocialNetworkManager.init(activity);
        System.out.println("Facebook application id: " + FacebookSdk.getApplicationId());
        System.out.println("Twitter consumer key: " + Fabric.getKit(Twitter.class).getAuthConfig().getConsumerKey());

        ShareContent content = new ShareContent();
        content.setContentTitle("Banks roll out payment rings");
        content.setContentDescription("Contactless rings reach bank customers.");
        content.setContentUrl("https://news.example/articles/1");
        OnChooseListener listener = new OnChooseListener() {
            @Override
            public void onChoose(ShareApp shareApp) {
                System.out.println("listener: chosen " + shareApp + " (" + shareApp.packageName + ")");
            }
        };

        step("showChooser: the dialog, then a tap on Gmail");
        SocialNetworkManager.showChooser(activity, "Share with", content, listener);
        phone.settle();
        phone.print();
        // Taps by the label installShareTargets gave the app; what the chosen app receives is
        // reported as a ">>" line.
        phone.tap("Gmail");

        step("showChooserSheet with isHiddenDefaultApp false: only the authorized apps, then a tap on Twitter");
        SocialNetworkManager.showChooserSheet(activity, "Share", false, content, listener, activity.getSupportFragmentManager(), 300);
        phone.settle();
        phone.print();
        phone.tap("Twitter");

        step("createIntent(shareContent)");
        System.out.println(SocialNetworkManager.createIntent(content).toUri(0));

        step("FacebookManager.showShareDialog (link)");
        FacebookManager.showShareDialog(activity, content.getContentTitle(), content.getContentDescription(), content.getContentUrl(), null);
        phone.settle();
        // An activity started inside this package is on top here; an intent to another app leaves
        // the plain activity on top and prints a ">>" line instead.
        System.out.println("on screen: " + phone.top().getClass().getName());

        step("TwitterManager.showShareDialog (text and image)");
        TwitterManager.showShareDialog(activity, "Payment rings", "http://localhost/img/1.png");
        phone.settle();

        step("URLShorten.create");
        URLShorten.create(content.getContentUrl(), new URLShorten.OnShortenURLCreate() {
            @Override
            public void onCreate(String urlShortened) {
                System.out.println("short URL: " + urlShortened);
            }
        });
        phone.settle();

        step("ImageCache.initWithApp, then getImageLoader().get");
        ImageCache.initWithApp(phone.app);
        ImageCache.getImageLoader().get("http://localhost:" + StandIns.webServicePort() + "/img/1.png", new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley first calls onResponse during get itself, with isImmediate true and a
                // null bitmap when the picture is not cached yet, hence the null check.
                Bitmap bitmap = response.getBitmap();
                if (bitmap != null) {
                    System.out.println("picture " + bitmap.getWidth() + "x" + bitmap.getHeight() + (isImmediate ? " from the cache" : " downloaded"));
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("error: " + error);
            }
        });
        // Volley delivers both callbacks on the main looper, so they print during this settle.
        phone.settle();

        step("IntentUtils.currentAccount");
        // Two accounts of different types are added so currentAccount has more than one to choose
        // from.
        shadowOf(AccountManager.get(phone.app)).addAccount(new Account("news reader", "com.example"));
        shadowOf(AccountManager.get(phone.app)).addAccount(new Account("reader@example.org", "com.google"));
        System.out.println("account: " + IntentUtils.currentAccount(phone.app));
    }
}
