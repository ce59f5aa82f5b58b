/*
 * Subclasses Glide's RequestBuilder so that chained option calls hand back this subclass. Every
 * override delegates to the superclass method and casts the result to GlideRequestBuilder. If the
 * superclass returned a builder of another class, the cast would throw ClassCastException at the
 * call. Most overrides keep the wider library return types, so callers still see RequestBuilder or
 * BaseRequestOptions unless they cast.
 */
package com.mideto;

import android.content.Context;
import android.content.res.Resources;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

public final class GlideRequestBuilder extends RequestBuilder {
    /**
     * Passes the Glide instance, request manager, resource class and context straight to the
     * superclass; the subclass adds no state of its own.
     */
    public GlideRequestBuilder(Glide component1, RequestManager component2, Class component3, Context component4) {
        super(component1, component2, component3, component4);
    }

    /**
     * This is the varargs overload; the single-transformation overload further down follows the
     * same delegate-and-cast pattern.
     */
    @Override
    public final BaseRequestOptions transform(Transformation... transformations) {
        return (GlideRequestBuilder) super.transform(transformations);
    }

    @Override
    public final BaseRequestOptions useAnimationPool(boolean b) {
        return (GlideRequestBuilder) super.useAnimationPool(b);
    }

    @Override
    public final RequestBuilder addListener(RequestListener requestListener) {
        return (GlideRequestBuilder) super.addListener(requestListener);
    }

    @Override
    public final RequestBuilder apply(BaseRequestOptions baseRequestOptions) {
        return (GlideRequestBuilder) super.apply(baseRequestOptions);
    }

    /**
     * The three load overloads (Integer, Object, String) each delegate to the matching superclass
     * overload, so overload resolution picks the same library path it would without this subclass.
     */
    @Override
    public final RequestBuilder load(Integer num) {
        return (GlideRequestBuilder) super.load(num);
    }

    @Override
    public final RequestBuilder load(Object obj) {
        return (GlideRequestBuilder) super.load(obj);
    }

    @Override
    public final RequestBuilder load(String str) {
        return (GlideRequestBuilder) super.load(str);
    }

    /**
     * Unlike the other overrides, this one narrows its declared return type to
     * GlideRequestBuilder, so callers of clone need no cast of their own.
     */
    @Override
    public final GlideRequestBuilder clone() {
        return (GlideRequestBuilder) super.clone();
    }

    @Override
    public final BaseRequestOptions centerCrop() {
        return (GlideRequestBuilder) super.centerCrop();
    }

    @Override
    public final BaseRequestOptions decode(Class cls) {
        return (GlideRequestBuilder) super.decode(cls);
    }

    @Override
    public final BaseRequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (GlideRequestBuilder) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public final BaseRequestOptions downsample(DownsampleStrategy downsampleStrategy) {
        return (GlideRequestBuilder) super.downsample(downsampleStrategy);
    }

    @Override
    public final BaseRequestOptions lock() {
        return (GlideRequestBuilder) super.lock();
    }

    @Override
    public final BaseRequestOptions optionalCenterCrop() {
        return (GlideRequestBuilder) super.optionalCenterCrop();
    }

    @Override
    public final BaseRequestOptions optionalCenterInside() {
        return (GlideRequestBuilder) super.optionalCenterInside();
    }

    @Override
    public final BaseRequestOptions optionalCircleCrop() {
        return (GlideRequestBuilder) super.optionalCircleCrop();
    }

    @Override
    public final BaseRequestOptions override(int i, int i2) {
        return (GlideRequestBuilder) super.override(i, i2);
    }

    @Override
    public final BaseRequestOptions placeholder(int i) {
        return (GlideRequestBuilder) super.placeholder(i);
    }

    @Override
    public final BaseRequestOptions priority(Priority priority) {
        return (GlideRequestBuilder) super.priority(priority);
    }

    @Override
    public final BaseRequestOptions set(Option option, Object obj) {
        return (GlideRequestBuilder) super.set(option, obj);
    }

    @Override
    public final BaseRequestOptions signature(Key key) {
        return (GlideRequestBuilder) super.signature(key);
    }

    @Override
    public final BaseRequestOptions skipMemoryCache(boolean b) {
        return (GlideRequestBuilder) super.skipMemoryCache(b);
    }

    @Override
    public final BaseRequestOptions theme(Resources.Theme theme) {
        return (GlideRequestBuilder) super.theme(theme);
    }

    @Override
    public final BaseRequestOptions transform(Transformation transformation) {
        return (GlideRequestBuilder) super.transform(transformation);
    }
}
