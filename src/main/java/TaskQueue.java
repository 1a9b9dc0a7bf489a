/*
 * Tracks the pieces that are currently active for a GameController and calls update on each of
 * them in flush while any are active. activeCount and idle follow add and remove. Match pieces are
 * also collected in pending, and hasSkip and hasColor record whether a skip or color piece is
 * among them.
 */
import java.util.Vector;

public final class TaskQueue {
    private GameController owner = null;
    public boolean idle;
    public boolean hasSkip;
    public boolean hasColor;
    public Vector pending = null;
    private Vector active = null;
    private int activeCount;

    public TaskQueue(GameController owner) {
        this.owner = owner;
        // The queue registers itself as the owner's tasks.
        this.owner.tasks = this;
        idle = true;
        hasSkip = false;
        hasColor = false;
        activeCount = 0;
        active = new Vector();
    }

    public final void flush() {
        if (idle) {
            return;
        }
        // Backwards, so a piece that removes itself does not make the next one miss this tick.
        for (int i = active.size() - 1; i >= 0; i--) {
            Piece current = (Piece) active.elementAt(i);
            current.update();
        }
    }

    public final void addPending(Piece piece) {
        if (pending == null)
            pending = new Vector();
        pending.addElement(piece);
    }

    /**
     * The skip and color flags latch: once set, they stay true until clearPending. A non-match
     * piece is appended only if it is not already active.
     */
    public final void add(Piece piece, boolean isMatch) {
        if (isMatch) {
            addPending(piece);
            if (!hasSkip)
                hasSkip = piece.type == Piece.TYPE_SKIP;
            if (!hasColor)
                hasColor = piece.type == Piece.TYPE_COLOR;
            activeCount++;
            idle = false;
            active.addElement(piece);
            return;
        }
        if (!active.contains(piece)) {
            activeCount++;
            idle = false;
            active.addElement(piece);
        }
    }

    /**
     * The count drops even when the piece was not in the list, and it is clamped at 0, which makes
     * the queue idle again.
     */
    public final void remove(Piece piece) {
        active.removeElement(piece);
        activeCount--;
        if (activeCount <= 0) {
            idle = true;
            activeCount = 0;
        }
    }

    /**
     * Expects pending to have been created by an earlier addPending.
     */
    public final void clearPending() {
        pending.removeAllElements();
        hasColor = false;
        hasSkip = false;
    }

    /**
     * Sets both lists to null. addPending recreates pending, but nothing here recreates active.
     */
    public final void reset() {
        active = null;
        pending = null;
    }
}
