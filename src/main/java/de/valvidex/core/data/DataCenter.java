/*
 * Holds two frame rings, each behind its own lock, and fans out notifications to listeners grouped
 * by service type. Calls that read or remove primary frames go through ringLock to primaryRing,
 * and calls that read secondary frames go through secondaryLock to secondaryRing, so the two rings
 * never block each other. Listeners are kept in four lists, one per ServiceType. notifyListeners
 * calls them in the order they were added.
 */
package de.valvidex.core.data;

import de.valvidex.core.util.Stopwatch;

import java.util.ArrayList;
import java.util.List;

public class DataCenter implements Runnable
{
    public SecurityFrameListener securityListener;
    public FramePair primaryPair;
    public FramePair secondaryPair;
    private String centerName = "IDNOW_DATA_CENTER";
    private int timeoutSeconds = 30;
    private List<DataCenterListener> imageListeners = new ArrayList<>();
    private List<DataCenterListener> planeListeners = new ArrayList<>();
    private List<DataCenterListener> networkListeners = new ArrayList<>();
    private List<DataCenterListener> messageListeners = new ArrayList<>();
    /**
     * Only frames passed to a take call with recording on reach a ring's history, which the
     * lookups and removals here search.
     */
    public FrameRing primaryRing = new FrameRing();
    public FrameRing secondaryRing = new FrameRing();
    /**
     * Each lock covers one ring, so a call on the primary ring can run while a call on the
     * secondary ring is in progress.
     */
    public Object ringLock = new Object();
    public Object secondaryLock = new Object();

    public DataCenter()
    {
        final Stopwatch timer = new Stopwatch();
        timer.reset();
        timer.tick();
    }

    /**
     * Searches only the primary history, not the latest slots. It returns null when no recorded
     * frame has exactly this timestamp.
     */
    public final Frame getFrame(long timestamp)
    {
        synchronized (ringLock)
        {
            return primaryRing.findById(timestamp);
        }
    }

    /**
     * Returns the most recently pushed primary frame, or null before any push. With record true
     * the frame is also appended to the history, which is cut to its newer half once it passes 50
     * entries.
     */
    public final Frame takeLatestFrame(final boolean record)
    {
        synchronized (ringLock)
        {
            return primaryRing.takeLatest(record);
        }
    }

    /**
     * Does nothing for a type with no listeners. A listener added twice is notified twice.
     */
    public final void notifyListeners(ServiceType serviceType)
    {
        switch (serviceType)
        {
            case IMAGE_SERVICE:
                for (DataCenterListener dataCenterListener : imageListeners)
                {
                    dataCenterListener.dataCenterNotify();
                }
                break;

            case PLANE_SERVICE:
                for (DataCenterListener dataCenterListener : planeListeners)
                {
                    dataCenterListener.dataCenterNotify();
                }
                break;

            case NETWORK_SERVICE:
                for (DataCenterListener dataCenterListener : networkListeners)
                {
                    dataCenterListener.dataCenterNotify();
                }
                break;

            case MESSAGE_SERVICE:
                for (DataCenterListener dataCenterListener : messageListeners)
                {
                    dataCenterListener.dataCenterNotify();
                }
                break;
        }
    }

    /**
     * Appends without checking for duplicates, so the same listener can be registered more than
     * once.
     */
    public final void addListener(ServiceType service, DataCenterListener listener)
    {
        switch (service)
        {
            case IMAGE_SERVICE:
                imageListeners.add(listener);
                break;

            case PLANE_SERVICE:
                planeListeners.add(listener);
                break;

            case NETWORK_SERVICE:
                networkListeners.add(listener);
                break;

            case MESSAGE_SERVICE:
                messageListeners.add(listener);
                break;
        }
    }

    @Override
    public void run() {
    }

    /**
     * Like getFrame, but it searches the secondary history under secondaryLock.
     */
    public final Frame getSecondFrame(long timestamp)
    {
        synchronized (secondaryLock)
        {
            return secondaryRing.findById(timestamp);
        }
    }

    public final Frame takeSecondFrame(final boolean record)
    {
        synchronized (secondaryLock)
        {
            return secondaryRing.takeLatest(record);
        }
    }

    /**
     * Removes only the first history entry with this timestamp. The ring slots keep the frame, so
     * takeLatestFrame can still return it.
     */
    public final void removeFrame(long timestamp)
    {
        synchronized (ringLock)
        {
            primaryRing.removeById(timestamp);
        }
    }
}
