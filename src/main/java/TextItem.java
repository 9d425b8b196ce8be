import jDocPrt.PrintGraphics;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * This class contains information for text items drawn on the world space.
 * It contains the text, a specific font descriptor (not by name), and a color.
 */
public class TextItem extends DocElement {
	public DocFont font;
	String text;
	Color color;
	short[] extraOffsets;
	String[] extraTexts;

	// Create a text item with the specified properties.
	TextItem(String text, short[] extraOffsets, String[] extraTexts,
			DocFont font, Color color) {
		this.font = font;
		this.color = color;
		this.text = text;
		this.extraOffsets = extraOffsets;
		this.extraTexts = extraTexts;
	}

	// Paints this text item into some context.
	void paint(Graphics g, Rectangle damaged) {
		if (!intersects(damaged))
			return;

		g.setFont(font);
		g.setColor(color);
		int baseline = font.getSize();
		int x = this.x;
		int y = this.y + baseline;
		g.drawString(text, x, y);

		// Write each of the extra string fragments, each one at a
		// further offset from the previous one.
		if (extraOffsets != null) {
			for (int i = 0; i < extraOffsets.length; i++) {
				x += extraOffsets[i];
				g.drawString(extraTexts[i], x, y);
			}
		}

		// Now, this text item may have a line under or through it.
		// If so, then that line must be drawn.
		if (font.flags != 0) {
			FontMetrics
				fm = g.getFontMetrics();
			int finalX = x + fm.stringWidth(extraOffsets != null ?
				extraTexts[extraOffsets.length-1] : text);
			int lineWidth = finalX - this.x;
			if ((font.flags & 4) != 0)
				g.fillRect(
					this.x, y+fm.getDescent()/2, lineWidth,
					1+(baseline-7)/11);
			if ((font.flags & 0x80) != 0)
				g.fillRect(
					this.x, y+1-fm.getAscent()/3, lineWidth,
					1+(baseline-9)/16);
		}
	}

	// Draws this text item to the specified page.
	void print(PrintGraphics pg, Rectangle damaged) {
		pg.setFontExt(font, font.face, font.flags,
			font.fontSize, font.sample, font.sampleWidth);
		paint(pg.asGraphics(), damaged);
	}
}
