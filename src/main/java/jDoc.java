/*
 * Applet that shows a tree of Group items rooted at a PageLoader and routes input, repaints and
 * timed work to it. init reads parameters and probes the platform's font behaviour. The first
 * paint starts loading the main document, and attach later swaps in the loaded root and sets
 * ready. Mouse events are hit-tested into hover, press and release vectors, and the items in them
 * are fired numbered events. Changed areas accumulate in dirtyRect and repaintRect until
 * flushRepaint requests the repaint. A low-priority thread made by start() loops on nextDelay,
 * which runs actions queued by applyWithArg or waits until the next timer tick.
 */
import jDocPrt.PrintGraphics;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.PixelGrabber;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class jDoc extends Applet implements Runnable {
    /**
     * Document that is painted and receives actions; it starts as a PageLoader with no URL and
     * attach replaces it.
     */
    PageLoader root;

    /**
     * prevDocs and docs map a URL's file path to its loader; docFor searches prevDocs first, so
     * loaders from the previous set are reused.
     */
    Hashtable prevDocs;
    Hashtable docs;
    Group focused;
    /**
     * Refers to the vector passed to the latest dispatchAt call.
     */
    Vector hits;
    URL documentBase, baseUrl;
    int cursorType;
    static boolean isNetscape;
    static boolean bitmapFont;
    static boolean fontGlyphBroken;
    boolean loadStarted;
    /**
     * flushRepaint releases the previous documents with release(false) once this exceeds 6, then
     * resets it; nothing in this class increments it.
     */
    int idleCount;
    String paramName, mainPath;
    /**
     * hoverNew and hoverOld swap roles on each mouse move; pressTargets keeps the items from a
     * press until the following release.
     */
    Vector hoverNew, hoverOld, pressTargets, releaseTargets;
    Thread thread;
    Vector timers;
    Hashtable componentMap;
    Group topItem;
    Dimension appSize;
    boolean stopped;
    String statusMsg;
    Frame frame;
    Color loadingColor;
    boolean initDone;
    /**
     * dirtyRect is the area still to be redrawn into the offscreen image; repaintRect is the area
     * still to be requested from AWT; markScreenDirty grows both.
     */
    Rectangle dirtyRect, repaintRect;

    Image offscreen;
    boolean ready;
    Group pendingPaint;
    boolean pendingForward;
    /**
     * pendingClip collects adjacent paint clips for a later repaint; lastClip is the clip of the
     * previous paint call.
     */
    Rectangle pendingClip, lastClip;

    static final int[] logoX = {10, 15, 14, 12, 11, 9, 7, 3, 8, 10, 10};
    static final int[] logoY = {8, 8, 12, 16, 17, 19, 18, 16, 16, 14, 8};

    /**
     * Filled by applyWithArg and drained by nextDelay; both methods synchronize on the applet.
     */
    Vector events = new Vector();

    public void init() {
      // initDone makes any call after the first one return at once.
      if (initDone)
        return;
      initDone = true;
      hoverNew = new Vector();
      hoverOld = new Vector();
      pressTargets = new Vector();
      releaseTargets = new Vector();
      root = new PageLoader(this, null);
      topItem = root;
      setLayout(null);
      appSize = size();
      reshape(0, 0, appSize.width, appSize.height);
      String osName = System.getProperty("os.name");
      String javaVendor = System.getProperty("java.vendor");
      isNetscape = javaVendor.startsWith("Netsc");
      if (osName.startsWith("Win") || osName.startsWith("16-bit")) {
        try {
          boolean useBitmapFont = false;
          if (isNetscape) {
            String browserVersion = System.getProperty("browser.version");
            // A browser version whose first character is below '3' sets both font flags without
            // running the pixel probe.
            if (browserVersion.charAt(0) < '3') {
              bitmapFont = true;
              fontGlyphBroken = true;
            } else
              useBitmapFont = Double.valueOf(browserVersion).intValue() < 4
                  || osName.startsWith("16-bit");
          }
          if (useBitmapFont || javaVendor.startsWith("Sun")) {
            bitmapFont = true;
            // Draw a right single quote and check whether any pixel got painted
            Image img = createImage(3, 1);
            Graphics ig = img.getGraphics();
            ig.setColor(Color.white);
            ig.fillRect(0, 0, 3, 1);
            ig.setColor(Color.black);
            ig.setFont(new Font("Helvetica", Font.PLAIN, 12));
            ig.drawString("\u2019", -1, 1);
            int[] rgb = new int[3];
            new PixelGrabber(img, 0, 0, 3, 1, rgb, 0, 3).grabPixels();
            // grabPixels stores ARGB ints, and opaque white is -1, so any other value among the
            // three pixels sets fontGlyphBroken.
            fontGlyphBroken = rgb[0] != -1 || rgb[1] != -1 || rgb[2] != -1;
          }
        } catch (Exception e) {
        }
      }
      docs = new Hashtable();
      prevDocs = new Hashtable();
      paramName = "jdocmain";
      mainPath = getParameter(paramName);
      int stamp = intParam("tb");
      int z;
      // A matching "tb" stamp suppresses the loading logo
      if (mainPath != null
          && stamp != -1
          && (z = mainPath.length() - 7) >= 0
          && stamp == mainPath.substring(z).hashCode()) {
        try {
          Thread.sleep(1500L);
        } catch (InterruptedException e) {
        }
      } else
        loadingColor = new Color(0x666666);
      int bg = intParam("BGCOLOR");
      // BGCOLOR is read as hex with an optional '#', so "#FF0000" gives 0xFF0000.
      if (bg != -1)
        setBackground(new Color(bg));
      documentBase = getDocumentBase();
      // The loop keeps overwriting frame, so the outermost Frame ancestor wins.
      for (Component c = getParent(); c != null; c = c.getParent())
        if (c instanceof Frame)
          frame = (Frame) c;
    }

    /**
     * Parses a parameter as hex after stripping a leading '#', for example "#00FF00" gives 65280;
     * a missing or unparseable value gives -1.
     */
    int intParam(String name) {
      String val = getParameter(name);
      if (val != null)
        try {
          if (val.startsWith("#"))
            val = val.substring(1);
          return Integer.parseInt(val, 16);
        } catch (NumberFormatException _ex) {
        }
      return -1;
    }

    /**
     * Only String targets are looked up in the tree; any other target queues an Event with a null
     * target. The interrupt cuts short run's sleep so nextDelay handles the event soon; start()
     * must already have created the thread.
     */
    public synchronized void applyWithArg(int verb, Object target, Object arg) {
      Group dst = null;
      if (target instanceof String)
        dst = root.findItem(target);
      events.addElement(new Event(dst, verb, arg));
      thread.interrupt();
    }

    // Creates the offscreen buffer if missing and repaints everything
    public void createOffscreen() {
      if (offscreen == null) {
        try {
          offscreen = createImage(appSize.width, appSize.height);
        } catch (Error e) {
          offscreen = null;
        }
        markDirty(root);
        repaint();
      }
    }

    public void layout() {
      super.layout();
      if (!isNetscape && topItem != null)
        Scroller.resizeIfChanged(topItem);
    }

    PageLoader docFor(URL url) {
      String path = url.getFile();
      // Loaders from the previous set take priority over the current set; a path found in neither
      // gets a new loader in docs.
      PageLoader result = (PageLoader) prevDocs.get(path);
      if (result == null)
        result = (PageLoader) docs.get(path);
      if (result == null) {
        result = new PageLoader(this, url);
        docs.put(path, result);
      }
      return result;
    }

    // Marks a rectangle dirty, shifted by the top item's scroll offset
    public void markDirty(Rectangle r) {
      Dimension d = topItem.getScrollOffset();
      // Converts document coordinates to screen coordinates: a rectangle at (50,300) with offset
      // (0,200) becomes (50,100).
      if (d != null)
        r = new Rectangle(r.x - d.width, r.y - d.height, r.width, r.height);
      markScreenDirty(r);
    }

    public void markScreenDirty(Rectangle r) {
      // A null rectangle means nothing is pending, so the first area is stored as given and later
      // ones are unioned into it.
      if (dirtyRect != null)
        dirtyRect = dirtyRect.union(r);
      else
        dirtyRect = r;
      if (repaintRect != null)
        repaintRect = repaintRect.union(r);
      else
        repaintRect = r;
    }

    public void requestTransition(Group item, boolean forward) {
      // The first request is kept, unless it went forward and the new one does not.
      if (pendingPaint == null || (pendingForward && !forward)) {
        pendingPaint = item;
        pendingForward = forward;
      }
    }

    void flushRepaint() {
      // A merged clip from paint is added to the repaint area; clearing lastClip stops the next
      // paint from merging with a clip from before this flush.
      if (pendingClip != null) {
        if (repaintRect == null)
          repaintRect = pendingClip;
        else
          repaintRect = repaintRect.union(pendingClip);
        pendingClip = null;
      }
      lastClip = null;
      // No repaint is requested before attach sets ready, and repaintRect stays queued until then.
      if (ready && repaintRect != null) {
        synchronized (this) {
          repaint(0L, repaintRect.x, repaintRect.y, repaintRect.width,
              repaintRect.height);
          repaintRect = null;
        }
      }
      if (idleCount > 6) {
        releaseDocs(prevDocs, false);
        idleCount = 0;
      }
      // Status text set during event handling is shown once here and then cleared.
      if (statusMsg != null) {
        showStatus(statusMsg);
        statusMsg = null;
      }
    }

    private void releaseDocs(Hashtable table, boolean force) {
      Enumeration docs = table.elements();
      while (docs.hasMoreElements())
        ((PageLoader) docs.nextElement()).release(force);
    }

    /**
     * The first call starts the load. Until ready, it only draws the loading logo, and only when
     * loadingColor is set. After that it brings the offscreen image up to date, then either plays
     * a pending transition or copies the image.
     */
    public synchronized void paint(Graphics g) {
      if (!loadStarted) {
        loadStarted = true;
        String url = mainPath;
        // Without a jdocmain parameter, the main path is read from a file named after the
        // parameter next to the code base, and documentBase switches to the code base.
        if (url == null) {
          documentBase = getCodeBase();
          url = PageLoader.readLineFrom(documentBase, paramName);
        }
        String urlPath = getParameter("urlPath");
        // baseUrl resolves links that openUrl hands to the browser; an optional urlPath parameter
        // can move it.
        baseUrl = documentBase;
        if (urlPath != null)
          try {
            baseUrl = new URL(documentBase, urlPath);
          } catch (MalformedURLException e) {
          }
        try {
          URL mainUrl = new URL(documentBase, url);
          docFor(mainUrl).startLoad(Group.ACTION_SHOW, mainUrl);
        } catch (MalformedURLException m) {
          showStatus(m.toString());
        }
      }
      if (!ready) {
        if (loadingColor != null) {
          g.setColor(loadingColor);
          g.fillRect(1, 4, 100, 16);
          g.setColor(Color.white);
          g.fillRect(48, 6, 51, 12);
          g.fillPolygon(logoX, logoY, 10);
          g.setFont(new Font("Helvetica", Font.BOLD | Font.ITALIC, 10));
          g.drawString("DOC", 16, 15);
          g.drawString("DOC", 17, 15);
          g.fillOval(10, 0, 7, 7);
          g.setFont(new Font("Helvetica", Font.BOLD, 10));
          g.setColor(loadingColor);
          g.drawString("LOADING", 50, 15);
          g.fillOval(11, 1, 5, 5);
          g.setColor(Color.white);
          g.fillRect(13, 2, 1, 1);
          g.fillRect(40, 6, 6, 1);
          g.fillRect(41, 7, 1, 1);
          g.fillRect(43, 7, 3, 1);
        }
        return;
      }
      createOffscreen();
      if (!isNetscape) {
        // Merge adjacent clip rectangles into one pending repaint area
        Rectangle clip = g.getClipRect();
        // Example: last clip (0,0,100,20) and new clip (0,20,100,30) meet at y 20, so pendingClip
        // becomes (0,0,100,50) and flushRepaint queues it.
        if (lastClip != null
            && ((clip.y + clip.height == lastClip.y || lastClip.y
                + lastClip.height == clip.y)
                || (lastClip.x + lastClip.width == clip.x || clip.x
                    + clip.width == lastClip.x))) {
          if (pendingClip == null)
            pendingClip = lastClip;
          pendingClip = pendingClip.union(clip);
        }
        lastClip = clip;
      }
      if (offscreen == null) {
        paintContent(g, g.getClipRect());
        return;
      }
      // Dirty areas are redrawn into the offscreen image first, so a transition or copy uses
      // up-to-date content.
      if (dirtyRect != null)
        paintOffscreenDirty(g);
      if (pendingPaint != null) {
        pendingPaint.transition.perform(g, pendingPaint, pendingForward, offscreen);
        pendingPaint = null;
      } else
        g.drawImage(offscreen, 0, 0, this);
    }

    public void update(Graphics g) {
      paint(g);
    }

    /**
     * dirtyRect is cleared before drawing. If no Graphics can be had, the buffer is dropped and
     * the next createOffscreen marks the whole root dirty again.
     */
    private void paintOffscreenDirty(Graphics g) {
      Rectangle clip = dirtyRect;
      dirtyRect = null;
      Graphics cg;
      try {
        cg = offscreen.getGraphics();
      } catch (Error e) {
        offscreen = null;
        return;
      }
      cg.clipRect(clip.x, clip.y, clip.width, clip.height);
      paintContent(cg, clip);
      cg.dispose();
    }

    public void printDocument(PrintGraphics pg) {
      root.print(pg, root);
    }

    public void print(Graphics g) {
      // A 100000-pixel square clip lets the whole document paint.
      Rectangle r = new Rectangle(100000, 100000);
      root.paint(g, r);
    }

    void paintContent(Graphics g, Rectangle clip) {
      fillBackground(g, clip);
      root.paint(g, clip);
    }

    void fillBackground(Graphics g, Rectangle clip) {
      g.setColor(root.background);
      g.setPaintMode();
      g.fillRect(clip.x, clip.y, clip.width, clip.height);
    }

    String showMsg(String prefix, Object msg) {
      String result = prefix + msg;
      showStatus(result);
      return result;
    }

    /**
     * Paths not ending in ".imf" go to the browser, resolved against baseUrl, in the target frame
     * if the target is a String and otherwise in "_top". ".imf" paths are loaded here and passed
     * to the loader with the kind and target. Any exception sets the status to "Invalid URL: "
     * plus the path.
     */
    void openUrl(URL url, String path, int kind, Object target) {
      try {
        URL abs = new URL(url, path);
        flushRepaint();
        String file = abs.getFile();
        showMsg("Loading ", path);
        if (!file.toLowerCase().endsWith(".imf")) {
          URL asUrl = new URL(baseUrl, path);
          getAppletContext().showDocument(
              asUrl,
              (target instanceof String) ? (String) target : "_top");
        } else {
          PageLoader doc = docFor(abs);
          doc.loadWithCursor();
          // "Done" is shown at the next flushRepaint.
          statusMsg = "Done";
          doc.dispatchToRef(kind, abs, target);
        }
      } catch (Exception e) {
        statusMsg = showMsg("Invalid URL: ", path);
        return;
      }
    }

    /**
     * Counts the children of the "pages" Slideshow, or 1 when there is none.
     */
    public int getPageCount() {
      Group pg = pagesItem();
      if (pg != null)
        return pg.children.size();
      return 1;
    }

    public int getCurrentPage() {
      Slideshow pg = pagesItem();
      // current is zero-based, so page numbers here are one-based; setCurrentPage subtracts 1
      // again.
      if (pg != null)
        return pg.current + 1;
      return 1;
    }

    public void setCurrentPage(int newCurrent) {
      applyWithArg(Group.ACTION_GOTO_INDEX, "pages", Integer.valueOf(newCurrent - 1));
    }

    Slideshow pagesItem() {
      Group result = root.findItem("pages");
      if (result instanceof Slideshow)
        return (Slideshow) result;
      return null;
    }

    public synchronized boolean handleEvent(Event e) {
      if (stopped)
        return false;
      // Events from components added by addComponent go to their Group and return false, so AWT
      // still handles them normally.
      if (componentMap != null) {
        Group item = (Group) componentMap.get(e.target);
        if (item != null) {
          item.handleEvent(e);
          flushRepaint();
          return false;
        }
      }
      switch (e.id) {
      default:
        break;
      // Exit and drag are treated as moves, so items no longer hit receive leave events.
      case Event.MOUSE_EXIT:
      case Event.MOUSE_DRAG:
        mouseMoved(e.x, e.y);
        return true;
      case Event.MOUSE_UP:
        mouseReleased(e.x, e.y);
        return true;
      case Event.MOUSE_DOWN:
        mousePressed(e.x, e.y);
        return true;
      case Event.MOUSE_MOVE:
      case Event.MOUSE_ENTER:
        mouseMoved(e.x, e.y);
        return true;
      }
      return false;
    }

    /**
     * Clears outHits and hit-tests the root with the given flag mask, collecting into outHits
     * through the hits field.
     */
    void dispatchAt(int flags, int x, int y, Vector outHits) {
      hits = outHits;
      hits.setSize(0);
      root.hitTest(flags, x, y);
    }

    // Mouse move: sends leave/enter events and switches the hand cursor over links
    public void mouseMoved(int x, int y) {
      dispatchAt(0xC00000, x, y, hoverNew);
      String status = null;
      boolean needFlush = false;
      boolean urlPre = false;
      boolean urlPost = false;
      // Resetting this before each batch lets Observer handlers with flag 0x20 run only while no
      // other handler has fired in the batch.
      Observer.g_bHaveAnEvent = false;
      for (Enumeration e = hoverOld.elements(); e.hasMoreElements();) {
        Group item = (Group) e.nextElement();
        if (!hoverNew.contains(item)) {
          needFlush = true;
          item.fire(181);
          // An empty status clears the status bar, but only if no other message is already
          // pending.
          status = "";
          if (!urlPre && (item.flags & 0x400000) != 0)
            urlPre = true;
        }
      }
      Observer.g_bHaveAnEvent = false;
      for (Enumeration e = hoverNew.elements(); e.hasMoreElements();) {
        Group item = (Group) e.nextElement();
        if (!hoverOld.contains(item)) {
          needFlush = true;
          item.fire(180);
          if (!urlPost && (item.flags & 0x400000) != 0)
            urlPost = true;
        }
      }
      // After the swap, hoverOld holds the current items and the old vector is reused by the next
      // dispatchAt.
      Vector tmp = hoverOld;
      hoverOld = hoverNew;
      hoverNew = tmp;
      if (statusMsg == null && status != null) {
        needFlush = true;
        statusMsg = status;
      }
      // The cursor changes only when the link flag 0x400000 differs between left and entered
      // items: leaving a link for a plain item gives the default cursor, while moving between two
      // links changes nothing.
      if (urlPost != urlPre && frame != null) {
        cursorType = urlPost ? Frame.HAND_CURSOR : Frame.DEFAULT_CURSOR;
        frame.setCursor(cursorType);
      }
      if (needFlush)
        flushRepaint();
    }

    // Mouse down
    public void mousePressed(int x, int y) {
      // Each item under the pointer gets event 114; pressTargets keeps them for the release.
      dispatchAt(0x400000, x, y, pressTargets);
      if (!pressTargets.isEmpty()) {
        Observer.g_bHaveAnEvent = false;
        for (Enumeration e = pressTargets.elements(); e.hasMoreElements();) {
          Group item = (Group) e.nextElement();
          item.fire(114);
        }
        flushRepaint();
      }
    }

    public void printPages() {
      // The target is not a String, so the queued event has a null target.
      applyWithArg(14, this, null);
    }

    void checkPrint() {
      try {
        // Any Throwable from the probe, including a missing class, selects redirect.
        Class.forName("jDocPrt.PrintGraphics");
        Class.forName("jDocPrt.PrintJob");
        Printer.print(this);
      } catch (Throwable e) {
        Printer.redirect(this);
      }
    }

    // Mouse up: releases pressed items, clicks those still under the pointer
    public void mouseReleased(int x, int y) {
      // Every pressed item gets 115, and those still under the pointer also get 64. The clicked
      // items are the ones in both pressTargets and releaseTargets.
      dispatchAt(0x400000, x, y, releaseTargets);
      Observer.g_bHaveAnEvent = false;
      for (Enumeration e = pressTargets.elements(); e.hasMoreElements();) {
        Group item = (Group) e.nextElement();
        item.fire(115);
        if (releaseTargets.contains(item))
          item.fire(64);
      }
      flushRepaint();
    }

    /**
     * Registers the component so handleEvent sends its events to the item, then adds it to the
     * null layout.
     */
    void addComponent(Component c, Group item) {
      if (componentMap == null)
        componentMap = new Hashtable();
      componentMap.put(c, item);
      add(c);
    }

    void swapDocs() {
      // Before the set changes, all components are removed, each mapped item is reset, and the
      // timers are dropped.
      if (componentMap != null) {
        removeAll();
        for (Enumeration e = componentMap.elements(); e.hasMoreElements();) {
          Group item = (Group) e.nextElement();
          item.reset();
        }
        componentMap = null;
      }
      timers = null;
      // Old previous documents get release(false), then the current set becomes the previous one.
      releaseDocs(prevDocs, false);
      prevDocs = docs;
      docs = new Hashtable();
    }

    /**
     * Makes the loaded document the painted root and allows painting and event handling.
     */
    void attach(PageLoader doc) {
      ready = true;
      topItem = doc.rootFrame;
      root = doc;
    }

    public void run() {
      // A thread that start() has replaced ends too, even when start() came before it woke.
      while (!stopped && thread == Thread.currentThread()) {
        try {
          Thread.sleep(nextDelay());
        } catch (InterruptedException e) {
        }
      }
    }

    // Runs queued events or timers and returns the time to sleep
    synchronized long nextDelay() {
      long result = 1000L;
      if (!ready || events.isEmpty()) {
        long time0 = System.currentTimeMillis();
        long time1 = time0 + 1000L;
        if (timers != null)
          for (Enumeration e = timers.elements(); e.hasMoreElements();) {
            DocElement timer = (DocElement) e.nextElement();
            long time = timer.nextTick(time0);
            if (time < time1 && time > time0)
              time1 = time;
          }
        result = time1 - time0 + 1L;
      } else {
        for (Enumeration e = events.elements(); e.hasMoreElements();) {
          Event ev = (Event) e.nextElement();
          root.handleAction(ev.id, ev.target, ev.arg);
        }
        events.setSize(0);
      }
      flushRepaint();
      return result;
    }

    public void addTimer(DocElement timer) {
      // The vector is created on first use; swapDocs sets it back to null.
      if (timers == null)
        timers = new Vector();
      timers.addElement(timer);
    }

    public void removeTimer(DocElement timer) {
      timers.removeElement(timer);
    }

    public synchronized void start() {
      stopped = false;
      // A new thread is made on each start; the check in run ends any older one. Priority 1 is the
      // lowest.
      thread = new Thread(this);
      thread.start();
      thread.setPriority(1);
    }

    public void finalize() {
      // Both document sets are released with force true and then dropped.
      releaseDocs(prevDocs, true);
      prevDocs = null;
      releaseDocs(docs, true);
      docs = null;
    }

    public synchronized void stop() {
      // The interrupt wakes run so it sees stopped. The far-off move and release send leave and
      // release events to the hovered and pressed items. The flushed offscreen image is rebuilt by
      // createOffscreen on the next paint.
      stopped = true;
      thread.interrupt();
      mouseMoved(-1000, -1000);
      mouseReleased(-1000, -1000);
      if (offscreen != null) {
        offscreen.flush();
        offscreen = null;
      }
    }
}
