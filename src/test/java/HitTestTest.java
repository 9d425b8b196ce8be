/*
 * Unit checks of hitTest return codes. ShapeElement and PolygonShape decide by outline and fill. A
 * Group combines its children's codes with its own flags and records hits in doc.hits. A Scroller
 * shifts points and dirty areas by its scroll offset. The shape helper makes a filled shape by
 * giving it a fill color, and an outline-only one by leaving fillColor null.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Rectangle;
import java.util.Vector;
import org.junit.jupiter.api.Test;

/** Hit testing: shape inside tests, how group results combine, and the scroll offset. */
class HitTestTest {
    static ShapeElement shape(int type, Rectangle r, boolean filled) {
        ShapeElement s = type == ShapeElement.SHAPE_POLYGON ? new PolygonShape(type) : new ShapeElement(type);
        s.setBounds(r);
        s.fillColor = filled ? java.awt.Color.red : null;
        return s;
    }

    @Test
    void ovalAndPolygonInsideTests() {
        ShapeElement oval = shape(ShapeElement.SHAPE_OVAL, new Rectangle(0, 0, 100, 50), false);
        // The centre of the unfilled oval gives SELECT_PARENT. Point 3,2 lies outside the ellipse,
        // so DONT_SELECT, while a filled rectangle with the same bounds answers
        // SELECT_FORCED_PARENT there.
        assertEquals(DocElement.SELECT_PARENT, oval.hitTest(0, 50, 25));
        assertEquals(DocElement.DONT_SELECT, oval.hitTest(0, 3, 2));
        assertEquals(DocElement.SELECT_FORCED_PARENT, shape(ShapeElement.SHAPE_RECTANGLE, oval, true).hitTest(0, 3, 2));
        // A filled arc with these bounds does not take the centre point 50,25.
        assertEquals(DocElement.DONT_SELECT, shape(ShapeElement.SHAPE_ARC, oval, true).hitTest(0, 50, 25));
        PolygonShape triangle = (PolygonShape) shape(ShapeElement.SHAPE_POLYGON, new Rectangle(0, 0, 101, 101), true);
        triangle.xs = new int[] {0, 50, 100};
        triangle.ys = new int[] {100, 0, 100};
        triangle.pointCount = 3;
        // Point 50,60 lies inside the triangle with corners 0,100, 50,0 and 100,100; point 10,10
        // lies outside it.
        assertEquals(DocElement.SELECT_FORCED_PARENT, triangle.hitTest(0, 50, 60));
        assertEquals(DocElement.DONT_SELECT, triangle.hitTest(0, 10, 10));
        triangle.fillColor = null;
        // With the fill cleared, the inside point gives SELECT_PARENT instead of the forced code.
        assertEquals(DocElement.SELECT_PARENT, triangle.hitTest(0, 50, 60));
    }

    @Test
    void groupResultsCombine() throws Exception {
        jDoc doc = Browser.applet();
        doc.hits = new Vector();
        Group link = new Group(doc), inner = new Group(doc);
        link.setBounds(0, 0, 100, 100);
        inner.setBounds(link);
        link.add(shape(ShapeElement.SHAPE_RECTANGLE, new Rectangle(0, 0, 50, 50), false));
        link.add(inner);
        inner.add(shape(ShapeElement.SHAPE_RECTANGLE, new Rectangle(0, 0, 50, 50), true));
        link.visible = inner.visible = true;
        // The flag passed to hitTest matches link's own flags. A hit on the filled inner shape
        // then makes link answer SELECT_FORCED and add itself to doc.hits.
        link.flags = 0x400000;
        assertEquals(DocElement.SELECT_FORCED, link.hitTest(0x400000, 10, 10));
        assertEquals(link, doc.hits.elementAt(0));
        // 70,70 is outside both 50 by 50 shapes, so there is no hit and doc.hits still holds one
        // entry.
        assertEquals(DocElement.DONT_SELECT, link.hitTest(0x400000, 70, 70));
        assertEquals(1, doc.hits.size());
        // a parent-behaving group whose children are cut off takes the hit itself
        inner.flags = Group.BEHAVIOR_PARENT | Group.DISABLE_PROPOGATION;
        assertEquals(DocElement.SELECT_FORCED_PARENT, inner.hitTest(0, 70, 70));
        // Without BEHAVIOR_PARENT, cut-off children give DONT_SELECT, even at 10,10 over the
        // filled shape.
        inner.flags = Group.DISABLE_PROPOGATION;
        assertEquals(DocElement.DONT_SELECT, inner.hitTest(0, 10, 10));
        inner.visible = false;
        link.flags = 0;
        // With inner hidden and link's flag cleared, only the unfilled outer rectangle counts, so
        // the result is SELECT_PARENT.
        assertEquals(DocElement.SELECT_PARENT, link.hitTest(0x400000, 10, 10));
    }

    @Test
    void scrollOffsetShiftsHitsAndDirtyAreas() throws Exception {
        jDoc doc = Browser.applet();
        doc.hits = new Vector();
        Scroller pane = new Scroller(doc, 100, 100);
        pane.setBounds(0, 0, 100, 300);
        pane.add(shape(ShapeElement.SHAPE_RECTANGLE, new Rectangle(0, 200, 10, 10), true));
        pane.visible = true;
        // With scrollY 150, point 5,55 maps to content y 205, inside the shape that starts at y
        // 200. Point 5,205 maps to 355, past the shape.
        pane.scrollY = 150;
        assertEquals(DocElement.SELECT_FORCED_PARENT, pane.hitTest(0, 5, 55));
        assertEquals(DocElement.DONT_SELECT, pane.hitTest(0, 5, 205));
        doc.topItem = pane;
        doc.markDirty(new Rectangle(0, 200, 10, 10));
        // With pane as topItem, markDirty subtracts the scroll offset, so y 200 becomes 50.
        assertEquals(new Rectangle(0, 50, 10, 10), doc.dirtyRect);
    }
}
