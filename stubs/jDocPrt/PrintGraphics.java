// Stand-in for the jDocPrt print library's page graphics (see PrintJob): it draws on the page image
// through plain AWT Graphics. Path clipping is not emulated.
package jDocPrt;

import java.awt.Font;
import java.awt.Graphics;

public class PrintGraphics {
    Graphics g;

    PrintGraphics(Graphics g) {
        this.g = g;
    }

    public Graphics asGraphics() { return g; }

    public PrintGraphics create() { return new PrintGraphics(g.create()); }

    public void clipRect(int x, int y, int width, int height) { g.clipRect(x, y, width, height); }

    public void setFontExt(Font font, String face, int flags, int size, String sample, int width) {
        g.setFont(font);
    }

    public void beginPath() {}

    public void selectClipPath() {}

    public void resetDeviceClip() {}
}
