/*
 * Unit checks of Group and Slideshow on bare trees built with child. The observed helper appends
 * each fired event kind to fired, so tests can compare the sequence of notifications. The tests
 * cover which actions a plain Group passes on to observers, what a Slideshow reports as its
 * current index moves, and when its timer stops.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Group visibility and dispatch, and the Slideshow's moves, timer and end notifications. */
class GroupsTest {
    List<Integer> fired = new ArrayList<>();

    /**
     * Only the kind is recorded, so the list shows the order and count of notifications whatever
     * target or data came with them.
     */
    Group observed(Group g) {
        g.addObserver(new Observer(null, (byte) 0, (short) 0, (short) 0, null, null) {
            public void handle(int kind, Group target, Object data) {
                fired.add(kind);
            }
        });
        return g;
    }

    /**
     * Both the parent field and the child list are set, because visibility and slideshow moves
     * need the links in both directions.
     */
    static Group child(Group parent) {
        Group g = new Group(parent.doc);
        g.parent = parent;
        parent.add(g);
        return g;
    }

    @Test
    void visibilityPinsAndPropagates() throws Exception {
        Group top = new Group(Browser.applet()), a = child(top), b = child(top), deep = child(b);
        top.applyVisible(true);
        assertTrue(a.visible && b.visible && deep.visible);
        // A direct setVisible(false) sticks: the hide and show from top that follow leave a hidden
        // while b comes back.
        a.setVisible(false);
        top.applyVisible(false);
        top.applyVisible(true);
        assertFalse(a.visible);
        assertTrue(b.visible);
        // With DISABLE_PROPOGATION set, hiding b no longer reaches deep.
        b.flags |= Group.DISABLE_PROPOGATION;
        b.setVisible(false);
        assertTrue(deep.visible);
        top.applyVisible(false);
        // Showing a while top is hidden also shows top, but b stays hidden.
        a.setVisible(true);
        assertTrue(a.visible && top.visible);
        assertFalse(b.visible);
        a.dispatch(Group.TOGGLE_VISIBLE, null);
        assertFalse(a.visible);
    }

    @Test
    void dispatchRunsAndSkipsNavigationOnPlainGroups() throws Exception {
        Slideshow show = new Slideshow(Browser.applet());
        show.dispatch(Group.ACTION_STOP_AUTOREPEAT, null);
        assertFalse(show.isRunning());
        show.dispatch(Group.ACTION_START_AUTOREPEAT, null);
        assertTrue(show.isRunning());
        show.dispatch(Group.TOGGLE_RUNNING, null);
        assertFalse(show.isRunning());
        Group plain = observed(new Group(show.doc));
        // A plain Group ignores navigation kinds. Of these three dispatches, only the unknown kind
        // 99 reaches the observer.
        plain.dispatch(Group.NEXT_ELEMENT, null);
        plain.dispatch(Group.ACTION_GOTO_INDEX, 1);
        plain.dispatch(99, null);
        assertEquals(List.of(99), fired);
    }

    @Test
    void slideshowWrapsAndReportsItsEnds() throws Exception {
        Slideshow show = (Slideshow) observed(new Slideshow(Browser.applet()));
        Group first = child(show), middle = child(show), last = child(show);
        // With three children, setCurrent(0) fires SLIDESHOW_HIT_LAST, then ACTION_GOTO_INDEX and
        // FIRST_ELEMENT, in that order.
        show.setCurrent(0);
        assertTrue(first.active);
        assertEquals(List.of(Group.SLIDESHOW_HIT_LAST, Group.ACTION_GOTO_INDEX, Group.FIRST_ELEMENT), fired.subList(0, 3));
        fired.clear();
        // Going back from index 0 wraps to 2 and fires HIT_FIRST, GOTO_INDEX and LAST_ELEMENT.
        show.move(Group.PREV_ELEMENT);
        assertEquals(2, show.current);
        assertFalse(first.active);
        assertTrue(last.active);
        assertEquals(List.of(Group.SLIDESHOW_HIT_FIRST, Group.ACTION_GOTO_INDEX, Group.LAST_ELEMENT), fired);
        show.move(Group.NEXT_ELEMENT);
        assertEquals(0, show.current);
        // An index past the end is clamped to the last one, 2.
        show.setCurrent(9);
        assertEquals(2, show.current);
        show.selectChild(middle);
        assertEquals(1, show.current);
        // Passing the show itself, which is not one of its children, gives index 0.
        show.selectChild(show);
        assertEquals(0, show.current);
    }

    @Test
    void timerStopsAtTheLastSlideUnlessItLoops() throws Exception {
        Slideshow show = new Slideshow(Browser.applet());
        child(show);
        child(show);
        show.interval = 100;
        show.setCurrent(1);
        show.setRunning(true);
        // nextTick returns the next due time. One millisecond early, it returns the same due time
        // and nothing moves.
        long due = show.nextTime;
        assertEquals(due, show.nextTick(due - 1));
        // At the last of two children and without LOOP, the due tick stops the timer and keeps
        // index 1.
        show.nextTick(due);
        assertFalse(show.isRunning());
        assertEquals(1, show.current);
        show.flags |= Group.LOOP;
        show.setRunning(true);
        due = show.nextTime;
        // With LOOP, the due tick wraps to 0 and returns the due time plus the 100 ms interval.
        assertEquals(due + 100, show.nextTick(due));
        assertEquals(0, show.current);
        assertTrue(show.isRunning());
    }
}
