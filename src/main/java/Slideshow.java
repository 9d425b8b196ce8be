/*
 * A group that keeps one child, at index current, selected at a time, stepping through the
 * children on a timer registered with doc or on navigation codes. Every change goes through
 * setCurrent, which deactivates the old child, activates the new one and fires notifications at
 * the ends of the list.
 */
import java.util.Enumeration;

public class Slideshow extends Group {
	int current = -1;
	long interval;
	boolean running;
	long nextTime;

	public Slideshow(jDoc doc) {
		super(doc);
	}

	void linkChildren(PageLoader context) {
		Enumeration e = children.elements();
		if (e.hasMoreElements()) {
			// Each child gets two observers built with the SHOWING and FOCUS_IN codes in both
			// orders. Each child also gets IMMUTABLE_VISIBLE, so the slideshow's own visibility
			// sync can only hide it.
			Observer l = new Observer(context, (byte)1, (short)SHOWING, (short)FOCUS_IN, null, null);
			Observer d = new Observer(context, (byte)1, (short)FOCUS_IN, (short)SHOWING, null, null);
			do {
				Group child = (Group)e.nextElement();
				child.addObserver(l);
				child.addObserver(d);
				child.flags |= IMMUTABLE_VISIBLE;
			} while (e.hasMoreElements());
		}
	}

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean status) {
		if (status != running) {
			if (status) {
				doc.addTimer(this);
				nextTime = System.currentTimeMillis() + interval;
			} else {
				doc.removeTimer(this);
				nextTime = 0;
			}
			running = status;
		}
	}

	public long nextTick(long now) {
		if (now < nextTime) {
			return nextTime;
		}
		int size = children.size();
		// Without LOOP the show stops on the last child instead of wrapping back to 0.
		if ((flags & LOOP) == 0 && current == size - 1) {
			setRunning(false);
		} else {
			move(NEXT_ELEMENT);
			nextTime = now + interval;
		}
		return nextTime;
	}

	void move(int code) {
		int i,k;

		k = children.size();
		// change selected
		switch (code) {
		case NEXT_ELEMENT:
			// Indices wrap: with 4 children, NEXT from 3 gives 0 and PREV from 0 gives 3; from -1,
			// NEXT gives 0.
			i = (current + 1) % k;
			break;

		case PREV_ELEMENT:
			i = (current + k - 1) % k;
			break;

		case LAST_ELEMENT:
			i = k - 1;
			break;

		default:
			i = 0;
		}
		setCurrent(i);
	}

	public void selectChild(DocElement element) {
		int i = children.indexOf(element);
		setCurrent(i);
	}

	public void setCurrent(int i) {
		int old, size;

		size = children.size();
		// Out-of-range indices are clamped, so 7 with 5 children becomes 4, and -1 from indexOf
		// becomes 0.
		if (i < 0) {
			i = 0;
		} else if (i >= size) {
			i = size-1;
		}
		if (current != i) {
			old = current;
			current = i;
			if (old != -1) {
				((Group)children.elementAt(old)).dispatch(ACTION_DEACTIVATE, this);
			}
			if (transition != null) {
				doc.requestTransition(this, i < old);
			}
			if (old == 0 || (old == -1 && i != 0)) {
				fire(SLIDESHOW_HIT_FIRST);
			}
			if (old + 1 == size || (old == -1 && i + 1 != size)) {
				fire(SLIDESHOW_HIT_LAST);
			}
			if (i != -1) {
				((Group)children.elementAt(i)).dispatch(ACTION_ACTIVATE, this);
			}
			fire(ACTION_GOTO_INDEX, new Integer(i));
		}
		// report reaching either end
		if (i == 0) {
			fire(FIRST_ELEMENT);
		}
		if (i + 1 == size) {
			fire(LAST_ELEMENT);
		}
	}

	void applyVisible(boolean status) {
		if (!status) {
			setRunning(false);
		}
		// With AUTOMATIC_FIRST_ACTIVATION, showing does not sync the children; hiding always does.
		applyVisible(status, 
			     (flags&AUTOMATIC_FIRST_ACTIVATION)==0 || !status);
		if (current == -1) {
			setCurrent(0);
		}
	}
}
