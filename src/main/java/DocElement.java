import jDocPrt.PrintGraphics;

import java.awt.Graphics;
import java.awt.Rectangle;

public class DocElement extends Rectangle {
	
	// hit test responses
	static final short DONT_SELECT = 0;
	/**
	 * Hit results are nested bit sets, 1 inside 3 inside 7, so OR-ing several results keeps the
	 * strongest.
	 */
	static final short SELECT_PARENT = 1; // I'm the smallest parent
	static final short SELECT_FORCED_PARENT = 3;
	static final short SELECT_FORCED = 7;

	// hit test option, set while testing below a group that takes the hit itself
	static final int SELECT_ANCHOR = 0x200000;

	/**
	 * Only the bounding rectangle is tested here.
	 */
	short hitTest(int options, int ex, int ey) {
		if (inside(ex, ey)) {
			return SELECT_PARENT;
		} else {
			return DONT_SELECT;
		}
	}
	
	// identity, so lookups find the exact element
	public boolean equals(Object ref) {
		if (this != ref) {
			return false;
		} else {
			return true;
		}
	}

	void syncVisible(boolean visible) {}
	void setActive(boolean active, boolean isClick) {}
	public void setRunning(boolean status) {}
	public long nextTick(long time) {return 0;}
	public boolean isRunning() {return false;}
	void paint(Graphics g, Rectangle clip) {}
	/**
	 * Printing reuses the normal paint path.
	 */
	void print (PrintGraphics pg, Rectangle clip) { paint(pg.asGraphics(), clip); }
	void selectChild(DocElement element) {}
}
