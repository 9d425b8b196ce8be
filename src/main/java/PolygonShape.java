import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.DataInputStream;
import java.io.IOException;

public class PolygonShape extends ShapeElement {
	int pointCount;
	int[] xs, ys;
	static boolean usePolyline = true;

	public PolygonShape(int shapeKind) {
		super(shapeKind);
	}

	void readPoints(int x, int y,
			DataInputStream fileInput) throws IOException {
		pointCount = fileInput.read() | fileInput.read() << 8;
		xs = new int[pointCount];
		ys = new int[pointCount];

		if ((shapeType &32) == 0)
			for (int i = 0; i < pointCount; i++) {
				xs[i] = fileInput.read() | (byte)fileInput.read() << 8;
				ys[i] = fileInput.read() | (byte)fileInput.read() << 8;
			}
		else {
			x += 127;
			y += 127;
			for (int i = 0; i < pointCount; i++) {
				short dx = (short)fileInput.read();
				if (dx == 0) {
					x += fileInput.read() | (byte)fileInput.read() << 8;
					y += fileInput.read() | (byte)fileInput.read() << 8;
				} else {
					short dy = (short)fileInput.read();
					x += dx-128;
					y += dy-128;
				}
				xs[i] = x;
				ys[i] = y;
			}
		}
	}

	void paint(Graphics g, Rectangle damaged) {
		if (!intersects(damaged))
			return;

		// Fill this polygon.
		if (fillColor != null) {
			g.setColor(fillColor);
			g.fillPolygon(xs, ys, pointCount);
		}

		// Draw the outline of this polygon.
		if (borderColor == null)
			return;
		g.setColor(borderColor);
		if (usePolyline)
			try {
				g.drawPolyline(xs, ys, pointCount);
			} catch (NoSuchMethodError e) {
				usePolyline = false;
				g.drawPolygon(xs, ys, pointCount);
			}
		else
			g.drawPolygon(xs, ys, pointCount);

		if (borderWidth > 1) {
			drawCopies(g, 1, 0);
			drawCopies(g, 0, 1);
			drawCopies(g, -1, 0);
			drawCopies(g, 0, -1);
		}
	}

	short hitTest(int flags, int x, int y) {
		if (!inside(x, y))
			return DONT_SELECT;

		// Count the edges that cross the vertical line through the point
		// at or below it; an odd count means the point is inside.
		boolean result = false;
		int i = 0;
		int prevX = xs[pointCount-1];
		while (true) {
			// Goto the next entered vertex.
			if (prevX < x)
				while (i < pointCount &&
						xs[i] < x)
					i++;
			else
				while (i < pointCount &&
						xs[i] >= x)
					i++;
			if (i >= pointCount)
				break;

			// Get the 2 points that we have entered between.
			int j = (i == 0 ? pointCount : i) - 1;
			int x1 = xs[j], y1 = ys[j], x2 = xs[i], y2 = ys[i];

			// Find the y-coordinate of the entry.
			if (x2 - x1 != 0)
				if (y1 + (x - x1) * (y2 - y1) /
						(x2 - x1) >= y)
					result = !result;
			i++;
			prevX = x2;
		}
		return result ? fillColor == null ?
			SELECT_PARENT : SELECT_FORCED_PARENT : DONT_SELECT;
	}

	// Draws one or more offset copies of this polygon.
	void drawCopies(Graphics g, int xOffset, int yOffset) {
		for (int i = 1; i < borderWidth; i++) {
			g.translate(xOffset, yOffset);
			if (usePolyline)
				try {
					g.drawPolyline(xs, ys, pointCount);
				} catch (NoSuchMethodError e) {
					usePolyline = false;
					g.drawPolygon(xs, ys, pointCount);
				}
			else
				g.drawPolygon(xs, ys, pointCount);
		}
	}
}
