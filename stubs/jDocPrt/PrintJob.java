// Stand-in for the jDocPrt print library, which drives a printer (a device): it only lets the
// project's printing code run. The dialog's range comes from the system properties jDocPrt.from and
// jDocPrt.to, and each printed page is saved as print-N.png in the folder jDocPrt.dir.
package jDocPrt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import javax.imageio.ImageIO;

public class PrintJob {
    public static int mjPrintVersion = Integer.getInteger("jDocPrt.version", 1010);

    int fromPage, toPage, pageCount;
    BufferedImage page;
    Graphics graphics;

    PrintJob(int fromPage, int toPage) {
        this.fromPage = fromPage;
        this.toPage = toPage;
    }

    public static PrintJob getPrintJob(String title, Component owner, Rectangle document,
            int firstPage, int lastPage) {
        return new PrintJob(Integer.getInteger("jDocPrt.from", firstPage),
            Integer.getInteger("jDocPrt.to", lastPage));
    }

    public int getFromPage() { return fromPage; }

    public int getToPage() { return toPage; }

    public PrintGraphics getGraphics(Rectangle document) {
        page = new BufferedImage(document.width, document.height, BufferedImage.TYPE_INT_RGB);
        graphics = page.getGraphics();
        clear();
        return new PrintGraphics(graphics);
    }

    void clear() {
        graphics.setColor(Color.white);
        graphics.fillRect(0, 0, page.getWidth(), page.getHeight());
    }

    void save() throws IOException {
        File dir = new File(System.getProperty("jDocPrt.dir", "."));
        ImageIO.write(page, "png", new File(dir, "print-" + ++pageCount + ".png"));
    }

    public boolean pageBreak() throws IOException {
        save();
        clear();
        return true;
    }

    public void end() throws IOException {
        save();
    }
}
