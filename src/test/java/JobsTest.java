/*
 * End-to-end tests that open pages through Browser and drive the applet with mouse events,
 * scrollbar events, actions and script calls. Results are read in three ways: status and
 * showDocument lines from the captured output, fields of the applet and its item tree, and pixels
 * of the offscreen buffer once waitPainted sees painting settle. The AfterEach closes whatever
 * applet a test opened, so a failed assertion does not leave a window or worker running.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** One test for each thing the applet does for its page, through the applet as the browser stand-in runs it. */
class JobsTest {
    Browser b;

    @AfterEach
    void close() {
        // A test can fail before b or its applet exists, so both are checked before closing.
        if (b != null && b.doc != null)
            b.close();
    }

    static int rgb(java.awt.Image image, int x, int y) {
        // The alpha byte is masked off, so expectations are plain 0xRRGGBB values.
        return ((BufferedImage) image).getRGB(x, y) & 0xffffff;
    }

    void waitPainted() throws Exception {
        // Painting counts as settled when a buffer exists and no dirty area is queued. The sleep
        // adds a fixed margin after that point.
        Browser.waitFor(() -> b.doc.offscreen != null && b.doc.dirtyRect == null);
        Thread.sleep(100);
    }

    @Test
    void openDocument() throws Exception {
        b = new Browser("t.html", "BGCOLOR", "#123456");
        // A second 200 by 150 applet shares the page's host. Painted before it loads, it draws the
        // gray asserted at 2,5.
        jDoc logo = new jDoc();
        logo.setSize(200, 150);
        logo.setStub(b.host);
        logo.init();
        logo.loadStarted = true;
        BufferedImage image = new BufferedImage(110, 20, BufferedImage.TYPE_INT_RGB);
        logo.paint(image.getGraphics());
        assertEquals(0x666666, rgb(image, 2, 5));
        // docFor gives the loader for views.imf, resolved against the applet's document base.
        PageLoader main = logo.docFor(new java.net.URL(logo.documentBase, "views.imf"));
        main.startLoad(56, main.pageUrl);
        // Started at once, so a load() before the loader thread runs does not read it twice.
        assertTrue(main.started);
        b.open();
        // The BGCOLOR parameter passed to Browser sets the applet background.
        assertEquals(0x123456, b.doc.getBackground().getRGB() & 0xffffff);
        waitPainted();
        // The red at 30,20 and the background at 150,140 match the rectangle and background colors
        // PageLoaderTest reads from this page.
        assertEquals(0xff0000, rgb(b.doc.offscreen, 30, 20));
        assertEquals(0x102030, rgb(b.doc.offscreen, 150, 140));
    }

    @Test
    void mainDocumentNamedByJdocmainFile() throws Exception {
        b = new Browser("plain.html").open();
        // The main document resolves to main.imf under example, and that document has three pages.
        assertTrue(b.doc.root.pageUrl.toString().endsWith("example/main.imf"));
        assertEquals(3, b.doc.getPageCount());
    }

    @Test
    void scroll() throws Exception {
        b = new Browser("index.html").open();
        Scroller pane = (Scroller) b.doc.topItem;
        // SCROLL_ABSOLUTE on the horizontal bar sets scrollX to the event's value.
        b.doc.handleEvent(new Event(pane.hScrollbar, Event.SCROLL_ABSOLUTE, 200));
        assertEquals(200, pane.scrollX);
        b.mouse(Event.MOUSE_MOVE, 250, 150);
        assertTrue(b.item("tip").visible);
        b.doc.handleEvent(new Event(pane.vScrollbar, Event.SCROLL_LINE_DOWN, 0));
        // One line down moves the view 28 pixels here.
        assertEquals(28, pane.scrollY);
        b.doc.handleEvent(new Event(pane.vScrollbar, Event.SCROLL_ABSOLUTE, 10000));
        // A jump past the end is clamped to content height minus view height, 760 - 284. The
        // scrollbar value is set to match.
        assertEquals(760 - 284, pane.scrollY);
        assertEquals(760 - 284, pane.vScrollbar.getValue());
        Frame frame = b.host.frame;
        // The resize runs on the AWT event thread. Widening the frame by 100 widens viewWidth by
        // the same 100 once layout has run.
        java.awt.EventQueue.invokeAndWait(() -> frame.setSize(frame.getWidth() + 100, frame.getHeight()));
        Browser.waitFor(() -> pane.viewWidth == 384 + 100);
    }

