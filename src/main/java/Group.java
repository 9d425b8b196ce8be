/*
 * Holds an ordered list of child elements and forwards painting, printing, visibility and hit
 * testing to them. Visibility flows down through applyVisible and each child's syncVisible, and
 * showing a group also shows its chain of parents through setVisible. Observers form a singly
 * linked list headed by observers, and fire walks it on every state change. dispatch turns
 * incoming action codes into calls to setRunning, setVisible, setActive or the Slideshow methods,
 * and passes any other code on to the observers. The flags field is read by all of these paths.
 */
import jDocPrt.PrintGraphics;

import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Vector;

public class Group extends DocElement {

	// flags
	static final int IMMUTABLE_VISIBLE = 4;
	static final int DISABLE_PROPOGATION = 8;
	static final int LOOP = 0x10;
	static final int BEHAVIOR_PARENT = 0x20;
	static final int CLIP_CHILDREN = 0x40;
	static final int AUTOMATIC_FIRST_ACTIVATION = 0x80;

	// event and action codes
	static final int NEXT_ELEMENT = 22;
	static final int PREV_ELEMENT = 23;
	static final int TOGGLE_RUNNING = 40;
	static final int TOGGLE_VISIBLE = 42;
	static final int TOGGLE_ACTIVE = 44;
	static final int ACTION_START_AUTOREPEAT = 52;
	static final int ACTION_STOP_AUTOREPEAT = 53;
	static final int FIRST_ELEMENT = 54;
	static final int SLIDESHOW_HIT_FIRST = 55;
	static final int ACTION_SHOW = 56;
	static final int ACTION_HIDE = 57;
	static final int ACTION_ACTIVATE = 58;
	static final int ACTION_DEACTIVATE = 59;
	static final int ACTION_GOTO_INDEX = 60;
	static final int LAST_ELEMENT = 62;
	static final int SLIDESHOW_HIT_LAST = 63;

	// notifications share the codes of the matching actions
	static final int SHOWING = 56;
	static final int HIDING = 57;
	static final int FOCUS_IN = 58;
	static final int FOCUS_OUT = 59;
	
	Transition transition;
	Vector children = new Vector();
	jDoc doc;
	int flags;
	boolean active;
	boolean visible;
	Observer observers;
	Group parent;

	public Group(jDoc doc) {
		this.doc = doc;
	}
	
	public void add(DocElement child) {
		children.addElement(child);
	}
	
	/**
	 * A click that activates the group asks the parent to select it; callers that activate on the
	 * parent's behalf pass false, so the parent is not re-entered.
	 */
	void setActive(boolean status, boolean isClick) {
		if (this.active != status) {
			this.active = status;
			fire(status ? FOCUS_IN : FOCUS_OUT);
			if (isClick && this.active && parent != null) {
				parent.selectChild(this);
			}
		}
	}
	
	public void handleEvent(Event evt) {
	}

	void reset() {
	}
	
	public void paint(Graphics g, Rectangle clip) {
		if (visible && clip.intersects(this)) {
			// With CLIP_CHILDREN the children draw on a copy clipped to the group's bounds, and
			// the group's own rectangle becomes the clip they test against, so the caller's
			// Graphics keeps its clip.
			if ((flags & CLIP_CHILDREN) != 0) {
				g = g.create();
				clip = this;
				g.clipRect(x, y, width, height);
			}
			Enumeration e = children.elements();
			while (e.hasMoreElements()) {
				((DocElement)e.nextElement()).paint(g, clip);
			}
			if ((flags & CLIP_CHILDREN) != 0)
				g.dispose();
		}
	}
	public void print (PrintGraphics pg, Rectangle clip) {
		if (visible && clip.intersects(this)) {
			if ((flags & CLIP_CHILDREN) != 0) {
				pg = (PrintGraphics)pg.create();
				clip = this;
				pg.clipRect(x, y, width, height);
			}
			Enumeration e = children.elements();
			while (e.hasMoreElements()) {
				((DocElement)e.nextElement()).print(pg, clip);
			}
		}
	}

	public void setVisible(boolean status) {
		// propagate down
		if (visible != status) {
			doc.markDirty(this);
			applyVisible(status);
			// propagate up
			if (status && parent != null) {
				parent.setVisible(status);
			}
		}
		// An explicit show clears IMMUTABLE_VISIBLE and an explicit hide sets it, so later
		// syncVisible calls from a parent can hide this group but can no longer show it.
		if (status) {
			flags &= ~IMMUTABLE_VISIBLE;
		} else {
			flags |= IMMUTABLE_VISIBLE;
		}
	}
	
	public Dimension getScrollOffset() {
		return null;
	}
	
	void syncVisible(boolean status) {
		if (visible != status && 
		    ((flags & IMMUTABLE_VISIBLE) == 0 || status == false)) {
			applyVisible(status);
		}
	}
	
