package id.paprika.paprika.helper;

import android.os.Handler;
import android.os.Message;

import java.util.Vector;

/**
 * A pausable Handler that queues messages while paused.
 * <p/>
 * To construct one, implement processMessage to handle the
 * messages and shouldQueue to decide which messages to keep while paused.
 */
public abstract class PausableHandler extends Handler {
    /**
     * Holds copies of the messages kept while paused, in arrival order.
     */
    final Vector<Message> queue = new Vector<>();
    private boolean paused;

    /**
     * Process all messages that were queued.
     */
    public final void flushQueue() {
        paused = false;

        // Process all of the enqueued messages.
        while (queue.size() > 0) {
            final Message msg = queue.elementAt(0);
            queue.removeElementAt(0);
            // Queued messages are sent back through the looper instead of being processed here. If
            // pause() is called before they run, they are queued again.
            sendMessage(msg);
        }
    }

    /**
     * Pause the Handler. This puts us into an enqueue-only mode.
     */
    public final void pause() {
        paused = true;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (paused) {
            if (shouldQueue(msg)) {
                // Enqueue any messages.
                final Message newMsg = new Message();
                // The Looper recycles the incoming Message once handleMessage returns, so a copy
                // is queued instead.
                newMsg.copyFrom(msg);
                queue.add(newMsg);
            }
        } else {
            processMessage(msg);
        }
    }


    /**
     * Must be implemented by the subclass to process messages.
     */
    protected abstract void processMessage(Message msg);

    /**
     * Must be implemented by the subclass to decide which messages to queue (and which messages to drop).
     */
    protected abstract boolean shouldQueue(Message msg);
}