    @Test
    void hover() throws Exception {
        b = new Browser("index.html").open();
        b.mouse(Event.MOUSE_MOVE, 250, 170);
        // Hovering over the box prints its status text. Moving over the link at 50,260 prints an
        // empty status and sets the hand cursor, which goes back to the default away from it.
        assertTrue(b.said().endsWith("status: Hovering over the status box\n"));
        b.mouse(Event.MOUSE_MOVE, 50, 260);
        assertTrue(b.said().endsWith("status: \n"));
        assertEquals(Frame.HAND_CURSOR, b.host.frame.getCursorType());
        b.mouse(Event.MOUSE_MOVE, 250, 230);
        assertEquals(Frame.DEFAULT_CURSOR, b.host.frame.getCursorType());
    }

    @Test
    void click() throws Exception {
        b = new Browser("index.html").open();
        b.click(140, 260);
        // Clicks at different x positions along y 260 hit links with different targets and
        // windows.
        assertTrue(b.said().contains("showDocument http://example.com/ _blank\n"));
        b.click(230, 260);
        assertTrue(b.said().contains("showDocument http://example.com/shop.html _blank\n"));
        b.click(320, 260);
        assertTrue(b.said().contains("showDocument http://example.com/register?id=20261217 _top\n"));
        // told marks how much had been printed, so only output after the next click is searched;
        // the click at 380 must produce no showDocument.
        int told = b.said().length();
        b.click(380, 260);
        assertFalse(b.said().substring(told).contains("showDocument"));
        b.click(50, 260);
        // The click at 50,260 loads second.imf into the applet itself, shows the item named by the
        // anchor, and reports loading and then Done.
        assertTrue(b.doc.root.pageUrl.getPath().endsWith("example/second.imf"));
        assertTrue(b.item("hello").visible);
        assertTrue(b.said().contains("status: Loading second.imf#hello\n"));
        b.waitSaid("status: Done\n");
    }

    @Test
    void showHideToggleActivate() throws Exception {
        b = new Browser("index.html").open();
        Group box = b.item("box");
        // Holding the applet's lock keeps the hide and the pendingPaint check together, with no
        // other code synchronized on the applet running between them.
        synchronized (b.doc) {
            b.doc.root.handleAction(Group.ACTION_HIDE, "box", null);
            assertFalse(box.visible);
            assertSame(box, b.doc.pendingPaint);
        }
        b.doc.root.handleAction(Group.TOGGLE_VISIBLE, "box", null);
        assertTrue(box.visible);
        b.doc.root.handleAction(Group.ACTION_SHOW, "box", null);
        assertTrue(box.visible);
        b.doc.root.handleAction(Group.ACTION_ACTIVATE, "box", null);
        // The activate and toggle actions on box leave these status texts.
        assertEquals("Box active", b.doc.statusMsg);
        b.doc.root.handleAction(Group.TOGGLE_ACTIVE, "box", null);
        assertEquals("Box inactive", b.doc.statusMsg);
        b.doc.root.handleAction(Group.ACTION_DEACTIVATE, "box", null);
        assertFalse(box.active);
    }

    @Test
    void slideshow() throws Exception {
        b = new Browser("index.html").open();
        Slideshow pages = b.doc.pagesItem();
        PageLoader root = b.doc.root;
        // NEXT_ELEMENT shows the second page, hides the first and reports loading it.
        root.handleAction(Group.NEXT_ELEMENT, "pages", null);
        assertEquals(1, pages.current);
        assertTrue(((Group) pages.children.elementAt(1)).visible);
        assertFalse(((Group) pages.children.elementAt(0)).visible);
        assertTrue(b.said().contains("status: Loading Page 2"));
        root.handleAction(Group.LAST_ELEMENT, "pages", null);
        assertEquals(2, pages.current);
        assertEquals("Last page", b.doc.statusMsg);
        root.handleAction(Group.PREV_ELEMENT, "pages", null);
        root.handleAction(Group.FIRST_ELEMENT, "pages", null);
        assertEquals(0, pages.current);
        root.handleAction(Group.ACTION_GOTO_INDEX, "pages", 2);
        assertEquals(2, pages.current);
        root.handleAction(Group.ACTION_START_AUTOREPEAT, "pages", null);
        root.handleAction(Group.ACTION_STOP_AUTOREPEAT, "pages", null);
        assertFalse(pages.isRunning());
        root.handleAction(Group.FIRST_ELEMENT, "pages", null);
        // TOGGLE_RUNNING starts the timer from the first page, and waitFor then sees it reach
        // index 1 on its own.
        root.handleAction(Group.TOGGLE_RUNNING, "pages", null);
        Browser.waitFor(() -> pages.current == 1);
        root.handleAction(Group.TOGGLE_RUNNING, "pages", null);
        assertFalse(pages.isRunning());
    }

