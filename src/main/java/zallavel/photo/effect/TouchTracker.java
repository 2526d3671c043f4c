/*
 * Tracks each finger in three parallel lists that share an index: its pointer id, its position
 * now, and its position before the last move. Index order is the order the fingers went down.
 * update must be given every event of a gesture in turn. A first down clears everything, and an up
 * or cancel clears it too. A finger that goes down while maxPointers fingers are tracked is never
 * added, even after a slot frees.
 */
package zallavel.photo.effect;

import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * Follows up to maxPointers fingers that are down, in the order they went down, with each one's
 * position now and before the last move.
 */
public class TouchTracker {
    private final int maxPointers;
    /**
     * Every add, remove and clear touches all three lists together, so index i means the same
     * finger in each.
     */
    private final ArrayList<Integer> ids = new ArrayList<Integer>();
    private final ArrayList<Vector2> positions = new ArrayList<Vector2>();
    private final ArrayList<Vector2> prevPositions = new ArrayList<Vector2>();

    public TouchTracker(int maxPointers) {
        this.maxPointers = maxPointers;
    }

    public void update(MotionEvent event) {
        int index = event.getActionIndex();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clear();
                // fall through: the first finger is added as any other
            case MotionEvent.ACTION_POINTER_DOWN:
                if (ids.size() < maxPointers) {
                    ids.add(event.getPointerId(index));
                    positions.add(new Vector2(event.getX(index), event.getY(index)));
                    // Before the first move, prevPositions starts equal to positions, so the first
                    // move's previous spread is the spread at the moment of the down.
                    prevPositions.add(new Vector2(event.getX(index), event.getY(index)));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < ids.size(); i++) {
                    // Pointer indices in an event shift as fingers lift, so each tracked id is
                    // mapped to its index in this event. A finger missing from the event (index
                    // -1) keeps its old values.
                    int pointerIndex = event.findPointerIndex(ids.get(i));
                    if (pointerIndex >= 0) {
                        // The old position is copied out before it is overwritten. set writes into
                        // the existing Vector2, so a caller holding a returned vector sees it
                        // change.
                        prevPositions.get(i).set(positions.get(i));
                        positions.get(i).set(event.getX(pointerIndex), event.getY(pointerIndex));
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting a finger that was never tracked finds -1 and changes nothing.
                int i = ids.indexOf(event.getPointerId(index));
                if (i >= 0) {
                    ids.remove(i);
                    positions.remove(i);
                    prevPositions.remove(i);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                clear();
                break;
        }
    }

    private void clear() {
        ids.clear();
        positions.clear();
        prevPositions.clear();
    }

    public int getPointerCount() {
        return ids.size();
    }

    public Vector2 getPointer(int i) {
        return positions.get(i);
    }

    public Vector2 getPosition(int i) {
        return positions.get(i);
    }

    public Vector2 getPrevPointer(int i) {
        return prevPositions.get(i);
    }

    /**
     * The vector from finger i to finger j. For example, i at (100, 100) and j at (200, 100) gives
     * (100, 0).
     */
    public Vector2 getDelta(int i, int j) {
        return delta(positions.get(i), positions.get(j));
    }

    /**
     * Compared with getDelta, this gives the change in the fingers' spread over the last move: the
     * ratio of lengths for zoom, and Vector2.angleBetween for turn.
     */
    public Vector2 getPrevDelta(int i, int j) {
        return delta(prevPositions.get(i), prevPositions.get(j));
    }

    private static Vector2 delta(Vector2 from, Vector2 to) {
        return new Vector2(to.getX() - from.getX(), to.getY() - from.getY());
    }
}
