/*
 * Subclass of Glide's RequestOptions whose overrides let option chains keep the GlideOptions type.
 * Each override calls the superclass method and casts its result. The cast holds because Glide's
 * builder methods return either the same object or a clone of it, and both have this runtime type.
 * Locking, auto-cloning and cloning follow Glide's own behaviour unchanged.
 */
package com.mideto;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * The class is final, so no subclass can change these overrides.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
    @Override
    public final GlideOptions useAnimationPool(boolean b) {
        return (GlideOptions) super.useAnimationPool(b);
    }

    /**
     * Merges another RequestOptions into this one by delegating to apply, keeping the GlideOptions
     * return type.
     */
    public final GlideOptions F(RequestOptions options) {
        return (GlideOptions) super.apply(options);
    }

    @Override
    public final GlideOptions apply(BaseRequestOptions<?> options) {
        return (GlideOptions) super.apply(options);
    }

    @Override
    public final GlideOptions autoClone() {
        // After autoClone, a change to the locked object is made on a copy instead of throwing, so
        // callers must keep using the returned object.
        return (GlideOptions) super.autoClone();
    }

    @Override
    public final GlideOptions clone() {
        // Returns an unlocked copy, so changes to the copy leave this object as it was.
        return (GlideOptions) super.clone();
    }

    @Override
    public final GlideOptions decode(Class<?> c) {
        return (GlideOptions) super.decode(c);
    }

    @Override
    public final GlideOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (GlideOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    public final GlideOptions downsample(DownsampleStrategy strategy) {
        return (GlideOptions) super.downsample(strategy);
    }

    @Override
    public final GlideOptions lock() {
        // Once locked, further changes throw IllegalStateException unless autoClone was enabled.
        return (GlideOptions) super.lock();
    }

    @Override
    public final GlideOptions optionalCenterCrop() {
        return (GlideOptions) super.optionalCenterCrop();
    }

    @Override
    public final GlideOptions optionalCenterInside() {
        return (GlideOptions) super.optionalCenterInside();
    }

    @Override
    public final GlideOptions optionalCircleCrop() {
        return (GlideOptions) super.optionalCircleCrop();
    }

    /**
     * Width and height are target sizes in pixels.
     */
    @Override
    public final GlideOptions override(int width, int height) {
        return (GlideOptions) super.override(width, height);
    }

    @Override
    public final GlideOptions placeholder(int i) {
        return (GlideOptions) super.placeholder(i);
    }

    @Override
    public final GlideOptions priority(Priority priority) {
        return (GlideOptions) super.priority(priority);
    }

    @Override
    public final <Y> GlideOptions set(Option<Y> option, Y o) {
        return (GlideOptions) super.set(option, o);
    }

    @Override
    public final GlideOptions signature(Key key) {
        return (GlideOptions) super.signature(key);
    }

    @Override
    public final GlideOptions skipMemoryCache(boolean b) {
        return (GlideOptions) super.skipMemoryCache(b);
    }

    @Override
    public final GlideOptions theme(Resources.Theme theme) {
        return (GlideOptions) super.theme(theme);
    }

    @Override
    public final GlideOptions transform(Transformation<Bitmap> transformation) {
        return (GlideOptions) super.transform(transformation);
    }
}
