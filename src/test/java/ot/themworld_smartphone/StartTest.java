package ot.themworld_smartphone;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;

import java.nio.file.Files;

import ot.themworld_smartphone.activities.MainActivity;

import static org.junit.Assert.*;

public class StartTest extends AppTest {

    private long storedTimestamp() {
        return phone.app.getSharedPreferences("fr.themworld", Context.MODE_PRIVATE).getLong("the_m_world_timestamp", 0);
    }

    @Test
    public void onlineStartDownloadsAllThenOnlyChanges() throws Exception {
        phone.launchApp();
        String list = phone.screen();
        assertTrue(list, list.startsWith("== MainActivity =="));
        assertTrue(list, list.contains("Paying for parking by app"));
        assertTrue(storedTimestamp() > 0);

        JSONObject data = data();
        data.getJSONArray("articles").remove(7);
        article(data, 1).put("changed", 2000000000).getJSONObject("en").put("title", "Rings, revised");
        write(data);
        phone.restart();
        list = phone.screen();
        assertTrue(list, list.contains("Rings, revised"));
        // Only the changes were asked for, so the article gone from the full list stays cached.
        assertTrue(list, list.contains("Paying for parking by app"));
        // The action bar's view is 9% of the 800 px screen high.
        assertEquals(72, ((MainActivity) phone.top()).mActionBarFragment.getView().getLayoutParams().height);
    }

    @Test
    public void splashDownloadsAgainAfterFailuresUntilAllArrive() throws Exception {
        byte[] good = Files.readAllBytes(DATA);
        Files.write(DATA, "{".getBytes("UTF-8"));
        phone.launch(phone.app.getPackageManager().getLaunchIntentForPackage(phone.app.getPackageName()));
        for (int i = 0; i < 20; i++) {
            phone.step();
            Thread.sleep(50);
        }
        assertEquals("== SplashScreen ==\n", phone.screen());
        Files.write(DATA, good);
        phone.settle();
        assertTrue(phone.screen(), phone.screen().contains("Paying for parking by app"));
    }

    @Test
    public void offlineStartShowsTheCachedArticlesAfterTheSplash() {
        phone.launchApp();
        phone.setNetwork(false);
        phone.restart();
        String list = phone.screen();
        assertTrue(list, list.startsWith("== MainActivity =="));
        assertTrue(list, list.contains("(solitude) | Banks roll out payment rings | BANKING · 09:30 AM"));
        assertTrue(list, list.contains("Paying for parking by app"));
        phone.tap("icon_menu");
        assertTrue(phone.screen(), phone.screen().contains("  - SECTIONS\n  - BANKING"));
    }

    @Test
    public void frenchDeviceAsksInFrenchAndDropsTheEnglishCache() {
        phone.launchApp();
        phone.setLanguage("fr");
        phone.restart();
        String list = phone.screen();
        assertTrue(list, list.contains("Les banques lancent les bagues de paiement"));
        assertFalse(list, list.contains("Banks roll out payment rings"));
        phone.tap("icon_menu");
        assertTrue(phone.screen().contains("BESOINS"));
        phone.setLanguage("en");
    }
}
