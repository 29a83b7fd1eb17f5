package ot.themworld_smartphone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

import ot.themworld_smartphone.utils.DataManager;

import static org.junit.Assert.*;

public class ReadingTest extends AppTest {

    @Test
    public void listShowsMobilePostsNewestFirstWithSectionTimeNeedsAndPicture() {
        phone.launchApp();
        String list = phone.screen();
        assertTrue(list, list.contains("  - (picture 320x180) | Banks roll out payment rings | BANKING · 09:30 AM | (icon_pay) | (icon_identity)"));
        assertTrue(list, list.contains("  - (solitude) | Paying for parking by app | TRANSPORT · "));
        assertTrue(list.indexOf("Banks roll out") < list.indexOf("5G in numbers"));
        assertTrue(list.indexOf("Shops without checkouts") < list.indexOf("Blog: eSIM"));
        assertFalse(list, list.contains("Biometric cards"));
    }

    @Test
    public void articlesWithAnUnreadableTimeOrNeedIdsAsTextStillShow() throws Exception {
        JSONObject data = data();
        article(data, 8).put("heure", "9h30");
        article(data, 5).put("idNeed", new JSONArray("[\"30\"]"));
        write(data);
        phone.launchApp();
        String list = phone.screen();
        assertTrue(list, list.matches("(?s).*Shops without checkouts \\| RETAIL · [\\d.]+ \\| \\(icon_pay\\)\n.*"));
        // Counted as the oldest.
        assertTrue(list, list.endsWith("Paying for parking by app | TRANSPORT · " + new SimpleDateFormat("yyyy.MM.dd").format(new Date(0)) + " | (icon_pay)\n"));
    }

    @Test
    public void drawerFiltersBySectionByNeedAndShowsAllItems() {
        phone.launchApp();
        phone.tap("icon_menu");
        String drawer = phone.screen();
        assertTrue(drawer, drawer.indexOf("SECTIONS") < drawer.indexOf("TELECOM"));
        assertTrue(drawer, drawer.indexOf("TELECOM") < drawer.indexOf("NEEDS"));
        assertTrue(drawer, drawer.indexOf("NEEDS") < drawer.indexOf("PAY"));

        phone.tap("Telecom");
        String list = phone.screen();
        assertTrue(list, list.contains("5G in numbers") && list.contains("Blog: eSIM for everyone"));
        assertFalse(list, list.contains("Banks roll out") || list.contains("NEEDS"));

        phone.tap("icon_menu");
        phone.tap("Pay");
        list = phone.screen();
        assertTrue(list, list.contains("Banks roll out") && list.contains("Paying for parking"));
        assertFalse(list, list.contains("5G in numbers"));

        phone.tap("icon_menu");
        phone.tap("All items");
        list = phone.screen();
        assertTrue(list, list.contains("5G in numbers") && list.contains("Banks roll out"));
    }

    @Test
    public void tappedArticleOpensInThePagerAndBackReturnsThenLeaves() {
        phone.launchApp();
        phone.tap("Tap-to-ride spreads to city buses");
        String page = phone.screen();
        assertTrue(page, page.contains("TAP-TO-RIDE SPREADS TO CITY BUSES\nTRANSPORT · 07:00 AM\n(icon_connected_2)\n(icon_pay_2)\nPay your fare"));
        assertTrue(page, page.contains("[icon_back]"));

        phone.drag(0.9f, 0.5f, 0.1f, 0.5f);
        assertTrue(phone.screen(), phone.screen().contains("DIGITAL ID CARDS FOR ALL CITIZENS"));

        phone.back();
        assertTrue(phone.screen(), phone.screen().contains("[icon_menu]\nThe M World"));
        phone.tap("Tap-to-ride spreads to city buses");
        // Turning the phone makes the screen anew, with the list.
        phone.rotate();
        assertTrue(phone.screen(), phone.screen().startsWith("== MainActivity ==\n[icon_menu]\nThe M World"));
        phone.rotate();
        phone.back();
        assertEquals("home screen", phone.received.get(phone.received.size() - 1));
        assertNull(phone.top());
    }

    @Test
    public void linkInAnArticleAsksBeforeOpeningOutside() {
        phone.launchApp();
        phone.tap("Tap-to-ride spreads to city buses");
        phone.tap("report");
        assertTrue(phone.screen(), phone.screen().contains("-- dialog --\nThis link opens outside the app."));
        phone.tap("Cancel");
        assertFalse(phone.screen().contains("-- dialog --"));
        assertTrue(phone.received.isEmpty());

        phone.tap("report");
        phone.tap("OK");
        assertEquals("intent to (no app): action=android.intent.action.VIEW data=https://www.example.org/report",
                phone.received.get(0));
    }

    @Test
    public void pullToRefreshMergesChangesAndRefreshesTheDrawer() throws Exception {
        phone.launchApp();
        JSONObject data = data();
        JSONObject added = new JSONObject(article(data, 2).toString());
        added.put("id", 9).put("changed", 2000000000).getJSONObject("en").put("title", "Fresh telecom news");
        data.getJSONArray("articles").put(added);
        article(data, 7).put("changed", 2000000000).getJSONObject("en").put("title", "eSIM, updated");
        article(data, 2).put("changed", 2000000000).put("deleted", true);
        // Not a mobile post, so not cached: its delete marker is ignored.
        article(data, 6).put("changed", 2000000000).put("deleted", true);
        data.getJSONArray("sections").getJSONObject(1).put("en", "Telecoms");
        write(data);

        phone.drag(0.5f, 0.3f, 0.5f, 0.95f);

        String list = phone.screen();
        assertTrue(list, list.contains("Fresh telecom news") && list.contains("eSIM, updated"));
        assertTrue(list, list.contains("Paying for parking by app"));
        assertFalse(list, list.contains("5G in numbers") || list.contains("Blog: eSIM for everyone"));
        assertEquals("Telecoms", DataManager.getInstance().getSectionNameWithId(11));
        // The sections may come after the articles; the drawer shows them from the next refresh.
        phone.drag(0.5f, 0.3f, 0.5f, 0.95f);
        phone.tap("icon_menu");
        assertTrue(phone.screen().contains("TELECOMS"));
    }

    @Test
    public void pullWithoutNetworkOnlyClosesTheSpinner() {
        phone.launchApp();
        String before = phone.screen();
        phone.setNetwork(false);
        phone.drag(0.5f, 0.3f, 0.5f, 0.95f);
        assertEquals(before, phone.screen());
    }
}
