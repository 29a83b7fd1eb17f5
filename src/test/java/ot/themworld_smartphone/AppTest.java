/*
 * Base of the host tests. Before each test it copies the data file to target/test-data.json,
 * starts the servers once per JVM on that path, and builds a fresh Phone with Play Services on
 * that prints into printed. Tests read and rewrite the copy through data(), write() and article().
 */
package ot.themworld_smartphone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import ot.themworld_smartphone.host.Phone;
import ot.themworld_smartphone.host.StandIns;

/**
 * Runs the app on the host's Phone against the stand-in servers, which read a copy of the data
 * file that each test starts from and may change.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public abstract class AppTest {

    protected static final Path DATA = Paths.get("target/test-data.json");

    protected Phone phone;
    protected final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @Before
    public void startPhone() throws Exception {
        // The copy is made before every test so that changes written by one test do not carry into
        // the next; REPLACE_EXISTING overwrites the previous copy.
        Files.copy(Paths.get("stubs/server/data.json"), DATA, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // The system property records that the servers run, so they start once for the whole JVM
        // even though each test builds a new instance; StandIns registers their shutdown.
        if (System.getProperty("test.standins") == null) {
            System.setProperty("test.standins", "started");
            StandIns.start(DATA.toString(), "target/test-tokens.json", "target/test-links.txt");
        }
        phone = new Phone(new PrintStream(printed, true, "UTF-8"));
        phone.setPlayServices(true);
    }

    protected static JSONObject data() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(DATA), "UTF-8"));
    }

    protected static void write(JSONObject data) throws Exception {
        Files.write(DATA, data.toString().getBytes("UTF-8"));
    }

    /** The article of the data file with this id. */
    protected static JSONObject article(JSONObject data, int id) throws Exception {
        JSONArray articles = data.getJSONArray("articles");
        for (int i = 0; i < articles.length(); i++) {
            if (articles.getJSONObject(i).getInt("id") == id) {
                return articles.getJSONObject(i);
            }
        }
        // An unknown id throws rather than returning null, so a wrong id fails the test at the
        // lookup.
        throw new IllegalArgumentException("no article " + id);
    }
}
