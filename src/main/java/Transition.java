import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.net.URL;

/**
 * Paints the display with a simple graphical transition to a new image,
 * revealing tiles of the image step by step.
 */
class Transition {
    
    /// instance variables
    jDoc doc;                   // document instance, also the image observer
    int steps;                  // number of animation steps used
    int stepDelay;              // number of milliseconds to wait between steps
    int cols;                   // number of columns displayed
    int rows;                   // number of rows displayed
    boolean flipXEachRow;       // alternate direction of X motion between rows
    boolean flipXEachTile;      // alternate direction of X motion between tiles
    boolean flipYEachRow;       // alternate direction of Y motion between rows
    boolean flipYEachTile;      // alternate direction of Y motion between tiles
    boolean shiftX;             // shift horizontally
    boolean shiftY;             // shift vertically

    /// working variables
    int tilesX;                 // tile width in pixels
    int tilesY;                 // tile height in pixels
    Image image;
    Rectangle source;
    boolean forward;
    int xDirection;
    int yDirection;
    
    /**
     * constructor
     * @param doc the document instance
     * @param steps the step count
     * @param duration the total duration of the transition in tenths of a second
     * @param cols the numbers of columns painted in the animation
     * @param rows the numbers of rows painted in the animation
     * @param directions bitmap setting the directions
     */          
    Transition(jDoc doc, int steps, int duration, int cols, int rows, int directions) {

        // record attributes
        this.doc = doc;
        this.steps = steps;
        this.stepDelay = duration * 100 / steps;
        this.cols = cols;
        this.rows = rows;

        // decode directions
        xDirection = (directions & 0x003) - 1;
        yDirection = ((directions >> 2) & 0x003) - 1;
        flipXEachRow = (directions & 0x010) != 0;
        flipXEachTile = (directions & 0x020) != 0;
        flipYEachRow = (directions & 0x040) != 0;
        flipYEachTile = (directions & 0x080) != 0;
        shiftX = (directions & 0x0100) != 0;
        shiftY = (directions & 0x0200) != 0;
        
    }

    /**
     * perform the transition
     * @param g the graphics context to paint on
     * @param source the source rectangle (also the destination rectangle)
     * @param forward true to reveal the new image, false to cover it
     * @param image the new image
     */
    public void perform(Graphics g, Group source, boolean forward, Image image) {
    
        // record attributes
        this.image = image;
        this.source = source;
        this.forward = forward;

        // compute tile sizes and limit the steps to them
        tilesX = (this.source.width + cols - 1) / cols;
        tilesY = (this.source.height + rows - 1) / rows;
        if (xDirection != 0 && steps > tilesX)
            steps = tilesX;
        if (yDirection != 0 && steps > tilesY)
            steps = tilesY;

        // calculate skipping factor
        int skipping = (steps > 4)? (steps + 3)/4 - 1 : 0;
        int skip = skipping;

        // draw each intermediate step of the animation
        long millis = System.currentTimeMillis() + stepDelay;
        long wait = 0;
        for (int step = 1; step < steps; step++) {

            // skip drawing if directed to do so
            if (millis <= System.currentTimeMillis() && skip != 0) 
                skip--;

            // otherwise, draw the next step
            else {

                // wait for previous step to finish exposure
                if (wait > 0) {
                    try {
                        Thread.sleep(wait);
                    }
                    catch (Exception x) {
                        g.drawImage(this.image, 0, 0, doc);
                        return;
                    }
                }

                // display the next step
                skip = skipping;
                drawStep(g, step);
            }

            // calculate next step millisecond trigger time
            wait = millis - System.currentTimeMillis();        
            millis += stepDelay;
        }

        // draw the final result (may have to wait for the last iteration)
        g.drawImage(this.image, 0, 0, doc);

    }
    
    /**
     * draw intermediate step in animation
     * @param g the graphics context to paint on
     * @param step the number of the current step
     */
    void drawStep(Graphics g, int step) {

        // the flips below start over from these directions at each step
        int firstXDirection = xDirection;
        int firstYDirection = yDirection;

        // X coordinates of strip in the image
        for (int tileX = 0; tileX < cols; tileX++) {
            int leftX = tileX*source.width/cols;
            int rightX = (tileX+1)*source.width/cols;

            // draw relative to step count from direction of reveal
            int deltaX = (forward? step : steps - step)*tilesX/steps;
            for (int tileY = 0; tileY < rows; tileY++) {

                // compute image offsets to deal with ravels and shifts
                int offsetX = (shiftX && !forward)? -xDirection*deltaX : 0;

                // X extents of the remaining area and of the moving strip
                int tileMinX = leftX;
                int tileMaxX = rightX;
                int stripMinX = tileMaxX;
                int stripMaxX = tileMaxX;
                if (xDirection > 0) {
                    tileMaxX -= deltaX;
                    stripMinX = tileMaxX;
                }
                else if (xDirection < 0) {
                    stripMinX = tileMinX;
                    tileMinX += deltaX;
                    stripMaxX = tileMinX;
                }

                // Y extents of the remaining area and of the moving strip
                int topY = tileY*source.height/rows;
                int bottomY = (tileY+1)*source.height/rows;
                int deltaY = (forward? step : steps - step)*tilesY/steps;
                int offsetY = (shiftY && !forward)? -yDirection*deltaY : 0;
                int tileMinY = topY;
                int tileMaxY = bottomY;
                int stripMinY = tileMaxY;
                int stripMaxY = tileMaxY;
                if (yDirection > 0) {
                    tileMaxY -= deltaY;
                    stripMinY = tileMaxY;
                }
                else if (yDirection < 0) {
                    stripMinY = tileMinY;
                    tileMinY += deltaY;
                    stripMaxY = tileMinY;
                }

                Graphics g2 = g.create();

                // when revealing, draw the strips rather than the remaining area
                if (forward) {
                    if (stripMinX != stripMaxX && stripMinY != stripMaxY) {
                        g2.clipRect(stripMinX + source.x, tileMinY + source.y,
                                    stripMaxX - stripMinX, tileMaxY - tileMinY);
                        g2.drawImage(image, offsetX, offsetY, doc);
                        g2.dispose();
                        g2 = g.create();
                    }
                    if (stripMinY != stripMaxY) {
                        tileMinX = leftX;
                        tileMaxX = rightX;
                        tileMinY = stripMinY;
                        tileMaxY = stripMaxY;
                    }
                    else {
                        tileMinX = stripMinX;
                        tileMaxX = stripMaxX;
                        tileMinY = topY;
                        tileMaxY = bottomY;
                    }
                }

                // complete drawing using clipping operation
                g2.clipRect(tileMinX + source.x, tileMinY + source.y,
                            tileMaxX - tileMinX, tileMaxY - tileMinY);
                g2.drawImage(image, offsetX, offsetY, doc);
                g2.dispose();
                
                // alternate between tiles if requested
                if (flipXEachTile) xDirection = -xDirection;
                if (flipYEachTile) yDirection = -yDirection;
            }

            // alternate after each row if requested
            if (flipXEachRow) xDirection = -xDirection;
            if (flipYEachRow) yDirection = -yDirection;
        }
        xDirection = firstXDirection;
        yDirection = firstYDirection;
        
     }   
    
    /**
     * load an error page
     * @param doc the document instance
     */
    static void showErrorPage(jDoc doc) {

        try {
            String err = doc.getParameter("err");
            if (err == null) err = "err.htm";
            URL url = new URL(doc.getCodeBase(), err);
            doc.getAppletContext().showDocument(url, "_self");
        }
        catch (Exception x) {
            // nothing more can be done
        }
    }
}
