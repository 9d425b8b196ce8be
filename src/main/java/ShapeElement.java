/*
 * Reads a shape record from a stream and builds a shape element from it, handing polygon,
 * round-rectangle and arc records to PolygonShape and RoundArcShape. The shape code sits in the
 * low five bits of the flags, and HAS_OUTLINE and HAS_FILL decide which colors follow the
 * coordinates. Painting and hit testing switch on the same shape code; this class's fill and
 * outline methods draw only ovals and rectangles.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.DataInputStream;
import java.io.IOException;

public class ShapeElement extends DocElement {
	// creation flags
	static final int SHAPE = 0x1f;
	static final int HAS_OUTLINE = 0x40;
	static final int HAS_FILL = 0x80;

	// shape types
	static final int SHAPE_POLYGON = 3;
	static final int SHAPE_OVAL = 4;
	static final int SHAPE_RECTANGLE = 5;
	static final int SHAPE_ROUND_RECT = 6;
	static final int SHAPE_ARC = 9;

	int shapeType;
	int borderWidth;
	Color borderColor;
	Color fillColor;

	public ShapeElement(int type) {
		shapeType = type;
	}

	static DocElement create(int flags, 
				 DataInputStream in, PageLoader context) 
	    throws IOException {
		int x, y, width, height;
		short borderWidth;
	        Color borderColor, fillColor;

		// Coordinates are little-endian 16-bit values. The high byte of x and y is cast to byte so
		// they sign-extend, so bytes 0xF6, 0xFF give -10; width and height stay unsigned, up to
		// 65535.
		x = in.read() | (((byte)in.read())<<8);
		y = in.read() | (((byte)in.read())<<8);
		width = in.read() | (in.read()<<8);
		height = in.read() | (in.read()<<8);

		if ((flags & HAS_OUTLINE) != 0) {
			borderWidth = (short)in.read();
		        borderColor = context.readColor();
		} else {
		        borderColor = null;
			borderWidth = 0;
		}

		if ((flags & HAS_FILL) != 0) {
		        fillColor = context.readColor();
		} else {
		        fillColor = null;
		}

		ShapeElement e;

		switch (flags & SHAPE) {
		case SHAPE_OVAL:
		case SHAPE_RECTANGLE:
			e = new ShapeElement(flags & SHAPE);
			break;

		case SHAPE_POLYGON: {
			PolygonShape p = new PolygonShape(flags);
			p.readPoints(x, y, in);
			e = p;
			break;
		}

		case SHAPE_ROUND_RECT:
		case SHAPE_ARC: {
			// Round rectangles and arcs carry two more little-endian 16-bit values before the
			// shape is built.
			int first = in.read() | (in.read()<<8);
			int second = in.read() | (in.read()<<8);
			RoundArcShape p = new RoundArcShape(flags&SHAPE);
			p.setArcs(first, second);
			e = p;
			break;
		}

		default:
			return null;
		}
		e.reshape(x, y, width, height);
		e.borderColor = borderColor;
		e.borderWidth = borderWidth;
		e.fillColor = fillColor;
		return e;
	}
	
	void paint(Graphics g, Rectangle clip) {
		// A border wider than one pixel around a fill is drawn as two fills: first the whole shape
		// in the border color, then the shape inset on every side. A shape 50 wide with border 3
		// gets an inner fill 44 wide at x + 3. The outline loop is then skipped.
		if (fillColor != null && borderWidth > 1) {
			g.setColor(borderColor);
			fillShape(g, x, y, width, height);
			g.setColor(fillColor);
			fillInnerShape(g, x + borderWidth, y + borderWidth, 
				    width - 2*borderWidth, height - 2*borderWidth);
			return;
		} else if (fillColor != null) {
			g.setColor(fillColor);
			fillShape(g, x, y, width, height);
		}
		if (borderColor != null) {
			g.setColor(borderColor);
			// Draws concentric one-pixel outlines, each inset by one; the extra -1 is there
			// because drawRect and drawOval cover width + 1 pixels.
			for (int i=0; i<borderWidth; i++) {
				drawOutline(g, x + i, y + i, 
					    width - 2*i - 1, height - 2*i - 1, i);
			}
		}
	}

	short hitTest(int options, int ex, int ey) {
		if (inside(ex, ey)) {
			switch (shapeType) {
			case SHAPE_OVAL:
				// Maps the point into a -100..100 square and tests it against a circle of radius
				// 100, so 70 of 80 pixels gives 75. inside() is false for an empty rectangle, so
				// width and height are nonzero here.
				int x2 = ((ex-x)*200/width) - 100;
				int y2 = ((ey-y)*200/height) - 100; 
				if (x2 * x2 + y2 * y2 > 100 * 100) {
					return DONT_SELECT;
				}
			// fallthru
			case SHAPE_RECTANGLE:
			case SHAPE_ROUND_RECT:
				// Filled shapes claim the hit with SELECT_FORCED_PARENT; outlines only report
				// SELECT_PARENT.
				if (fillColor == null) {
					return SELECT_PARENT;
				} else {
					return SELECT_FORCED_PARENT;
				}

			case SHAPE_ARC:
				return DONT_SELECT;

			default:
				return DONT_SELECT;
			}
		} else {
			return DONT_SELECT;
		}
	}

	void fillShape(Graphics g, int x, int y, int width, int height) {
		switch(shapeType) {
		case SHAPE_OVAL:
			g.fillOval(x, y, width, height);
			break;
		case SHAPE_RECTANGLE:
			g.fillRect(x, y, width, height);
			break;
		default:
			return;
		}
	}

	void fillInnerShape(Graphics g, int x, int y, int width, int height) {
		fillShape(g, x, y, width, height);
	}

	void drawOutline(Graphics g, int x, int y, int width, int height, int thick) {
		switch(shapeType) {
		case SHAPE_OVAL:
			g.drawOval(x, y, width, height);
			break;
		case SHAPE_RECTANGLE:
			g.drawRect(x, y, width, height);
			break;
		default:
			return;
		}
	}
}
