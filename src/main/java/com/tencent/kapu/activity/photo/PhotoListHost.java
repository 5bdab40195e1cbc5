/*
 * Gives the photo list its host's album container and lets it show or hide the album title.
 */
package com.tencent.kapu.activity.photo;

import android.view.ViewGroup;

/** The screen that hosts a PhotoListController and its album list. */
public interface PhotoListHost {

    ViewGroup getAlbumContainer();

    void showAlbumTitle();

    void hideAlbumTitle();
}
