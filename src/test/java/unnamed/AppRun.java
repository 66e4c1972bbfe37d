package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.concurrent.Callable;

import stubs.StubServer;

/**
 * Runs the app as a user does: the stub server on a free port, MicroEmulator's device (headless)
 * and the MIDlet started through it with the descriptor pointing at that server. Keys go to the
 * screen on the display.
 */
final class AppRun {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static StubServer server;
    static File log;
    static File sms;

    /**
     * Starts the server (unless withServer is false) and the app, and waits for the first page.
     * Config lines ("key=value") given replace those of the server's config.
     */
    static void start(boolean withServer, String... config) throws Exception {
        log = File.createTempFile("stub-server", ".log");
        sms = File.createTempFile("sms-out", ".txt");
        System.setProperty("stub.sms.out", sms.getPath());
        String base = "http://localhost:1/";
        if (withServer) {
            server = StubServer.start(0, data(config), log.getPath());
            base = server.getBaseUrl();
        }
        File jad = File.createTempFile("app", ".jad");
        String descriptor = new String(Files.readAllBytes(new File("src/main/jad/app.jad").toPath()), StandardCharsets.UTF_8);
        try (FileWriter w = new FileWriter(jad)) {
            w.write(descriptor.replaceAll("Server-Url: .*", "Server-Url: " + base));
        }
        org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--propertiesjad", jad.getPath(),
                "--appclassloader", "system", "unnamed.AppMidlet"});
        if (withServer && config.length == 0) {
            waitFor("the home page", () -> screen() instanceof ThumbnailScreen);
            waitFor("the thumbnails", () -> serverLog().contains("GET /api/file/clip7/55x40.jpg -> 200"));
        }
    }

    /** Files (path in stubs/data, then text) that the next start's copy of the data holds. */
    static final Map<String, String> files = new HashMap<>();

    /** stubs/data, or a copy of it whose config ends with the given lines and that holds files. */
    private static String data(String... config) throws Exception {
        if (config.length == 0 && files.isEmpty()) {
            return "stubs/data";
        }
        final Path from = Paths.get("stubs/data");
        final Path to = Files.createTempDirectory("stub-data");
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                if (Files.isRegularFile(f)) {
                    Files.createDirectories(to.resolve(from.relativize(f)).getParent());
                    Files.copy(f, to.resolve(from.relativize(f)));
                }
            }
        }
        Files.write(to.resolve("config.properties"), Arrays.asList(config), StandardOpenOption.APPEND);
        for (Map.Entry<String, String> f : files.entrySet()) {
            Files.write(to.resolve(f.getKey()), f.getValue().getBytes(StandardCharsets.UTF_8));
        }
        return to.toString();
    }

    static BaseScreen screen() {
        return UiManager.getCurrentScreen();
    }

    /** The screen on the display, as the item list it is. */
    static ItemListScreen list() {
        return (ItemListScreen) screen();
    }

    /** Presses keys on the screen that is on the display, one after the other. */
    static void keys(int... codes) throws Exception {
        for (int code : codes) {
            BaseScreen s = screen();
            s.keyPressed(code);
            Thread.sleep(150);
        }
    }

    /** Opens the information screen of the home page's entry at index. */
    static void openHomeEntry(int index) throws Exception {
        home();
        list().selectItem(index);
        keys(FIRE);
        waitFor("the information screen", () -> screen() instanceof VideoInfoScreen);
    }

    /** Plays Sports' "Broken Clip", which the server can't serve, up to the playback error dialog. */
    static void playTheBrokenClip() throws Exception {
        home();
        keys(DOWN, FIRE);
        StartTest.waitForList("Sports");
        keys(DOWN, FIRE);
        waitFor("the information screen", () -> screen() instanceof VideoInfoScreen);
        keys(FIRE);
        waitFor("the error dialog", () -> screen() instanceof Alert && "Error!".equals(screen().getTitle()));
    }

    static String serverLog() throws Exception {
        return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
    }

    static List<String> smsSent() throws Exception {
        return Files.readAllLines(sms.toPath(), StandardCharsets.UTF_8);
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!Boolean.TRUE.equals(condition.call())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; screen: " + screen() + " "
                        + (screen() == null ? "" : screen().getTitle()));
            }
            Thread.sleep(100);
        }
    }

    /** Back to the home page with its first entry selected. */
    static void home() throws Exception {
        AppContext.getInstance().showHome();
        waitFor("the home page", () -> screen() instanceof ThumbnailScreen);
        list().selectItem(0);
    }
}
