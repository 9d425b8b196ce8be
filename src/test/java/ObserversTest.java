/*
 * Unit checks of Observer.handle and PageLoader actions, on loaders built directly or taken from
 * an opened page. Observers write their text to doc.statusMsg, and the asserts read it to see
 * which observer answered and what it did.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.net.URL;
import org.junit.jupiter.api.Test;

/** Observer matching and the actions that PageLoader.handleAction carries out. */
class ObserversTest {
    @Test
    void pairedEventsAndFallbacks() throws Exception {
        PageLoader owner = new PageLoader(Browser.applet(), null);
        jDoc doc = owner.doc;
        // With byte 1, an observer for 180 answers 180 with its text and answers 181 by clearing
        // the status. With byte 0, it ignores 181.
        new Observer(owner, (byte) 1, (short) 180, (short) 20, "over", null).handle(180, owner, null);
        assertEquals("over", doc.statusMsg);
        new Observer(owner, (byte) 1, (short) 180, (short) 20, "over", null).handle(181, owner, null);
        assertEquals("", doc.statusMsg);
        doc.statusMsg = null;
        new Observer(owner, (byte) 0, (short) 180, (short) 20, "over", null).handle(181, owner, null);
        assertNull(doc.statusMsg);
        // 0x20 (and kind 6, which stands for 64) answer only when no other handler has
        Observer fallback = new Observer(owner, (byte) 0, (short) 6, (short) 20, "fallback", null);
        Group item = new Group(doc);
        item.addObserver(fallback);
        item.addObserver(new Observer(owner, (byte) 0, (short) 64, (short) 20, "first", null));
        // g_bHaveAnEvent is static, so it is cleared before each call. fire lets the observer for
        // 64 answer; called alone with the flag clear, the fallback answers instead.
        Observer.g_bHaveAnEvent = false;
        item.fire(64);
        assertEquals("first", doc.statusMsg);
        Observer.g_bHaveAnEvent = false;
        fallback.handle(64, item, null);
        assertEquals("fallback", doc.statusMsg);
    }

    @Test
    void stampLinkCarriesThePageOffFile() throws Exception {
        PageLoader owner = new PageLoader(Browser.applet(), null);
        owner.stamp = 42;
        owner.doc.documentBase = new URL("http://site.test/page.html");
        int start = Browser.out.size();
        // Action 10 appends the stamp, a '+' and the document base to the target, then opens the
        // result in _top.
        owner.handleAction(10, "http://example.com/reg?id=", null);
        assertTrue(Browser.out.toString().substring(start)
            .contains("showDocument http://example.com/reg?id=42+http://site.test/page.html _top\n"));
    }

    @Test
    void unknownNameGoesToTheUrl() throws Exception {
        Browser b = new Browser("t.html").open();
        PageLoader owner = b.doc.root;
        // "other.html" names no item, so the action opens it, relative to the page, in frame2.
        owner.handleAction(Group.ACTION_SHOW, "other.html", "frame2");
        assertTrue(b.said().endsWith("resources/other.html frame2\n"));
        owner.handleAction(Group.ACTION_HIDE, "g", null);
        assertFalse(b.item("g").visible);
        // dispatchToRef finds the item through the URL fragment "g" and shows it again.
        owner.dispatchToRef(56, new URL(owner.pageUrl, "tree.imf#g"), null);
        assertTrue(b.item("g").visible);
        b.close();
    }
}
