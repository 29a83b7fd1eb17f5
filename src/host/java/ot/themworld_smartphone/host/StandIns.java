package ot.themworld_smartphone.host;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the stand-in servers of stubs/server on this machine: the web service on the port of the
 * app's base_url, and the YOURLS shortener, which URLShorten is pointed at.
 */
public class StandIns {

    public static final int YOURLS_PORT = Integer.getInteger("yourls.port", 8481);

    private Process webService;
    private Process yourls;

    /** The port of the base_url the build gave the app. */
    public static int webServicePort() throws IOException {
        String values = new String(Files.readAllBytes(Paths.get("target/generated-res/values/base_url.xml")), "UTF-8");
        Matcher port = Pattern.compile("://[^:/]+:(\\d+)").matcher(values);
        return port.find() ? Integer.parseInt(port.group(1)) : 80;
    }

    /** Starts both servers, the web service reading the given data file. */
    public static StandIns start(String dataFile, String tokensFile, String linksFile) throws IOException {
        StandIns standIns = new StandIns();
        standIns.webService = run("stubs/server/WebService.java", String.valueOf(webServicePort()), dataFile, tokensFile);
        standIns.yourls = run("stubs/server/Yourls.java", String.valueOf(YOURLS_PORT), linksFile);
        System.setProperty("urlshorten.base_url", "http://localhost:" + YOURLS_PORT + "/");
        Runtime.getRuntime().addShutdownHook(new Thread(standIns::stop));
        return standIns;
    }

    private static Process run(String program, String... args) throws IOException {
        String[] command = new String[args.length + 2];
        command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        command[1] = program;
        System.arraycopy(args, 0, command, 2, args.length);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
        String line = output.readLine();
        if (line == null || !line.startsWith("listening")) {
            process.destroy();
            throw new IOException(program + " did not start: " + line);
        }
        return process;
    }

    public void stop() {
        webService.destroy();
        yourls.destroy();
    }
}
