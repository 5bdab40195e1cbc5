/*
 * Process-wide singleton that admits one FeedPublisher at a time and tells ValueConsumer listeners
 * which publisher is active, or null when none is. FeedPublisher.publish calls start, which claims
 * the slot and attaches an internal observer. When that publisher succeeds or fails, the observer
 * detaches itself, frees the slot and notifies the listeners with null.
 */
package com.tencent.kapu.feeds.publish;

import android.database.Observable;

import com.tencent.kapu.function.ValueConsumer;

public class FeedPublisherManager extends Observable {

    private static final FeedPublisherManager INSTANCE = new FeedPublisherManager();

    public static FeedPublisherManager getInstance() {
        return INSTANCE;
    }

    private FeedPublisherManager() {
    }

    private FeedPublisher current;

    /**
     * Ignores events from any publisher other than current, so a stale callback cannot clear a
     * newer one.
     */
    private FeedPublisher.PublishObserver listener = new FeedPublisher.PublishObserver() {
        @Override
        public void onStatusChanged(FeedPublisher pub, int progress) {

        }

        @Override
        public void onSucceeded(FeedPublisher pub, String feedId, long time, String msg, String shareId) {
            synchronized (lock) {
                if (current == pub) {
                    // Detaching mid-notification works because FeedPublisher iterates a snapshot
                    // of its observers.
                    current.removeObserver(listener);
                    current = null;
                    notifyListeners(null);
                }
            }
        }

        @Override
        public void onFailed(FeedPublisher pub, int stage, long code, String message) {
            synchronized (lock) {
                if (current == pub) {
                    current.removeObserver(listener);
                    current = null;
                    notifyListeners(null);
                }
            }

        }
    };

    /**
     * The singleton itself is the monitor guarding current and the listener list.
     */
    private final Object lock = this;

    @Override
    public void registerObserver(Object observer) {
        addListener((ValueConsumer<FeedPublisher>) observer);
    }

    @Override
    public void unregisterObserver(Object observer) {
        removeListener((ValueConsumer<FeedPublisher>) observer);
    }

    /**
     * Package-private, so it is reached through FeedPublisher.publish. notify false matters
     * because publish calls this before resetting status, and replaying an old failure would clear
     * current at once.
     */
    void start(FeedPublisher publisher) throws PublishException {
        synchronized (lock) {
            if (current != null) {
                throw new PublishException("There is already a FeedPublisher being processed!");
            } else {
                current = publisher;
                current.addObserverAndNotify(listener, false);
                notifyListeners(current);
            }
        }
    }

    public void addListener(ValueConsumer<FeedPublisher> observer) {
        addListenerAndNotify(observer, true);
    }

    /**
     * With notify true the listener at once receives current, which is null when idle.
     */
    public void addListenerAndNotify(ValueConsumer<FeedPublisher> observer, boolean notify) {
        synchronized (lock) {
            super.registerObserver(observer);
            if (notify) {
                observer.accept(current);
            }
        }
    }

    public void removeListener(ValueConsumer<FeedPublisher> observer) {
        synchronized (lock) {
            super.unregisterObserver(observer);
        }
    }

    @Override
    public void unregisterAll() {
        synchronized (lock) {
            super.unregisterAll();
        }
    }

    /**
     * Called only while lock is held, from start and from the internal observer.
     */
    private void notifyListeners(FeedPublisher pub) {
        for (int i = 0; i < mObservers.size(); ++i) {
            ((ValueConsumer<FeedPublisher>) mObservers.get(i)).accept(pub);
        }
    }

    public boolean isBusy() {
        synchronized (lock) {
            return current != null;
        }
    }
}
