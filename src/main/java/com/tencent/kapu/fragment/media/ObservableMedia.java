/*
 * Keeps the listener list shared by the media types and sends start, stop and finish events to
 * every listener in it. addListener ignores duplicates, and both it and the snapshot copy lock on
 * the list.
 */
package com.tencent.kapu.fragment.media;

import java.util.ArrayList;
import java.util.List;

abstract class ObservableMedia implements MediaView {

    private final List<Listener> listeners = new ArrayList<>();

    @Override
    public void addListener(Listener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Callbacks run over a copy taken under the lock, so they run without the lock held. A
     * listener added during a callback is not called in that round.
     */
    protected Listener[] getListeners() {
        synchronized (listeners) {
            Listener[] array = new Listener[listeners.size()];
            listeners.toArray(array);
            return array;
        }
    }

    protected void notifyStart() {
        for (Listener listener : getListeners()) {
            listener.onStart(this);
        }
    }

    protected void notifyStop() {
        for (Listener listener : getListeners()) {
            listener.onStop(this);
        }
    }

    protected void notifyFinish() {
        for (Listener listener : getListeners()) {
            listener.onFinish(this);
        }
    }
}
