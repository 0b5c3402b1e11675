/*
 * Buffers session result messages in a priority queue and hands them one at a time to a
 * SessionResultView. dispatchNext keeps a gap of more than 3000 ms after lastShownAt before
 * showing the next message, and re-posts itself on a Handler when it is called too early.
 * User-feedback messages go to showStatus, and every other type goes to onSessionResult.
 */
package de.valvidex.core.ui.presenters;

import android.os.Handler;

import de.valvidex.core.dto.SessionResult;
import de.valvidex.core.ui.viewinterface.SessionResultView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.PriorityQueue;

public final class MessageQueuePresenter {
    public static int activeInstances;
    public boolean showing;
    private SessionResultView      view;
    public long lastShownAt;
    public final ArrayList<String> userFeedbackKeys;
    public final ArrayList<String> confirmationKeys;
    public final PriorityQueue<SessionResult> pendingMessages;

    public MessageQueuePresenter(SessionResultView resultView) {
        this.showing = false;
        this.userFeedbackKeys = new ArrayList<>(Arrays.asList(
                "idnow.platform.userfeedback.no.corners",
                "idnow.platform.userfeedback.wrong.document",
                "idnow.platform.userfeedback.wrong.document.side",
                "idnow.platform.userfeedback.ocr.unclear",
                "idnow.platform.userfeedback.documentFaceImage.notVisible"));
        this.confirmationKeys = new ArrayList<>(Arrays.asList(
                "idnow.platform.confirmation.expiredDocument",
                "idnow.platform.confirmation.underAge"));
        // The capacity of 5 is only a sizing hint. The comparator makes poll return the entry with
        // the smallest priority number first.
        this.pendingMessages = new PriorityQueue<>(5, new PriorityComparator());
        activeInstances = 0;
        this.view = resultView;
        this.lastShownAt = 0;
    }

    public final void dispatchNext(boolean checkDelay) {
        // The loop body runs at most once: it either breaks to dispatch now or schedules a retry
        // and returns. For example, with lastShownAt 10000 and now 11200, diff is 1200, so the
        // retry runs in 1800 ms. new Handler() binds to the calling thread's Looper, so this path
        // needs a Looper thread.
        while (checkDelay) {
            long systemTime = System.currentTimeMillis();
            long diff = systemTime - lastShownAt;
            if (diff > 3000L) break;
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    // The retry passes false, so it dispatches without checking the gap again.
                    dispatchNext(false);
                }
            }, 3000 - diff);
            return;
        }

        SessionResult sr = pendingMessages.poll();
        // An empty queue makes poll return null, and then nothing is shown.
        if (sr != null) {
            if (sr.type == SessionResult.UiMessageType.USER_FEEDBACK) {
                this.view.showStatus(sr.titleKey, sr.descriptionKey, sr.displayDuration);
            } else {
                this.view.onSessionResult(sr);
            }
        }
    }

    public final boolean hasPending() {
        return pendingMessages.size() > 0;
    }

    /** Orders messages by ascending priority. */
    static final class PriorityComparator implements Comparator<SessionResult> {
        @Override
        public final int compare(SessionResult m1, SessionResult m2) {
            return Integer.compare(m1.priority, m2.priority);
        }
    }
}
