package zendesk.messaging.android.internal

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Provides access from anywhere in the Messaging SDK to a state flow that represents the app
 * foreground state, kept up-to-date by observing the process-level [Lifecycle] events.
 */
internal class ProcessLifecycleObserver : LifecycleObserver {

    /**
     * Holds the foreground state of the current process.
     */
    private var mutableForegroundState = MutableStateFlow(false)

    /**
     * Read-only view used to track and propagate the foreground state of the current process.
     */
    val foregroundState: kotlinx.coroutines.flow.StateFlow<Boolean>
        get() = mutableForegroundState

    companion object {
        fun createObserver(): ProcessLifecycleObserver = ProcessLifecycleObserver().also {
            // Adding the observer replays events up to the current state, so if the app is already
            // started, ON_START arrives at once and the flow reads true.
            ProcessLifecycleOwner.get().lifecycle.addObserver(it)
        }

        val processLifecycleScope: CoroutineScope
            get() = ProcessLifecycleOwner.get().lifecycleScope
    }

    /**
     * The process-level ON_STOP comes only after a short delay past the last activity stopping, so
     * a configuration change does not report the app as backgrounded.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppBackgrounded() {
        mutableForegroundState.value = false
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppForegrounded() {
        mutableForegroundState.value = true
    }
}
