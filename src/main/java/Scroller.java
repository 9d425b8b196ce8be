import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Scrollbar;

/**
 * A scroll pane adds scrollbars to content that is larger than the document view
 */
public class Scroller extends Group {

    /// instance variables
    int scrollX;                            // horizontal scroll position
    int scrollY;                            // vertical scroll position
    int viewWidth;                          // width of scroll view 
    int viewHeight;                         // height of scroll view
    Scrollbar hScrollbar;                   // scrollbars
    Scrollbar vScrollbar;

    /// constructors

    /**
     * constructor
     * @param doc the document instance
     * @param viewWidth width of the scroll view
     * @param viewHeight height of the scroll view
     */
    public Scroller(jDoc doc, int viewWidth, int viewHeight) {

        super(doc);

        // record view size
        this.viewHeight = viewHeight;
        this.viewWidth = viewWidth;

        // start scrolled to top
        scrollX = 0;
        scrollY = 0;

    }

    /// public methods

    /**
     * add a scroll pane between the content and its parent
     * @param doc the document instance
     * @param content the content to be enclosed
     */
    static Group wrapInScrollPane(jDoc doc, Group content) {

        // create the scroller
        Dimension size = doc.size();
        Scroller scroller = new Scroller(doc, size.width, size.height);

        // add in between content and parent
        scroller.reshape(0,0,content.width,content.height);
        scroller.parent = content;
        content.add(scroller);
        return scroller;

    }

    /**
     * resize a scroller if the document size has been changed
     * @param scroller the node to check
     */
    static void resizeIfChanged(Group scroller) {

        // is this a scroller?
        if (scroller instanceof Scroller) {

            // yes - check for size change
            Scroller scrollPane = (Scroller)scroller;
            jDoc doc = scrollPane.doc;
            Dimension size = doc.size();
            if ((doc.appSize.width != size.width) ||
                (doc.appSize.height != size.height) ) {

                // adjust size and scroll range appropriately
                doc.appSize = size;
                scrollPane.viewWidth = size.width;
                scrollPane.viewHeight = size.height;
                scrollPane.removeScrollbars();
                scrollPane.layoutScrollbars();

                // clear display image
                if (doc.offscreen != null) {
                    doc.offscreen.flush();
                    doc.offscreen = null;
                }

            }

        }

    }

    /**
     * respond to display state change
     * @param visible true if the node is visible
     * @param propagate true to pass the change on to the children
     */
    void applyVisible(boolean visible, boolean propagate) {

        // initialize scrollbars
        if (visible) {
            layoutScrollbars();
        }
        else {
            if (hScrollbar != null) hScrollbar.hide();
            if (vScrollbar != null) vScrollbar.hide();
        }

        // perform default action
        super.applyVisible(visible, propagate);

    }

    /**
     * turn horizontal scrollbar on if necessary
     */
    void ensureHScrollbar() {

        // test for change to horizontal scrollability
        if (hScrollbar == null && viewWidth < width) {
            hScrollbar = createScrollbar(Scrollbar.HORIZONTAL);
            viewHeight -= 16;
        }

    }

    /**
     * turn vertical scrollbar on if necessary
     */
    void ensureVScrollbar() {

        // test for change to vertical scrollability
        if (vScrollbar == null && viewHeight < height) {
            vScrollbar = createScrollbar(Scrollbar.VERTICAL);
            viewWidth -= 16;
            ensureHScrollbar();
        }

    }

    /**
     * remove both scrollbars
     */
    void removeScrollbars() {

        if (vScrollbar != null) {
            doc.remove(vScrollbar);
            vScrollbar = null;
        }
        if (hScrollbar != null) {
            doc.remove(hScrollbar);
            hScrollbar = null;
        }

    }

    /**
     * size and position the scrollbars
     */
    public void layoutScrollbars() {

        // create scrollbars if necessary
        ensureHScrollbar();
        ensureVScrollbar();
        scrollX = layoutScrollbar(hScrollbar,
            x, y + viewHeight, viewWidth, 16,
            scrollX, viewWidth, width - viewWidth);

        // lay out the vertical scrollbar
        scrollY = layoutScrollbar(vScrollbar,
            x + viewWidth, y, 16, viewHeight,
            scrollY, viewHeight, height - viewHeight);
    }

