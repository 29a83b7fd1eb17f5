package ot.themworld_smartphone.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start: runs the stand-in servers and the app in the Robolectric host, reading commands from
 * standard input. Arguments: [data file of the web service stand-in].
 */
public class Start {

    public static void main(String[] args) throws Exception {
        run(Host.class, args.length > 0 ? args[0] : "stubs/server/data.json");
    }

    /** Runs a session class on the Robolectric host beside the stand-in servers, then exits. */
    static void run(Class<?> session, String dataFile) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        String tmp = System.getProperty("java.io.tmpdir");
        StandIns standIns = StandIns.start(dataFile, tmp + "/themworld-tokens.json", tmp + "/themworld-links.txt");
        Result result = JUnitCore.runClasses(session);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        standIns.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
