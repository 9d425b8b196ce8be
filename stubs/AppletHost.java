// Stands in for the web browser that loads the applet: it reads the page's <applet> tag, holds the
// applet in a window as a browser page does, prints what the applet asks of the browser (status
// text, documents to show) and passes page-script calls read from standard input to the applet.
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppletHost implements AppletStub, AppletContext {
    static final Pattern APPLET = Pattern.compile("<applet\\b([^>]*)>(.*?)</applet>",
        Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    static final Pattern PARAM = Pattern.compile("<param\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
    static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

    URL documentBase, codeBase;
    Hashtable attributes, params = new Hashtable();
    Applet applet;
    Frame frame;

    AppletHost(URL page) throws Exception {
        documentBase = page;
        String html;
        try (InputStream in = page.openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
        Matcher tag = APPLET.matcher(html);
        if (!tag.find())
            throw new IllegalArgumentException("no <applet> tag in " + page);
        attributes = attributes(tag.group(1));
        for (Matcher param = PARAM.matcher(tag.group(2)); param.find();) {
            Hashtable p = attributes(param.group(1));
            if (p.get("name") != null)
                params.put(((String) p.get("name")).toLowerCase(), p.getOrDefault("value", ""));
        }
        String base = (String) attributes.get("codebase");
        codeBase = new URL(page, base == null ? "." : base.endsWith("/") ? base : base + "/");
    }

    static Hashtable attributes(String text) {
        Hashtable result = new Hashtable();
        for (Matcher m = ATTRIBUTE.matcher(text); m.find();) {
            String value = m.group(3) != null ? m.group(3) : m.group(4) != null ? m.group(4) : m.group(5);
            result.put(m.group(1).toLowerCase(), value);
        }
        return result;
    }

    /** Creates the applet, sets its stub and size, calls init() and start() and shows the window. */
    Applet open() throws Exception {
        String code = ((String) attributes.get("code")).replaceAll("\\.class$", "");
        applet = (Applet) Class.forName(code).getDeclaredConstructor().newInstance();
        applet.setStub(this);
        Dimension size = new Dimension(Integer.parseInt((String) attributes.get("width")),
            Integer.parseInt((String) attributes.get("height")));
        applet.setSize(size);
        applet.setPreferredSize(size);
        frame = new Frame(documentBase.toString());
        frame.add(applet, BorderLayout.CENTER);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // Closing the window calls stop() and then exits without destroy(), whereas a
                // browser calls destroy() after stop() when it unloads the applet.
                applet.stop();
                System.exit(0);
            }
        });
        applet.init();
        applet.start();
        frame.pack();
        frame.setVisible(true);
        return applet;
    }

    /** Calls the public method that a page-script line "METHOD ARG..." names, as a page script does. */
    static Object call(Object target, String line) throws Exception {
        String[] words = line.trim().split("\\s+");
        Object[] args = new Object[words.length - 1];
        for (int i = 1; i < words.length; i++) {
            try {
                args[i - 1] = Integer.valueOf(words[i]);
            } catch (NumberFormatException e) {
                args[i - 1] = words[i];
            }
        }
        for (Method m : target.getClass().getMethods())
            if (m.getName().equals(words[0]) && m.getParameterCount() == args.length)
                return m.invoke(target, args);
        throw new NoSuchMethodException(line);
    }

    public static void main(String[] args) throws Exception {
        Applet applet = new AppletHost(new File(args[0]).toURI().toURL()).open();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null;) {
            if (line.trim().isEmpty())
                continue;
            try {
                Object result = call(applet, line);
                System.out.println(line.trim() + " -> " + result);
            } catch (Exception e) {
                System.out.println(line.trim() + " failed: " + e);
            }
        }
    }

    // AppletStub
    public boolean isActive() { return true; }
    public URL getDocumentBase() { return documentBase; }
    public URL getCodeBase() { return codeBase; }
    public String getParameter(String name) { return (String) params.get(name.toLowerCase()); }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int width, int height) { applet.setSize(width, height); }

    // AppletContext
    public AudioClip getAudioClip(URL url) { return null; }
    public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
    /**
     * This always returns null, even for the hosted applet's own name attribute, whereas a browser
     * returns the applet on the page with that name.
     */
    public Applet getApplet(String name) { return null; }
    public Enumeration<Applet> getApplets() {
        Vector<Applet> applets = new Vector<>();
        applets.add(applet);
        return applets.elements();
    }
    public void showDocument(URL url) { showDocument(url, "_self"); }
    public void showDocument(URL url, String target) { System.out.println("showDocument " + url + " " + target); }
    public void showStatus(String status) { System.out.println("status: " + status); }
    /**
     * The stream is dropped here, so getStream gives null for every key, whereas a browser keeps
     * the stream under its key for later getStream calls.
     */
    public void setStream(String key, InputStream stream) {}
    public InputStream getStream(String key) { return null; }
    /**
     * This returns null rather than an Iterator over the stored stream keys, which a browser
     * returns even when it holds no streams.
     */
    public Iterator<String> getStreamKeys() { return null; }
}