	void applyVisible(boolean status) {
		// DISABLE_PROPOGATION stops the change at this group, and its children keep their state.
		applyVisible(status, (flags & DISABLE_PROPOGATION) == 0);
	}
	
	void applyVisible(boolean status, boolean propagate) {
		// a group with a transition is shown or hidden through it
		if (transition != null) {
			doc.requestTransition(this, !status);
		}
		visible = status;
		fire(status ? SHOWING : HIDING);
		if (propagate) {
			Enumeration e = children.elements();
			while (e.hasMoreElements()) {
				((DocElement)e.nextElement()).syncVisible(status);
			}
		}
	}

	/**
	 * Children are tested last to first and their results are OR-ed. The loop stops at
	 * SELECT_FORCED, which no further OR can change. A group whose flags match the options records
	 * itself in doc.hits and turns SELECT_FORCED_PARENT into SELECT_FORCED, which also ends the
	 * caller's loop.
	 */
	short hitTest(int options, int ex, int ey) {
		short descendantResult, parentResult;

		descendantResult = DONT_SELECT;
		parentResult = super.hitTest(options, ex, ey);
		if (visible && parentResult != DONT_SELECT) {
			boolean asParent = (flags & BEHAVIOR_PARENT) != 0;
			boolean asChild = (flags & options) != 0;
			// A group with DISABLE_PROPOGATION tests its children only when it is not a behavior
			// parent and this group or one above it matched the options and set SELECT_ANCHOR.
			boolean mustSelectChild = (flags&DISABLE_PROPOGATION)!=0;
			if (asChild) {
				options |= SELECT_ANCHOR;
			}
			if (!mustSelectChild || 
			    (!asParent && (options&SELECT_ANCHOR)!=0)) {
				for (int i=children.size(); --i>=0; ) {
					descendantResult |= ((DocElement)children.elementAt(i))
					    .hitTest(options, ex, ey);
					if (descendantResult == SELECT_FORCED) {
						break;
					}
				}
			}
			if (asParent) {
				// Result bits nest, so 1 | 3 gives 3 and 3 | 7 gives 7. A behavior parent that
				// must select a child and has one reports SELECT_FORCED_PARENT; otherwise it
				// reports SELECT_PARENT.
				if (mustSelectChild && children.size() > 0) {
					descendantResult |= SELECT_FORCED_PARENT;
				} else {
					descendantResult |= SELECT_PARENT;
				}
			}
			if (asChild && descendantResult != DONT_SELECT) {
				doc.hits.addElement(this);
				if (descendantResult == SELECT_FORCED_PARENT) {
					descendantResult = SELECT_FORCED;
				}
			}
		}
		return descendantResult;
	}

	void addObserver(Observer l) {
		l.next = observers;
		observers = l;
		// Copies the observer's 0xc0 bits into bits 0xc00000 of this group's flags, above
		// SELECT_ANCHOR.
		flags |= (l.flags&0xc0) << 16;
	}
	
	public boolean fire(int code) {
		return fire(code, null);
	}
	
	boolean fire(int code, Object arg) {
		for (Observer l = observers; l != null; l = l.next) {
			l.handle(code, this, arg);
		}
		return true;
	}

	void dispatch(int code, Object arg) {
		boolean toBe = true;
		// The toggle, hide and show cases fall through. For TOGGLE_VISIBLE on a visible group,
		// toBe goes true, then false, and setVisible(false) runs; ACTION_HIDE starts from true and
		// ends false; ACTION_SHOW keeps true. The running and active cases work the same way.
		switch (code) {
		case FIRST_ELEMENT:
		case LAST_ELEMENT:
		case NEXT_ELEMENT:
		case PREV_ELEMENT:
			if (this instanceof Slideshow) {
				((Slideshow)this).move(code);
				return;
			}
			break;

		case TOGGLE_RUNNING:
			toBe = isRunning();
		case ACTION_STOP_AUTOREPEAT:
			toBe = !toBe;
		case ACTION_START_AUTOREPEAT:
			setRunning(toBe);
			return;

		case TOGGLE_VISIBLE:
			toBe = visible;
		case ACTION_HIDE:
			toBe = !toBe;
		case ACTION_SHOW:
			setVisible(toBe);
			return;

		case TOGGLE_ACTIVE:
			toBe = active;
		case ACTION_DEACTIVATE:
			toBe = !toBe;
		case ACTION_ACTIVATE:
			// A null argument counts as a click; Slideshow passes itself here, so activating a
			// slide from setCurrent does not call selectChild again.
			setActive(toBe, arg==null);
			return;

		case ACTION_GOTO_INDEX:
			if (this instanceof Slideshow) {
				((Slideshow)this).setCurrent(
				    ((Number)arg).intValue());
				return;
			}
			break;

		default:
			fire(code, arg);
			break;
		}
	}
}
