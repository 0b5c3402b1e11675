package de.valvidex.core.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The FrameRing class is the history for frames that are being
 * pushed. It own an array list that is being used as the base
 * of a queue that is implemented here. In addition the push method
 * allows to insert new objects into the queue and to remove old
 * objects out of the queue.
 *
 * The FrameRing holds the latest frames in a 2D array
 * of two rows with three slots each.
 * Every frame to insert, gets pushed into the latest position.
 * Once a row is full, the write index
 * moves to the other row and its old frames get overwritten.
 *
 * In addition a simple history exists for the latest 50 frames.
 * Once the history grows beyond that, the older half
 * gets thrown away.
 *
 */
public final class FrameRing
{

    /**
     * Initialize the Frame Grid as a 2 dimensional array
     * to store the latest frames as ring buffer.
     */
    private Frame[][] frameGrid;

    /**
     * The History stores all frames for triggers
     */
    private List<Frame> history = new ArrayList<>();

    /**
     * Initialize the write index to 0
     */
    private int writeIndex;

    /**
     * The Capacity is set to 3
     */
    private int capacity;

    /**
     * Current row marker, shows that we are
     * never going to use more than 2 rows.
     */
    private int currentRow = 0;

    /**
     * Locking concept, used to protect the history list
     */
    private Object historyLock = new Object();

    /**
     * Constructor, initializes object variables
     */
    FrameRing()
    {
        // Two rows of three slots. Push fills the current row, then switches to the other row and
        // overwrites it from slot 0.
        frameGrid = new Frame[2][3];
        writeIndex = 0;
        capacity = 3;
    }

    /**
     * This method takes the latest frame from the ring buffer
     * and optionally pushes it to the history. This way we can always
     * have a latest frame as well as a history.
     *
     * @return Returns the Frame object.
     */
    final Frame takeLatest(final boolean copyToHistory)
    {
        Frame result;
        // WriteIndex is 0 only before the first push, because push always increments it after a
        // reset. This branch then reads slot [1][2], which is still null, so null is returned.
        if (writeIndex == 0)
        {
            //If the previous "current" row is full, we will get the data from
            //there, we can never get real row number because we have only 2 rows in memory
            //so here hardcoded getting previous row as:
            result = frameGrid[currentRow == 0 ? 1 : 0][capacity - 1];
        }
        else
        {
            // The most recent push is always just before writeIndex in the current row.
            result = frameGrid[currentRow][writeIndex - 1];
        }

        // In case there is no result, return null
        if (result == null)
        {
            return null;
        }

        // Add the result frame as history
        synchronized (historyLock)
        {

            // When copyToHistory is false nothing is added, but the size check below still runs.
            if (copyToHistory)
            {
                history.add(result);
            }

            // Ensure that the history does not grow too big
            if (history.size() > 50)
            {
                // Once the size passes 50, the oldest half is dropped. For example, 51 entries
                // lose the first 25 and keep 26.
                history.subList(0, history.size() / 2).clear();
            }

        }

        // Return frame ring data buffer
        return result;
    }

    /**
     * RemoveById will remove the frame,
     * this enables to manage the frame memory by hand.
     *
     * @param id The frame id, a timestamp.
     */
    public final void removeById(long id)
    {
        // Only the first frame with a matching timestamp is removed; any later duplicates stay.
        synchronized (historyLock)
        {
            for (int n = 0; n < history.size(); n++)
            {
                if (history.get(n).timestamp == id)
                {
                    history.remove(n);
                    return;
                }
            }
        }
    }

    /**
     * Removes every frame taken before the given timestamp from the history.
     *
     * @param timestamp The oldest timestamp to keep.
     */
    public final void removeOlderThan(long timestamp)
    {
        synchronized (historyLock)
        {
            for (int n = history.size() - 1; n >= 0; n--)
            {
                if (history.get(n).timestamp < timestamp)
                {
                    history.remove(n);
                }
            }
        }
    }

    /**
     * Pushes a new Frame object
     * into the ring data buffer.
     *
     * @param data A frame object to push.
     */
    public final void push(Frame data)
    {
        // Example: pushes 1 to 3 fill row 0, push 4 moves to row 1 slot 0, and push 7 returns to
        // row 0 and overwrites its oldest frame. A null frame is stored like any other.
        if (writeIndex < capacity)
        {
            // just add frame to the grid
            frameGrid[currentRow][writeIndex] = data;
            // move write index
            writeIndex++;

        }
        // write index being equal to limit -> no more place
        // new row has to be selected
        else
        {
            writeIndex = 0;
            currentRow = currentRow == 0 ? 1 : 0;
            frameGrid[currentRow][writeIndex] = data;
            // move write index
            writeIndex++;
        }
    }

    /**
     * Finds a frame in the history
     * based on the given parameter timestamp.
     *
     * @param id A timestamp.
     *
     * @return a Frame object
     */
    final Frame findById(long id)
    {
        // Linear search that returns the first frame with a matching timestamp, or null if there
        // is none.
        synchronized (historyLock)
        {
            Frame result = null;
            for (int n = 0; n < history.size(); n++)
            {
                // matching frames with the timestamp id
                if (history.get(n).timestamp == id)
                {
                    result = history.get(n);
                    break;
                }
            }
            return result;
        }
    }

    /**
     * Keeps the frame with the given timestamp
     * and removes all other frames from the history.
     *
     * @param frameId A Frame ID, a TimeStamp
     */
    public final void keepOnly(long frameId)
    {
        // When no frame has this timestamp, the history is left unchanged.
        synchronized (historyLock)
        {
            final Frame result = findById(frameId);
            if (result == null)
            {
                return;
            }
            history.clear();
            history.add(result);
        }
    }

    /**
     * Only the history is emptied; the ring slots and the latest frame stay.
     */
    public final void clearHistory()
    {
        synchronized (historyLock)
        {
            history.clear();
        }
    }
}
