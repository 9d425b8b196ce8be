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
public class jDQ extends jDF {

    /// instance variables
    jDF pageContent;                   // the page content

    /// static variables
    static boolean imageAllocated;      // backbuffer has been allocated
    static Image offscreen;             // a 256x256 backbuffer

    /**
     * constructor
     * @param s0 the service instance
     */
    public jDQ(jDoc s0) {
        super(s0);
    }

    /**
     * create a page view containing a page from a section
     * @param source the section holding the page
     * @param from the position in the source section
     */
    static jDF create(jDN source, int from) throws IOException {

        // create a page view for the page
        jDQ result = new jDQ(source.s0);
        result.pageContent = source.z5(from, result, null);
        result.pageContent.b12 = true;
        return result;

    }

    /**
     * draw this node on the document
     * @param graphics the graphics context to draw on
     * @param clip the clipping area for drawing
     */
    public void l8(Graphics graphics, Rectangle clip) {

        // clip to display area
        Graphics g = graphics;
        Rectangle area = clip.intersection(this);
        boolean inverted = ((h5 & 0x80) != 0);

        // test for inverted
        if (inverted) {

            // make content white on black
            graphics.setColor(Color.white);
            graphics.setXORMode(Color.black);

            // paint the background highlight
            super.l8(graphics, clip);
            graphics.setPaintMode();

            // paint the content normally
            pageContent.l8(graphics, clip);

            // turn inversion off this time
            graphics.setColor(Color.white);
            graphics.setXORMode(Color.black);
            super.l8(graphics, clip);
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
                        l8(g, section);
                    }
                }
                return;
        }

        // allocate the backbuffer image once
        if (!imageAllocated) {
            imageAllocated = true;
            offscreen = s0.createImage(256, 256);
        }

        // if we have a backbuffer, use it
        if (offscreen != null) {

            // paint the background to the backbuffer
            g = offscreen.getGraphics();
            g.translate(-area.x, -area.y);


            int originX = 0;                            // device origin
            int originY = 0;
            Dimension origin = s0.c5.a8();
            if (origin != null) {
                originX = origin.width;
                originY = origin.height;
            }
            g.drawImage(s0.v7, originX, originY, s0);

            // paint the content
            super.l8(g, clip);

            // copy to the display surface in inverted and normal modes
            if (offscreen != null) {

                // prepare for inverted painting
                graphics.setColor(Color.white);
                graphics.setXORMode(Color.black);

                // get the image to the screen
                graphics.drawImage(offscreen, area.x, area.y, s0);
                graphics.setPaintMode();

                // paint the content normally
                pageContent.l8(graphics, clip);

                // turn inversion off this time
                graphics.setColor(Color.white);
                graphics.setXORMode(Color.black);
                graphics.drawImage(offscreen,  area.x, area.y, s0);
                graphics.setPaintMode();
            }
            return;

        }

        // otherwise paint contents directly
        super.l8(g, clip);

    }

    /**
     * print this node (if printable)
     * @param g the graphics context to print on
     * @param clip the clipping area for printing
     */
    public void a9(PrintGraphics g, Rectangle clip) {

        // paints components of page as clipped paths
        g.beginPath();                                      // prepare to clip
        pageContent.a9(g, pageContent);                     // clip out page content
        g.selectClipPath();                                 // select the clip
        Enumeration elements = s8.elements();               // paint page layers
        while (elements.hasMoreElements()) {
            ((jDD)elements.nextElement()).a9(g, clip);
        }
        g.resetDeviceClip();

    }
}
