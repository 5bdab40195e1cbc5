/* Stand-in for the WNS base library's LazySingleton (private library of the maker). */
package com.tencent.base.util;

public abstract class LazySingleton<T> {
    private volatile T instance;

    /** Subclasses override create() or newInstance(). */
    protected T create() {
        return newInstance();
    }

    protected T newInstance() {
        throw new UnsupportedOperationException("override create() or newInstance()");
    }

    public final T get() {
        if (instance == null) {
            synchronized (this) {
                if (instance == null) {
                    instance = create();
                }
            }
        }
        return instance;
    }
}
