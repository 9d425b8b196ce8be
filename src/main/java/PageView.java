import jDocPrt.PrintGraphics;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.Enumeration;

/**
 * A page view displays a page
 */
public class PageView extends Group {

    /// instance variables
    Group pageContent;                   // the page content

    /// static variables
    static boolean imageAllocated;      // backbuffer has been allocated
    static Image offscreen;             // a 256x256 backbuffer

    /**
     * constructor
     * @param doc the document instance
     */
    public PageView(jDoc doc) {
        super(doc);
    }

    /**
     * create a page view containing a page from a section
     * @param source the section holding the page
     * @param tag the tag of the page content's frame
     */
    static Group create(PageLoader source, int tag) throws IOException {

        // create a page view for the page
        PageView result = new PageView(source.doc);
        result.pageContent = source.readFrame(tag, result, null);
        result.pageContent.visible = true;
        return result;

    }

    /**
     * draw this node on the document
     * @param graphics the graphics context to draw on
     * @param clip the clipping area for drawing
     */
    public void paint(Graphics graphics, Rectangle clip) {

        // clip to display area
        Graphics g = graphics;
        Rectangle area = clip.intersection(this);
        boolean inverted = ((flags & 0x80) != 0);

        // test for inverted
        if (inverted) {

            // make content white on black
            graphics.setColor(Color.white);
            graphics.setXORMode(Color.black);

            // paint the background highlight
            super.paint(graphics, clip);
            graphics.setPaintMode();

            // paint the content normally
            pageContent.paint(graphics, clip);

            // turn inversion off this time
            graphics.setColor(Color.white);
            graphics.setXORMode(Color.black);
            super.paint(graphics, clip);
            graphics.setPaintMode();
            return;
        }

        // large areas are painted in pieces that fit the backbuffer
        if (area.width > 256 || area.height > 256) {

                // paint in 256x256 tiles
                int columns = (area.width - 1) / 256;
                for (int col = columns; col >= 0; col--) {
                    int rows = (area.height - 1) / 256;
                    for (int row = rows; row >= 0; row--) {
                        Rectangle section = new Rectangle(
                                area.x + col*256, area.y + row*256, 256, 256);
                        g = graphics.create();
                        g.clipRect(section.x, section.y, section.width, section.height);
                        paint(g, section);
                        g.dispose();
                    }
                }
                return;
        }

        // allocate the backbuffer image once
        if (!imageAllocated) {
            imageAllocated = true;
            offscreen = doc.createImage(256, 256);
        }

        // if we have a backbuffer, use it
        if (offscreen != null) {

            // paint the background to the backbuffer
            g = offscreen.getGraphics();
            g.translate(-area.x, -area.y);


            int originX = 0;                            // device origin
            int originY = 0;
            Dimension origin = doc.topItem.getScrollOffset();
            if (origin != null) {
                originX = origin.width;
                originY = origin.height;
            }
            g.drawImage(doc.offscreen, originX, originY, doc);

            // paint the content
            super.paint(g, clip);
            g.dispose();

            // copy to the display surface in inverted and normal modes
            if (offscreen != null) {

                // prepare for inverted painting
                graphics.setColor(Color.white);
                graphics.setXORMode(Color.black);

                // get the image to the screen
                graphics.drawImage(offscreen, area.x, area.y, doc);
                graphics.setPaintMode();

                // paint the content normally
                pageContent.paint(graphics, clip);

                // turn inversion off this time
                graphics.setColor(Color.white);
                graphics.setXORMode(Color.black);
                graphics.drawImage(offscreen,  area.x, area.y, doc);
                graphics.setPaintMode();
            }
            return;

        }

        // otherwise paint contents directly
        super.paint(g, clip);

    }

    /**
     * print this node (if printable)
     * @param g the graphics context to print on
     * @param clip the clipping area for printing
     */
    public void print(PrintGraphics g, Rectangle clip) {

        // paints components of page as clipped paths
        g.beginPath();                                      // prepare to clip
        pageContent.print(g, pageContent);                     // clip out page content
        g.selectClipPath();                                 // select the clip
        Enumeration elements = children.elements();               // paint page layers
        while (elements.hasMoreElements()) {
            ((DocElement)elements.nextElement()).print(g, clip);
        }
        g.resetDeviceClip();

    }
}
