/*
 * Request builder whose chained methods return GlideRequestBuilder<TranscodeType> rather than the
 * superclass type, so callers keep the typed API across calls. Each inherited single-letter
 * override forwards to a named method, and that named method calls the superclass version through
 * super and casts the result, so the two never call each other in a loop. Instances are made by
 * GlideRequestManager.as, since the constructor is package-private.
 */
package com.tencent.kapu.glide;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.f.d_2;
import com.bumptech.glide.f.e_2;
import com.bumptech.glide.j_2;
import com.bumptech.glide.k_2;

import java.io.File;

@SuppressWarnings("unused")
public class GlideRequestBuilder<TranscodeType> extends j_2<TranscodeType> implements Cloneable {

    // Base-class entry points forward to the typed variants below.
    @Override
    public j_2 a(Uri uri) {
        return loadUri(uri);
    }

    @Override
    public j_2 a(d_2 transitionOptions) {
        return transition(transitionOptions);
    }

    @Override
    public j_2 a(e_2 requestOptions) {
        return apply(requestOptions);
    }

    @Override
    public j_2 a(j_2 thumbnailRequest) {
        return thumbnail(thumbnailRequest);
    }

    @Override
    public j_2 a(File file) {
        return loadFile(file);
    }

    @Override
    public j_2 a(Integer resourceId) {
        return loadResourceId(resourceId);
    }

    @Override
    public j_2 a(Object model) {
        return load(model);
    }

    @Override
    public j_2 a(String url) {
        return loadString(url);
    }

    @Override
    public j_2 b() {
        return copy();
    }

    @Override
    public j_2 b(d_2 transitionOptions) {
        return transitionOptions(transitionOptions);
    }

    /**
     * Package-private, so only code in com.tencent.kapu.glide can create builders; all four
     * arguments go unchanged to the superclass constructor.
     */
    GlideRequestBuilder(com.bumptech.glide.d_2 assetLoader, k_2 manager, Class<TranscodeType> clazz, Context context) {
        super(assetLoader, manager, clazz, context);
    }

    /**
     * The cast is checked at run time against GlideRequestBuilder only, so it throws
     * ClassCastException if the superclass returns an object of another class; the same holds for
     * every typed method below.
     */
    public GlideRequestBuilder<TranscodeType> apply(e_2 requestOptions) {
        return (GlideRequestBuilder<TranscodeType>) super.a(requestOptions);
    }

    public GlideRequestBuilder<TranscodeType> transition(d_2<TranscodeType> transitionOptions) {
        return (GlideRequestBuilder<TranscodeType>) super.a(transitionOptions);
    }

    /**
     * Calls the superclass b overload, while transition calls the a overload; both take the same
     * argument type, so pick the one whose superclass behaviour is wanted.
     */
    public GlideRequestBuilder<TranscodeType> transitionOptions(d_2<TranscodeType> transitionOptions) {
        return (GlideRequestBuilder<TranscodeType>) super.b(transitionOptions);
    }

    public GlideRequestBuilder<TranscodeType> thumbnail(j_2<TranscodeType> thumbnailRequest) {
        return (GlideRequestBuilder<TranscodeType>) super.a(thumbnailRequest);
    }

    public GlideRequestBuilder<TranscodeType> load(Object model) {
        return (GlideRequestBuilder<TranscodeType>) super.a(model);
    }

    public GlideRequestBuilder<TranscodeType> loadString(String url) {
        return (GlideRequestBuilder<TranscodeType>) super.a(url);
    }

    public GlideRequestBuilder<TranscodeType> loadUri(Uri uri) {
        return (GlideRequestBuilder<TranscodeType>) super.a(uri);
    }

    public GlideRequestBuilder<TranscodeType> loadFile(File file) {
        return (GlideRequestBuilder<TranscodeType>) super.a(file);
    }

    public GlideRequestBuilder<TranscodeType> loadResourceId(Integer resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.a(resourceId);
    }

    public GlideRequestBuilder<TranscodeType> copy() {
        return (GlideRequestBuilder<TranscodeType>) super.b();
    }

    /**
     * Returns the result of copy, so clone follows the superclass b method rather than
     * Object.clone.
     */
    @Override
    public Object clone() {
        return copy();
    }
}
