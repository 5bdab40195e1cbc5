/*
 * Request options whose chained calls keep the subclass type. Every inherited single-letter
 * override forwards to a named final method, and the named method calls the superclass overload
 * through super and casts the result; because the named methods use super, the pair never
 * recurses. GlideRequestManager relies on this class when it wraps plain options, and copy, clone
 * and apply all come back as this type when the superclass returns one.
 */
package com.tencent.kapu.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.c.b.i_2;
import com.bumptech.glide.c.d.a.k_2;
import com.bumptech.glide.c.j_2;
import com.bumptech.glide.c.n_2;
import com.bumptech.glide.f.e_2;
import com.bumptech.glide.h_2;

/**
 * Request options whose builder methods return {@link GlideRequestOptions} instead of the base type.
 */
@SuppressWarnings("unused")
public final class GlideRequestOptions extends e_2 implements Cloneable {

    // Base-class entry points forward to the typed variants below.
    @Override
    public e_2 a() {
        return copy();
    }

    @Override
    public e_2 a(float sizeMultiplier) {
        return sizeMultiplier(sizeMultiplier);
    }

    /**
     * Routes the lone-int overload to overrideSizeOption, which is distinct from errorResource and
     * threadPriority even though all three take one int; they reach the superclass a, b and c
     * overloads respectively.
     */
    @Override
    public e_2 a(int resourceId) {
        return overrideSizeOption(resourceId);
    }

    @Override
    public e_2 a(int width, int height) {
        return override(width, height);
    }

    @Override
    public e_2 a(Drawable drawable) {
        return placeholder(drawable);
    }

    @Override
    public e_2 a(k_2 diskCacheStrategy) {
        return diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public e_2 a(j_2 option, Object value) {
        return setOption(option, value);
    }

    @Override
    public e_2 a(n_2 transformation) {
        return transform(transformation);
    }

    /**
     * Merging another options object goes through apply, which GlideRequestManager uses to convert
     * plain options into this class.
     */
    @Override
    public e_2 a(e_2 other) {
        return apply(other);
    }

    @Override
    public e_2 a(h_2 priority) {
        return priority(priority);
    }

    @Override
    public e_2 a(boolean skip) {
        return skipMemoryCache(skip);
    }

    /**
     * The array form is routed to the varargs transforms, so callers may pass either separate
     * arguments or an array.
     */
    @Override
    public e_2 a(n_2[] transformations) {
        return transforms(transformations);
    }

    @Override
    public e_2 b(int resourceId) {
        return errorResource(resourceId);
    }

    @Override
    public e_2 b(Drawable drawable) {
        return fallback(drawable);
    }

    @Override
    public e_2 b(i_2 strategy) {
        return downsample(strategy);
    }

    @Override
    public e_2 b(com.bumptech.glide.c.h_2 compressionFormat) {
        return compression(compressionFormat);
    }

    @Override
    public e_2 b(Class resourceClass) {
        return resourceClass(resourceClass);
    }

    @Override
    public e_2 b(boolean flag) {
        return onlyRetrieveFromCache(flag);
    }

    @Override
    public e_2 c(int priority) {
        return threadPriority(priority);
    }

    @Override
    public e_2 d() {
        return dontTransform();
    }

    @Override
    public e_2 e() {
        return fitCenter();
    }

    @Override
    public e_2 f() {
        return centerInside();
    }

    @Override
    public e_2 g() {
        return optionalCenterCrop();
    }

    @Override
    public e_2 h() {
        return optionalFitCenter();
    }

    /**
     * Each typed method casts the superclass result; the cast throws ClassCastException if the
     * superclass returns an object that is not GlideRequestOptions. The methods are final, so they
     * cannot be overridden to break the forwarding from the single-letter overrides.
     */
    public final GlideRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (GlideRequestOptions) super.a(sizeMultiplier);
    }

    public final GlideRequestOptions skipMemoryCache(boolean skip) {
        return (GlideRequestOptions) super.a(skip);
    }

    public final GlideRequestOptions downsample(i_2 strategy) {
        return (GlideRequestOptions) super.b(strategy);
    }

    public final GlideRequestOptions priority(h_2 priority) {
        return (GlideRequestOptions) super.a(priority);
    }

    public final GlideRequestOptions placeholder(Drawable drawable) {
        return (GlideRequestOptions) super.a(drawable);
    }

    public final GlideRequestOptions overrideSizeOption(int resourceId) {
        return (GlideRequestOptions) super.a(resourceId);
    }

    public final GlideRequestOptions fallback(Drawable drawable) {
        return (GlideRequestOptions) super.b(drawable);
    }

    public final GlideRequestOptions errorResource(int resoueErrorIdResId) {
        return (GlideRequestOptions) super.b(resoueErrorIdResId);
    }

    public final GlideRequestOptions onlyRetrieveFromCache(boolean flag) {
        return (GlideRequestOptions) super.b(flag);
    }

    public final GlideRequestOptions override(int width, int height) {
        return (GlideRequestOptions) super.a(width, height);
    }

    public final GlideRequestOptions threadPriority(int priority) {
        return (GlideRequestOptions) super.c(priority);
    }

    public final GlideRequestOptions compression(com.bumptech.glide.c.h_2 compressionFormat) {
        return (GlideRequestOptions) super.b(compressionFormat);
    }

    public final GlideRequestOptions dontTransform() {
        return (GlideRequestOptions) super.d();
    }

    public final GlideRequestOptions fitCenter() {
        return (GlideRequestOptions) super.e();
    }

    public final GlideRequestOptions centerInside() {
        return (GlideRequestOptions) super.f();
    }

    /**
     * The type parameter ties the value to the option's type at compile time; the base-class
     * override takes raw types and so bypasses that check.
     */
    public final <T> GlideRequestOptions setOption(j_2<T> option, T value) {
        return (GlideRequestOptions) super.a(option, value);
    }

    public final GlideRequestOptions transform(n_2<Bitmap> transformation) {
        return (GlideRequestOptions) super.a(transformation);
    }

    /**
     * SafeVarargs is allowed because the method is final; the array is passed straight to the
     * superclass overload without being written to.
     */
    @SafeVarargs
    public final GlideRequestOptions transforms(n_2<Bitmap>... transformations) {
        return (GlideRequestOptions) super.a(transformations);
    }

    public final GlideRequestOptions diskCacheStrategy(k_2 diskCacheStrategy) {
        return (GlideRequestOptions) super.a(diskCacheStrategy);
    }

    public final GlideRequestOptions resourceClass(Class<?> resourceClass) {
        return (GlideRequestOptions) super.b(resourceClass);
    }

    public final GlideRequestOptions optionalCenterCrop() {
        return (GlideRequestOptions) super.g();
    }

    public final GlideRequestOptions optionalFitCenter() {
        return (GlideRequestOptions) super.h();
    }

    /**
     * Merges other into this options object through the superclass and returns the cast result;
     * GlideRequestManager calls it on a new instance to turn plain options into
     * GlideRequestOptions.
     */
    public final GlideRequestOptions apply(e_2 other) {
        return (GlideRequestOptions) super.a(other);
    }

    /**
     * Copies through the superclass no-argument a; clone and the inherited no-argument override
     * both end here.
     */
    public final GlideRequestOptions copy() {
        return (GlideRequestOptions) super.a();
    }

    @Override
    public Object clone() {
        return copy();
    }
}
