import java.awt.Event;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

/** Opens a page in the browser stand-in for a test and reads what the browser was told. */
class Browser {
    static final ByteArrayOutputStream out = new ByteArrayOutputStream();
    static {
        System.setOut(new PrintStream(out, true));
    }

    final AppletHost host;
    final int start = out.size();
    jDoc doc;

    /** The page is a file under src/test/resources or example/; params override the page's. */
    Browser(String page, String... params) throws Exception {
        File file = new File("src/test/resources", page);
        host = new AppletHost((file.exists() ? file : new File("example", page)).toURI().toURL());
        for (int i = 0; i < params.length; i += 2)
            host.params.put(params[i].toLowerCase(), params[i + 1]);
    }

    Browser open() throws Exception {
        doc = (jDoc) host.open();
        waitFor(() -> doc.ready && doc.root.finished);
        return this;
    }

    /** An applet on the page, initialised but not shown, for tests of single rules. */
    static jDoc applet() throws Exception {
        jDoc doc = new jDoc();
        doc.setStub(new Browser("t.html").host);
        doc.init();
        return doc;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(10))
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
    }

    String said() {
        return out.toString().substring(start);
    }

    void waitSaid(String text) throws InterruptedException {
        waitFor(() -> said().contains(text));
    }

    /** A mouse event as AWT hands it to the applet. */
    void mouse(int id, int x, int y) {
        doc.handleEvent(new Event(doc, 0, id, x, y, 0, 0));
    }

    void click(int x, int y) {
        mouse(Event.MOUSE_MOVE, x, y);
        mouse(Event.MOUSE_DOWN, x, y);
        mouse(Event.MOUSE_UP, x, y);
    }

    Group item(String name) {
        return doc.root.findItem(name);
    }

    void close() {
        doc.stop();
        host.frame.dispose();
    }
}
