package ot.themworld_smartphone;

import org.junit.Test;

import static org.junit.Assert.*;

public class ShareTest extends AppTest {

    private String shareTo(String article, String app) {
        phone.installShareTargets();
        phone.launchApp();
        phone.tap(article);
        phone.tap("icon_share");
        String sheet = phone.screen();
        assertTrue(sheet, sheet.matches("(?s).*-- dialog --\n.*Email\n.*Facebook\n.*Gmail\n.*LinkedIn\n.*Twitter\n"));
        phone.tap(app);
        assertFalse(phone.screen().contains("-- dialog --"));
        return phone.received.get(phone.received.size() - 1);
    }

    @Test
    public void twitterGetsTitleHashtagSignatureAndShortUrl() {
        assertEquals("intent to com.twitter.android/com.twitter.composer.ComposerActivity: action=android.intent.action.SEND"
                + " type=text/plain subject=null text=Banks roll out payment rings\n#TheMWorld\nvia @TheMWorld\nhttp://localhost:8481/s/",
                shareTo("Banks roll out payment rings", "Twitter").replaceAll("/s/\\w+$", "/s/"));
    }

    @Test
    public void emailGetsMailTitleAndBody() {
        String sent = shareTo("Shops without checkouts", "Email");
        assertTrue(sent, sent.startsWith("intent to com.android.email/.activity.ComposeActivityEmail: action=android.intent.action.SEND"
                + " type=text/* subject=The M World: Shops without checkouts text=Hello,"));
        assertTrue(sent, sent.contains("Shops without checkouts\nhttp://localhost:8481/s/"));
    }

    @Test
    public void facebookGetsTheUrl() {
        assertEquals("intent to com.facebook.katana/com.facebook.composer.shareintent.ImplicitShareIntentHandler:"
                + " action=android.intent.action.SEND type=text/plain subject=null text=https://news.example/articles/5",
                shareTo("Shops without checkouts", "Facebook"));
    }

    @Test
    public void articleWithoutShareUrlHasNoShareButton() {
        phone.launchApp();
        phone.tap("Digital ID cards for all citizens");
        assertFalse(phone.screen().contains("[icon_share]"));
        phone.back();
        phone.tap("Shops without checkouts");
        assertTrue(phone.screen().contains("[icon_share]"));
    }

    @Test
    public void aboutOpensFromTheRightButtonAndBackReturns() {
        phone.launchApp();
        phone.tap("icon_about");
        assertTrue(phone.screen(), phone.screen().startsWith("== AboutActivity ==\nThe M World is a news app"));
        assertTrue(phone.screen().contains("Version 1.0"));
        phone.back();
        assertTrue(phone.screen().startsWith("== MainActivity =="));
    }
}
