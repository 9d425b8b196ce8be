/*
 * Fills and outlines rounded rectangles and arcs, with arc1 and arc2 taken as corner arc width and
 * height for the former and as start angle and extent in degrees for the latter, as
 * java.awt.Graphics reads them.
 */
import java.awt.Graphics;

// Shape kind 6 is a rounded rectangle, kind 9 an arc.
public class RoundArcShape extends ShapeElement {
	int arc1, arc2;

	public RoundArcShape(int shapeKind) {
		super(shapeKind);
	}

	public void setArcs(int arc1, int arc2) {
		this.arc1 = arc1;
		this.arc2 = arc2;
	}

	void fillShape(
			Graphics g, int x, int y, int width, int height) {
		switch (shapeType) {
		case SHAPE_ROUND_RECT:
			g.fillRoundRect(x, y,
				width, height, arc1, arc2);
			break;
		case SHAPE_ARC:
			g.fillArc(x, y,
				width, height, arc1, arc2);
		}
	}

	void fillInnerShape(Graphics g, int x, int y, int width, int height) {
		// Corner arcs shrink by twice the border width, floored at zero: arc1 of 10 with
		// borderWidth 3 gives 4.
		if (shapeType == SHAPE_ROUND_RECT)
			g.fillRoundRect(x, y, width, height,
				Math.max(0, arc1-2*borderWidth),
				Math.max(0, arc2-2*borderWidth));
		else
			fillShape(g, x, y, width, height);
	}

	void drawOutline(Graphics g, int x, int y, int width, int height, int thick) {
		switch (shapeType) {
		case SHAPE_ROUND_RECT:
			g.drawRoundRect(x, y, width, height,
				Math.max(0, arc1-2*thick),
				Math.max(0, arc2-2*thick));
			break;
		case SHAPE_ARC:
			g.drawArc(x, y, width, height, arc1, arc2);
		}
	}
}
