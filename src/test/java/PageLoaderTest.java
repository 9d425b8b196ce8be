/*
 * Opens t.html and checks the item tree its loader builds: the root's background and stamp, a
 * visible Scroller as the first child holding seven items, and each item's type and fields as
 * read. The finally closes the page even when an assertion fails.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import org.junit.jupiter.api.Test;

class PageLoaderTest {
    @Test
    void documentLoadsIntoTheTreeItDescribes() throws Exception {
        Browser b = new Browser("t.html").open();
        try {
            PageLoader root = b.doc.root;
            assertEquals(new Color(0x102030), root.background);
            assertEquals(77, root.stamp);
            // The applet's topItem is the loader's rootFrame itself, not a copy.
            assertSame(root.rootFrame, b.doc.topItem);
            Group top = (Group) root.children.elementAt(0);
            assertTrue(top instanceof Scroller && top.visible);
            Object[] items = top.children.toArray();
            assertEquals(7, items.length);
            ShapeElement rect = (ShapeElement) items[0];
            assertEquals(new java.awt.Rectangle(10, 10, 50, 30), rect.getBounds());
            assertEquals(2, rect.borderWidth);
            assertEquals(Color.red, rect.fillColor);
            TextItem text = (TextItem) items[1];
            assertEquals("Hi", text.text);
            assertEquals(java.awt.Font.BOLD, text.font.getStyle());
            // The low byte of the font's flags is kept as read, next to the bold style.
            assertEquals(0x85, text.font.flags & 0xff);
            Group g = (Group) items[2];
            assertSame(g, b.item("g"));
            assertTrue(g.visible);
            assertEquals(0xC0, g.flags);
            assertTrue(g.children.elementAt(1) instanceof PolygonShape);
            assertEquals(ShapeElement.SHAPE_ROUND_RECT, ((RoundArcShape) items[3]).shapeType);
            assertEquals(90, ((RoundArcShape) items[4]).arc2);
            assertTrue(items[5] instanceof ImageElement);
        } finally {
            b.close();
        }
    }
}