    /**
     * position scrollbar content
     * @param scrollbar the scrollbar to be positioned
     * @param x scrollbar x position
     * @param y scrollbar y position
     * @param w width of scrollbar
     * @param h height of scrollbar
     * @param scroll current scroll position
     * @param visible window size
     * @param scrollRange scrolling range
     * @return the current scroll position
     */
    int layoutScrollbar(Scrollbar scrollbar,
        int x, int y, int w, int h,
        int scroll, int visible, int scrollRange) {

        // nothing to position without a scrollbar
        if (scrollbar == null) return 0;

        // clip scroll down if window enlarged
        scrollRange = Math.max(0, scrollRange);
        scroll = Math.min(scroll, scrollRange);

        // perform scrollbar layout
        scrollbar.reshape(x, y, w, h);
        scrollbar.setValues(scroll, visible, 0, scrollRange + visible);
        scrollbar.setPageIncrement(visible/2);
        scrollbar.setLineIncrement(visible/20);
        scrollbar.show();
        return scroll;

    }

    /**
     * create a scrollbar attached to this pane
     * @param orientation Scrollbar.HORIZONTAL or Scrollbar.VERTICAL
     */
    Scrollbar createScrollbar(int orientation) {

        // attach to document and parent
        Scrollbar scrollbar = new Scrollbar(orientation);
        doc.addComponent(scrollbar, this);

        // create peer if necessary
        if (!scrollbar.isDisplayable()) {
            scrollbar.addNotify();
        }
        return scrollbar;

    }

    /**
     * respond to events
     * @param event the event received
     */
    public void handleEvent(Event event) {

        // get current scroll settings
        int value = ((Scrollbar)event.target).getValue();
        int visible = ((Scrollbar)event.target).getVisible();
        int newValue;

        // test for scrollbar event
        switch (event.id) {

            // increment
            case Event.SCROLL_LINE_UP:
                    newValue = value - visible/10;
                    break;
            case Event.SCROLL_LINE_DOWN:
                    newValue = value + visible/10;
                    break;
            case Event.SCROLL_PAGE_UP:
                    newValue = value - visible*9/10;
                    break;
            case Event.SCROLL_PAGE_DOWN:
                    newValue = value + visible*9/10;
                    break;
            case Event.SCROLL_ABSOLUTE:
                    newValue = ((Number)event.arg).intValue();
                    break;
            default:
                    return;
        }

        // clip range again
        if (event.target == hScrollbar) {
            newValue = Math.max(0, Math.min(newValue, width - viewWidth));
            scrollX = newValue;
        }
        if (event.target == vScrollbar) {
            newValue = Math.max(0, Math.min(newValue, height - viewHeight));
            scrollY = newValue;
        }
        ((Scrollbar)event.target).setValue(newValue);
        doc.markScreenDirty(new Rectangle(x, y, viewWidth, viewHeight));

    }

    /**
     * draw this node on the document
     * @param g the graphics context to draw on
     * @param clip the clipping area for drawing
     */
    public void paint(Graphics g, Rectangle clip) {

        // see if we are in view
        if (!intersects(clip) || !visible) {
            return;
        }

		// if no scrollbars, just paint normally
		if (hScrollbar == null && vScrollbar == null) {
    		super.paint(g, clip);
        }
		else {

    		// allow for scroll offsets of content
    		g = g.create();
    		g.translate(-scrollX, -scrollY);
    		clip = new Rectangle(x + scrollX, y + scrollY,
    				viewWidth, viewHeight);
    		g.clipRect(clip.x, clip.y, clip.width, clip.height);
    		super.paint(g, clip);
    		g.dispose();
        }

    }

    /**
     * get top left of scroll position
     * @return the location in pixels of the top left of the scroll position
     */
    public Dimension getScrollOffset() {
        return new Dimension(scrollX, scrollY);
    }

    /**
     * determine which object is under the cursor
     * @param id the mouse event id (motion or click)
     * @param x the x co-ordinate of the cursor position
     * @param y the y co-ordinate of the cursor position
     * @return the highest priority object under the cursor
     */
    short hitTest(int id, int x, int y) {

        // offset location for scroll position
        return super.hitTest(id, x + scrollX, y + scrollY);

    }

}