    @Test
    void pageScripts() throws Exception {
        b = new Browser("index.html").open();
        // Script calls name a method followed by space-separated arguments. The test waits for
        // their effects instead of asserting at once.
        assertEquals(3, AppletHost.call(b.doc, "getPageCount"));
        AppletHost.call(b.doc, "setCurrentPage 3");
        Browser.waitFor(() -> b.doc.getCurrentPage() == 3);
        AppletHost.call(b.doc, "applyWithArg 42 box 0");
        Browser.waitFor(() -> !b.item("box").visible);
    }

    File[] print(String to) throws Exception {
        File dir = Files.createTempDirectory("print").toFile();
        // Output directory and page choice come from these system properties. The wait ends once a
        // file exists and the printing flag is cleared.
        System.setProperty("jDocPrt.dir", dir.getPath());
        System.setProperty("jDocPrt.to", to);
        b.doc.printPages();
        Browser.waitFor(() -> dir.list().length > 0 && !Printer.mjDocPrinting);
        System.clearProperty("jDocPrt.to");
        return dir.listFiles();
    }

    @Test
    void print() throws Exception {
        b = new Browser("index.html").open();
        b.doc.pagesItem().setCurrent(1);
        // Printing "3" writes three files and leaves the current page at 1. It also starts loading
        // the third page, which had not been shown.
        assertEquals(3, print("3").length);
        assertEquals(1, b.doc.pagesItem().current);
        assertTrue(((PageLoader) b.doc.pagesItem().children.elementAt(2)).started);
        File[] one = print("1");
        assertEquals(1, one.length);
        // Printing "1" writes one image, read back with ImageIO, that has the asserted color at
        // 40,100.
        assertEquals(0xFFCC66, rgb(javax.imageio.ImageIO.read(one[0]), 40, 100));
    }

    @Test
    void printWithOutdatedLibrary() throws Exception {
        b = new Browser("index.html").open();
        // With the lower version, printPages sends the browser to printhelp.htm. The finally
        // restores 1010 so later tests see the usual value.
        jDocPrt.PrintJob.mjPrintVersion = 1000;
        try {
            b.doc.printPages();
            b.waitSaid("example/printhelp.htm _top\n");
        } finally {
            jDocPrt.PrintJob.mjPrintVersion = 1010;
        }
    }

    @Test
    void failedLoad() throws Exception {
        b = new Browser("t.html", "jdocmain", "missing.imf");
        b.doc = (jDoc) b.host.open();
        // A missing main document sends the browser to err.htm in _self. With an err parameter
        // given, it goes to that page instead.
        b.waitSaid("resources/err.htm _self\n");
        b.close();
        b = new Browser("t.html", "jdocmain", "missing.imf", "err", "oops.htm");
        b.doc = (jDoc) b.host.open();
        b.waitSaid("resources/oops.htm _self\n");
    }

    @Test
    void pageViews() throws Exception {
        b = new Browser("t.html", "jdocmain", "views.imf").open();
        waitPainted();
        // Pixels in both halves of the applet, at x 10 to 30 and 110 to 130, show the gray and the
        // colors drawn by the views of views.imf.
        assertEquals(0xff0000, rgb(b.doc.offscreen, 30, 30));
        assertEquals(0x808080, rgb(b.doc.offscreen, 10, 10));
        assertEquals(0xffffff, rgb(b.doc.offscreen, 130, 30));
        assertEquals(0x808080, rgb(b.doc.offscreen, 110, 10));
    }

    @Test
    void leaveAndComeBack() throws Exception {
        b = new Browser("t.html").open();
        waitPainted();
        b.mouse(Event.MOUSE_MOVE, 130, 110);
        b.mouse(Event.MOUSE_DOWN, 130, 110);
        // Moving over the item and pressing it each print a status line.
        assertTrue(b.said().endsWith("status: over\nstatus: pressed\n"));
        synchronized (b.doc) { // the window's next paint would make a new buffer
            // stop reports the pointer leaving and the button released, then drops the offscreen
            // buffer.
            b.doc.stop();
            assertTrue(b.said().endsWith("status: \nstatus: released\n"));
            assertNull(b.doc.offscreen);
        }
        // The old thread must be gone first, so that isAlive after start checks the new thread.
        Browser.waitFor(() -> !b.doc.thread.isAlive());
        b.doc.start();
        assertTrue(b.doc.thread.isAlive());
        b.mouse(Event.MOUSE_MOVE, 130, 110);
        assertTrue(b.said().endsWith("status: over\n"));
    }

    @Test
    void browserPrintsWholeDocument() throws Exception {
        b = new Browser("t.html").open();
        BufferedImage page = new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB);
        Graphics g = page.getGraphics();
        // print draws the whole document into the given Graphics, without using the offscreen
        // buffer.
        b.doc.print(g);
        assertEquals(0xff0000, rgb(page, 30, 20));
        assertEquals(0xffffff, rgb(page, 150, 115));
    }
}
