import java.awt.Graphics;

// Shape kind 6 is a rounded rectangle, kind 9 an arc.
public class RoundArcShape extends jDI {
	int arc1, arc2;

	public RoundArcShape(int shapeKind) {
		super(shapeKind);
	}

	jDI d1() {
		return this;
	}

	public void g10(int arc1, int arc2) {
		this.arc1 = arc1;
		this.arc2 = arc2;
	}

	void g3(
			Graphics g, int x, int y, int width, int height) {
		switch (h5) {
		case 6:
			g.fillRoundRect(x, y,
				width, height, arc1, arc2);
			break;
		case 9:
			g.fillArc(x, y,
				width, height, arc1, arc2);
		}
	}

	void h3(Graphics g, int x, int y, int width, int height) {
		if (h5 == 6)
			g.fillRoundRect(x, y, width, height,
				Math.max(0, arc1-2*r5),
				Math.max(0, arc2-2*r5));
		else
			g3(g, x, y, width, height);
	}

	void z2(Graphics g, int x, int y, int width, int height, int thick) {
		switch (h5) {
		case 6:
			g.drawRoundRect(x, y, width, height,
				Math.max(0, arc1-2*thick),
				Math.max(0, arc2-2*thick));
			break;
		case 9:
			g.drawArc(x, y, width, height, arc1, arc2);
		}
	}
}
