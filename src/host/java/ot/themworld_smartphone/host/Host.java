/*
 * Reads commands from standard input one line at a time and turns each into a call on a single
 * Phone, printing the screen text after every command that does something. Before the first
 * command, the phone gets Play services and the share targets, then launches the app and prints
 * its first screen. Reading stops at the end of input or at quit.
 */
package ot.themworld_smartphone.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The interactive session: the app runs on the Phone, and each command read from standard input
 * acts on it, after which the screen is printed. Run through Start, not as a test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Host {

    private static final String HELP = "commands: show | tap TEXT | back | swipe left|right | pull"
            + " | network on|off | play-services on|off | push IDACTU MESSAGE | lang fr|en | rotate | restart | wait | help | quit";

    @Test
    public void run() throws Exception {
        Phone phone = new Phone(System.out);
        // These run before launchApp, so the app's first start already finds the packages
        // installed.
        phone.setPlayServices(true);
        phone.installShareTargets();
        System.out.println(HELP);
        phone.launchApp();
        phone.print();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null) {
            // The limit of 2 keeps the rest of the line whole: "tap Read more" gives the command
            // "tap" and the argument "Read more". A blank line gives a single empty word, which
            // the "" case handles.
            String[] words = line.trim().split("\\s+", 2);
            String arg = words.length > 1 ? words[1] : "";
            System.out.println("> " + line.trim());
            // Cases that break reach the phone.print below; the empty line and unknown words
            // continue, so no screen is printed for them.
            switch (words[0]) {
                case "quit":
                    return;
                case "show":
                    phone.settle();
                    System.out.println("(picture of the screen: " + phone.saveScreen("target/screen.png") + ")");
                    break;
                case "tap":
                    if (!phone.tap(arg)) {
                        System.out.println("nothing shows \"" + arg + "\"");
                    }
                    break;
                case "back":
                    phone.back();
                    break;
                case "swipe":
                    if (arg.equals("left")) {
                        phone.drag(0.9f, 0.5f, 0.1f, 0.5f);
                    } else {
                        // Any argument other than left, including none, drags rightward from the
                        // very left edge.
                        phone.drag(0.01f, 0.5f, 0.9f, 0.5f);
                    }
                    break;
                case "pull":
                    phone.drag(0.5f, 0.3f, 0.5f, 0.95f);
                    break;
                case "network":
                    phone.setNetwork(arg.equals("on"));
                    break;
                case "push":
                    // "push 12 Big news" gives id 12 and the message "Big news"; a missing message
                    // becomes empty, and no message type is sent.
                    String[] push = arg.split("\\s+", 2);
                    phone.push(push[0], push.length > 1 ? push[1] : "", null);
                    break;
                case "play-services":
                    phone.setPlayServices(arg.equals("on"));
                    break;
                case "lang":
                    phone.setLanguage(arg);
                    break;
                case "rotate":
                    phone.rotate();
                    break;
                case "restart":
                    phone.restart();
                    break;
                case "wait":
                    phone.settle();
                    break;
                case "":
                    continue;
                default:
                    System.out.println(HELP);
                    continue;
            }
            phone.print();
        }
    }
}
