/*
 * Request manager that hands out GlideRequestBuilder instances and keeps its stored options as
 * GlideRequestOptions. The inherited single-letter entry points forward to named methods that call
 * the superclass through super and cast the result, except as, which builds the
 * GlideRequestBuilder itself. The protected options setter wraps any plain options object before
 * the superclass stores it.
 */
package com.tencent.kapu.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.d_2;
import com.bumptech.glide.f.e_2;
import com.bumptech.glide.j_2;
import com.bumptech.glide.k_2;
import com.bumptech.glide.manager.h_2;
import com.bumptech.glide.manager.m_2;

import java.io.File;

@SuppressWarnings({"unchecked", "UnusedReturnValue", "unused"})
public class GlideRequestManager extends k_2 {
    // All four arguments pass unchanged to the superclass constructor.
    public GlideRequestManager(
            d_2 assetLoader,
            h_2 host,
            m_2 treeNode,
            Context context
    ) {
        super(assetLoader, host, treeNode, context);
    }

    // Base-class entry points forward to the typed variants below.
    @Override
    public j_2 a(Uri uri) {
        return loadUri(uri);
    }

    @Override
    public j_2 a(File file) {
        return loadFile(file);
    }

    // Any builder requested through the inherited class-based entry point is created by as, so it
    // is always a GlideRequestBuilder.
    @Override
    public j_2 a(Class resourceClass) {
        return as(resourceClass);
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
    public j_2 a(String string) {
        return loadString(string);
    }

    @Override
    public j_2 f() {
        return asBitmap();
    }

    @Override
    public j_2 g() {
        return asGif();
    }

    @Override
    public j_2 h() {
        return asDrawable();
    }

    @Override
    public j_2 i() {
        return asFile();
    }

    // The cast succeeds only if the superclass returns a GlideRequestBuilder for this call;
    // otherwise it throws ClassCastException. The same holds for the other typed methods that call
    // super.
    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder<Drawable>) super.h();
    }

    public GlideRequestBuilder<Bitmap> asBitmap() {
        return (GlideRequestBuilder<Bitmap>) super.f();
    }

    public GlideRequestBuilder<File> asFile() {
        return (GlideRequestBuilder<File>) super.i();
    }

    public GlideRequestBuilder<Drawable> loadString(String string) {
        return (GlideRequestBuilder<Drawable>) super.a(string);
    }

    public GlideRequestBuilder<Drawable> loadUri(Uri uri) {
        return (GlideRequestBuilder<Drawable>) super.a(uri);
    }

    public GlideRequestBuilder<Drawable> loadFile(File file) {
        return (GlideRequestBuilder<Drawable>) super.a(file);
    }

    public GlideRequestBuilder<Drawable> loadResourceId(Integer resourceId) {
        return (GlideRequestBuilder<Drawable>) super.a(resourceId);
    }

    public GlideRequestBuilder<Drawable> load(Object model) {
        return (GlideRequestBuilder<Drawable>) super.a(model);
    }

    // Passes the inherited fields a and b as the builder's first and fourth constructor arguments,
    // and this manager as the second.
    public <ResourceType> GlideRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        return new GlideRequestBuilder<>(a, this, resourceClass, b);
    }

    public GlideRequestBuilder<com.bumptech.glide.c.d.e.c_2> asGif() {
        return (GlideRequestBuilder<com.bumptech.glide.c.d.e.c_2>) super.g();
    }

    // Options that are not already GlideRequestOptions are wrapped so the typed methods stay available.
    @Override
    protected void a(e_2 newOptions) {
        // An instance that is already GlideRequestOptions is stored as given; anything else is
        // merged into a fresh GlideRequestOptions through apply, so later typed calls on the
        // stored options still find the subclass.
        if (newOptions instanceof GlideRequestOptions) {
            super.a(newOptions);
        } else {
            super.a(new GlideRequestOptions().apply(newOptions));
        }
    }
}
