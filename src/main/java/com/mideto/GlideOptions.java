package com.mideto;

import android.content.res.Resources;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Every override returns this option type, so chained calls keep the subtype.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
    @Override
    public final BaseRequestOptions E() {
        return (GlideOptions) super.E();
    }

    public final GlideOptions F(RequestOptions options) {
        return (GlideOptions) super.apply(options);
    }

    @Override
    public final BaseRequestOptions apply(BaseRequestOptions options) {
        return (GlideOptions) super.apply(options);
    }

    @Override
    public final BaseRequestOptions b() {
        return (GlideOptions) super.b();
    }

    /**
     * clone goes through e_3, so a copy is still of this type.
     */
    @Override
    public final Object clone() {
        return (GlideOptions) super.e_3();
    }

    @Override
    public final BaseRequestOptions e_3() {
        return (GlideOptions) super.e_3();
    }

    @Override
    public final BaseRequestOptions decode(Class c) {
        return (GlideOptions) super.decode(c);
    }

    @Override
    public final BaseRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (GlideOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    public final BaseRequestOptions downsample(DownsampleStrategy strategy) {
        return (GlideOptions) super.downsample(strategy);
    }

    /**
     * Sets o directly and returns this instance rather than a copy.
     */
    @Override
    public final BaseRequestOptions k() {
        o = true;
        return this;
    }

    @Override
    public final BaseRequestOptions l() {
        return (GlideOptions) super.l();
    }

    @Override
    public final BaseRequestOptions m() {
        return (GlideOptions) super.m();
    }

    @Override
    public final BaseRequestOptions n() {
        return (GlideOptions) super.n();
    }

    @Override
    public final BaseRequestOptions override(int width, int height) {
        return (GlideOptions) super.override(width, height);
    }

    @Override
    public final BaseRequestOptions q(int i) {
        return (GlideOptions) super.q(i);
    }

    @Override
    public final BaseRequestOptions priority(Priority priority) {
        return (GlideOptions) super.priority(priority);
    }

    @Override
    public final BaseRequestOptions set(Option option, Object o) {
        return (GlideOptions) super.set(option, o);
    }

    @Override
    public final BaseRequestOptions signature(Key key) {
        return (GlideOptions) super.signature(key);
    }

    @Override
    public final BaseRequestOptions x() {
        return (GlideOptions) super.x();
    }

    @Override
    public final BaseRequestOptions theme(Resources.Theme theme) {
        return (GlideOptions) super.theme(theme);
    }

    @Override
    public final BaseRequestOptions z(Transformation transformation) {
        return (GlideOptions) transform(transformation, true);
    }
}
