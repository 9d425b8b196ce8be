/*
 * Unit checks of single jDoc rules on an applet that Browser.applet initialises but never shows:
 * parameter parsing, how the clips of several paint calls merge into one pending repaint, how the
 * worker's delay follows the running slideshows, how Printer.redirect picks a target from system
 * properties, and how a Transition sizes its tiles and steps. Each test builds its own applet. The
 * captured output stream is shared, so a test first records its size and then reads only what came
 * after it.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import org.junit.jupiter.api.Test;

/** jDoc's params, repaint bookkeeping and timers, the print redirection and the tile transition. */
class AppletRulesTest {
    @Test
    void intParamReadsHex() throws Exception {
        // The asserts show that "#FF8000" and "ff" both parse as hex, with or without the '#'.
        // Non-hex, empty and absent parameters all give -1.
        jDoc doc = Browser.applet();
        AppletHost host = (AppletHost) doc.getAppletContext();
        host.params.put("a", "#FF8000");
        host.params.put("b", "ff");
        host.params.put("c", "blue");
        host.params.put("d", "");
        assertEquals(0xFF8000, doc.intParam("a"));
        assertEquals(255, doc.intParam("b"));
        assertEquals(-1, doc.intParam("c"));
        assertEquals(-1, doc.intParam("d"));
        assertEquals(-1, doc.intParam("none"));
    }

    @Test
    void touchingClipsMerge() throws Exception {
        jDoc doc = Browser.applet();
        // Both flags are set by hand because this applet is never opened.
        doc.loadStarted = doc.ready = true;
        Graphics g = new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB).getGraphics();
        for (Rectangle clip : new Rectangle[] {new Rectangle(0, 0, 10, 10), new Rectangle(0, 10, 10, 5),
                                               new Rectangle(30, 30, 5, 5)}) {
            Graphics c = g.create();
            c.clipRect(clip.x, clip.y, clip.width, clip.height);
            doc.paint(c);
        }
        // The first two clips share the edge at y 10, so they merge into 0,0,10,15. The third, at
        // 30,30, touches neither and is not part of pendingClip.
        assertEquals(new Rectangle(0, 0, 10, 15), doc.pendingClip);
        doc.ready = false;
        // The flush moves the merged clip into repaintRect and clears both clip fields.
        doc.flushRepaint();
        assertNull(doc.pendingClip);
        assertNull(doc.lastClip);
        assertEquals(new Rectangle(0, 0, 10, 15), doc.repaintRect);
    }

    @Test
    void threadSleepsUntilTheNearestTimer() throws Exception {
        jDoc doc = Browser.applet();
        Slideshow soon = new Slideshow(doc), later = new Slideshow(doc);
        soon.interval = 300;
        later.interval = 5000;
        later.setRunning(true);
        soon.setRunning(true);
        // With both shows running, the delay comes from the 300 ms one. The lower bound of 250
        // allows for time passed since setRunning.
        long delay = doc.nextDelay();
        assertTrue(delay > 250 && delay <= 301, "" + delay);
        soon.setRunning(false);
        // With only the 5000 ms show left, the delay is about 1001 ms (within 5), well short of
        // that timer.
        assertEquals(1001, doc.nextDelay(), 5);
    }

    @Test
    void printRedirectTakesTheFirstMatchingLine() throws Exception {
        jDoc doc = Browser.applet();
        int start = Browser.out.size();
        System.setProperty("print.test", "yes");
        System.setProperty("print.other", "maybe");
        // With print.test set to yes, the first call sends the browser to third.htm in _top. After
        // print.test changes, the second call goes to err.htm in _self.
        Printer.redirect(doc);
        System.setProperty("print.test", "zzz");
        Printer.redirect(doc);
        String said = Browser.out.toString().substring(start);
        assertTrue(said.matches("showDocument \\S*resources/third.htm _top\nshowDocument \\S*resources/err.htm _self\n"), said);
    }

    @Test
    void transitionStepsFitTheTiles() throws Exception {
        // The expected stepDelay of 50, and the later 5 tiles across and 5 steps, follow from
        // these five arguments and the 20 by 10 source.
        Transition transition = new Transition(Browser.applet(), 10, 5, 4, 1, 2);
        assertEquals(50, transition.stepDelay);
        BufferedImage image = new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), screen = new BufferedImage(20, 10,
            BufferedImage.TYPE_INT_RGB);
        image.getGraphics().fillRect(0, 0, 20, 10);
        Group source = new Group(null);
        source.setBounds(0, 0, 20, 10);
        transition.perform(screen.getGraphics(), source, true, image);
        assertEquals(5, transition.tilesX);
        assertEquals(5, transition.steps);
        // The bottom-right pixel must match the filled image, so the steps reach the last tile
        // edge at 19,9.
        assertEquals(image.getRGB(19, 9), screen.getRGB(19, 9));
    }
}
