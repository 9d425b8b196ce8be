/*
 * Draws an image into its bounds, stretched when created with a nonzero flag code. As the image's
 * observer, it marks repainted areas dirty in doc while the image loads. The first completed draw
 * or final load status fires LAST_ELEMENT on the parent once.
 */
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;

public class ImageElement extends DocElement implements ImageObserver {
	Image image;
	boolean needsReload = true;
	boolean drawn;
	boolean scaled;
	boolean notified = false;
	Group parent;
	jDoc doc;

	public ImageElement(Image image, jDoc doc, Group parent, int flagCode) {
		this.image = image;
		this.doc = doc;
		scaled = flagCode != 0;
		this.parent = parent;
	}

	public void paint(Graphics g, Rectangle clip) {
		if (intersects(clip)) {
			if (image == null) {
				return;
			}
			// drawing may throw; then the image is dropped
			try {
				if (scaled) {
					drawn = g.drawImage(image, x, y, width, height, this);
				} else {
					drawn = g.drawImage(image, x, y, this);
				}
				// the parent is notified only once
				if (drawn) {
					if (!notified) {
						parent.fire(Group.LAST_ELEMENT);
						notified = true;
					}
				} else {
					needsReload = false;
				}
			} catch (Error e) {
				needsReload = true;
				drawn = false;
				image = null;
			}
		}
	}
	
	public boolean imageUpdate(Image image, int status, 
				   int x, int y, int width, int height) {
		boolean keepRunning = true;
		synchronized (doc) {
			// Returning false ends further updates. A SOMEBITS region is offset by the element's
			// position, so x 10 at element x 100 marks x 110.
			if (needsReload || (status&(ALLBITS|ERROR|ABORT)) != 0) {
				if ((status&ALLBITS) != 0) {
					drawn = true;
					doc.markDirty(this);
				}
				needsReload = true;
				if (!notified) {
					parent.fire(Group.LAST_ELEMENT);
					notified = true;
				}
				keepRunning = false;
			} else if ((status&FRAMEBITS) != 0) {
				doc.markDirty(this);
			} else if ((status&SOMEBITS) != 0) {
				doc.markDirty(new Rectangle(x + this.x, y + this.y, width, height));
			} 
		}
		return keepRunning;
	}
}
