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

/**
 * Wraps each parent builder call and casts the result back to this type, so chained calls keep
 * this builder type.
 */
public final class GlideRequestBuilder extends RequestBuilder {
    public GlideRequestBuilder(Glide component1, RequestManager component2, Class component3, Context component4) {
        super(component1, component2, component3, component4);
    }

    @Override
    public final BaseRequestOptions D(Transformation[] transformations) {
        return (GlideRequestBuilder) super.D(transformations);
    }

    @Override
    public final BaseRequestOptions E() {
        return (GlideRequestBuilder) super.E();
    }

    @Override
    public final RequestBuilder F(RequestListener requestListener) {
        return (GlideRequestBuilder) super.F(requestListener);
    }

    @Override
    public final RequestBuilder G_2(BaseRequestOptions baseRequestOptions) {
        return (GlideRequestBuilder) super.G_2(baseRequestOptions);
    }

    @Override
    public final RequestBuilder I_2() {
        return (GlideRequestBuilder) super.I_2();
    }

    @Override
    public final RequestBuilder L(Integer num) {
        return (GlideRequestBuilder) super.L(num);
    }

    @Override
    public final RequestBuilder M(Object obj) {
        // Both the object and string loaders go through the same parent load call.
        return (GlideRequestBuilder) super.O(obj);
    }

    @Override
    public final RequestBuilder N(String str) {
        return (GlideRequestBuilder) super.O(str);
    }

    @Override
    public final BaseRequestOptions a(BaseRequestOptions baseRequestOptions) {
        return (GlideRequestBuilder) super.G_2(baseRequestOptions);
    }

    @Override
    public final Object clone() {
        // Cloning delegates to the parent copy call, so the returned builder is a separate
        // instance of this type.
        return (GlideRequestBuilder) super.I_2();
    }

    @Override
    public final BaseRequestOptions d() {
        return (GlideRequestBuilder) super.d();
    }

    @Override
    public final BaseRequestOptions e_3() {
        return (GlideRequestBuilder) super.I_2();
    }

    @Override
    public final BaseRequestOptions f(Class cls) {
        return (GlideRequestBuilder) super.f(cls);
    }

    @Override
    public final BaseRequestOptions g(DiskCacheStrategy diskCacheStrategy) {
        return (GlideRequestBuilder) super.g(diskCacheStrategy);
    }

    @Override
    public final BaseRequestOptions h(DownsampleStrategy downsampleStrategy) {
        return (GlideRequestBuilder) super.h(downsampleStrategy);
    }

    @Override
    public final BaseRequestOptions k() {
        this.o = true;
        return this;
    }

    @Override
    public final BaseRequestOptions l() {
        return (GlideRequestBuilder) super.l();
    }

    @Override
    public final BaseRequestOptions m() {
        return (GlideRequestBuilder) super.m();
    }

    @Override
    public final BaseRequestOptions n() {
        return (GlideRequestBuilder) super.n();
    }

    @Override
    public final BaseRequestOptions p(int i, int i2) {
        return (GlideRequestBuilder) super.p(i, i2);
    }

    @Override
    public final BaseRequestOptions q(int i) {
        return (GlideRequestBuilder) super.q(i);
    }

    @Override
    public final BaseRequestOptions r(Priority priority) {
        return (GlideRequestBuilder) super.r(priority);
    }

    @Override
    public final BaseRequestOptions v(Option option, Object obj) {
        return (GlideRequestBuilder) super.v(option, obj);
    }

    @Override
    public final BaseRequestOptions w(Key key) {
        return (GlideRequestBuilder) super.w(key);
    }

    @Override
    public final BaseRequestOptions x() {
        return (GlideRequestBuilder) super.x();
    }

    @Override
    public final BaseRequestOptions y(Resources.Theme theme) {
        return (GlideRequestBuilder) super.y(theme);
    }

    @Override
    public final BaseRequestOptions z(Transformation transformation) {
        // Passes true as the second argument to the parent transformation call.
        return (GlideRequestBuilder) super.A(transformation, true);
    }
}
