/*
 * Marker interface with no methods, registered through addStateListener.
 */
package com.tencent.kapu.music;

public interface MusicPlayStateListener {

}
