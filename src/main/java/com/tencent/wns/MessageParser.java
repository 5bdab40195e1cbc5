package com.tencent.wns;

import com.google.b.e_2;
import com.google.b.k_2;
import com.google.b.n_2;

public abstract class MessageParser extends k_2 {

    /**
     * An n_2 thrown while parsing is printed and turned into null, so callers must check for null.
     * Other exceptions still propagate.
     */
    public static <E extends k_2<E, ?>> E parseOrNull(E defaultInstance, e_2 codedInputStream) {
        try {
            return a(defaultInstance, codedInputStream);
        } catch (n_2 e) {
            e.printStackTrace();
            return null;
        }
    }


}
