/*
 * Tests push messages on the host Phone. It covers registration with the web service, which
 * records tokens in target/test-tokens.json, and the dialog or notification a push brings
 * depending on whether the app is on screen. It also covers how empty, error and bad-id messages
 * are handled. registeredId polls the token file and the app's MainActivity preferences, settling
 * the phone between tries, because registration posts from background tasks.
 */
package ot.themworld_smartphone;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import static org.junit.Assert.*;

public class PushTest extends AppTest {

    private static final Path TOKENS = Paths.get("target/test-tokens.json");

    /**
     * A missing token file reads as no tokens, so has() stays false until the server first writes
     * it.
     */
    private static JSONObject tokens() throws Exception {
        return Files.exists(TOKENS) ? new JSONObject(new String(Files.readAllBytes(TOKENS), "UTF-8")) : new JSONObject();
    }

    /** The registered id, once the registration's background tasks have posted it. */
    private String registeredId() throws Exception {
        // Tries up to 20 times, 100 ms apart, about two seconds, until the token file holds the
        // saved id. It does not fail by itself: an unsaved id returns an empty string for the
        // caller's assertions to catch.
        for (int i = 0; i < 20 && !tokens().has(registration().getString("registration_id", "-")); i++) {
            Thread.sleep(100);
            phone.settle();
        }
        return registration().getString("registration_id", "");
    }

    private SharedPreferences registration() {
        return phone.app.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
    }

    @Test
    public void registersWithTheServiceAndUnregistersAChangedId() throws Exception {
        phone.launchApp();
        String first = registeredId();
        // The app stores the version it registered with beside the id.
        assertEquals(1, registration().getInt("appVersion", 0));
        assertEquals("en", tokens().getJSONObject(first).getString("lang"));
        assertEquals("Android", tokens().getJSONObject(first).getString("plateforme"));

        // Clearing these preferences makes the next registration give a new id, so after the
        // restart the app sees a changed id and must remove the old one from the server.
        phone.app.getSharedPreferences("gcm_standin", Context.MODE_PRIVATE).edit().clear().commit();
        phone.restart();
        String second = registeredId();
        assertNotEquals(first, second);
        // Unregistering runs in the background, so the old token is polled for about two seconds
        // before the check.
        for (int i = 0; i < 20 && tokens().has(first); i++) {
            Thread.sleep(100);
        }
        assertFalse(tokens().has(first));
    }

    @Test
    public void withoutPlayServicesPushIsUnavailable() {
        // Without Play Services the app shows a toast and saves no id.
        phone.setPlayServices(false);
        phone.launchApp();
        assertEquals("Notification Push non disponnible", ShadowToast.getTextOfLatestToast());
        assertEquals("", registration().getString("registration_id", ""));
    }

    @Test
    public void pushOnScreenAsksThenFetchesAndOpensANewArticle() throws Exception {
        phone.launchApp();
        phone.push("3", "Buses go contactless", null);
        // Cancelling the dialog for article 3 leaves the main list on screen.
        phone.tap("Cancel");
        assertTrue(phone.screen().contains("[icon_menu]"));

        JSONObject data = data();
        // Copies article 5 as article 9 with a later changed value and a new English title, so the
        // push for 9 has to fetch it from the web service.
        JSONObject added = new JSONObject(article(data, 5).toString());
        added.put("id", 9).put("changed", 2000000000).getJSONObject("en").put("title", "Pushed news");
        data.getJSONArray("articles").put(added);
        // Not a mobile post, and newer than all: the list leaves it out.
        data.getJSONArray("articles").put(new JSONObject(article(data, 6).toString()).put("id", 10).put("changed", 2000000000)
                .put("date", "today").put("heure", "12:00"));
        write(data);
        phone.push("9", "Read this", null);
        assertTrue(phone.screen(), phone.screen().contains("-- dialog --\nNotification\nRead this"));
        phone.tap("OK");
        // OK opens the pushed article, whose title is shown upper-cased.
        assertTrue(phone.screen(), phone.screen().contains("[icon_back]\n[icon_about]\n(picture 320x180)\nPUSHED NEWS"));
        phone.back();
        // Back on the list, an existing article still opens.
        phone.tap("Banks roll out payment rings");
        assertTrue(phone.screen(), phone.screen().contains("\nBANKS ROLL OUT PAYMENT RINGS\n"));
    }

    @Test
    public void pushOffScreenNotifiesAndTheNotificationOpensTheArticle() {
        phone.launchApp();
        // Back leaves the app, so the push becomes a notification instead of a dialog, and tapping
        // the notification opens article 5.
        phone.back();
        phone.push("5", "Shops news", null);
        assertEquals(1, phone.notifications().getActiveNotifications().length);
        phone.tap("Shops news");
        assertTrue(phone.screen(), phone.screen().contains("[icon_back]\n[icon_about]\n(picture 320x180)\nSHOPS WITHOUT CHECKOUTS"));
    }

    @Test
    public void serviceDropsEmptyMessagesAndNotifiesErrorsAndIgnoresABadId() {
        phone.launchApp();
        phone.back();
        // An empty message posts no notification, while send_error and deleted_messages each post
        // one with a prefix in the text; printedNotification reads the first active one.
        phone.push("5", "", null);
        assertEquals(0, phone.notifications().getActiveNotifications().length);
        phone.push("5", "boom", "send_error");
        assertTrue(phone.screen(), printedNotification().equals("Send error: boom"));
        phone.push("5", "gone", "deleted_messages");
        assertTrue(printedNotification().equals("Deleted messages on server: gone"));

        phone.launchApp();
        // An id that is not a number still brings the dialog, but OK stays on the main list
        // instead of opening an article.
        phone.push("x", "No article", null);
        phone.tap("OK");
        assertTrue(phone.screen(), phone.screen().startsWith("== MainActivity ==\n[icon_menu]"));
    }

    /**
     * Text of the first active notification, as EXTRA_TEXT holds it.
     */
    private String printedNotification() {
        return String.valueOf(phone.notifications().getActiveNotifications()[0].getNotification().extras
                .getCharSequence(android.app.Notification.EXTRA_TEXT));
    }
}
