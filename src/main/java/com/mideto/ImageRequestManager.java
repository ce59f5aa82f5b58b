/*
 * A Glide RequestManager that hands out GlideRequestBuilder instances and keeps its request
 * options as GlideOptions. The as override is the single place where builders are made. The
 * narrowing casts in asBitmap and load work because Glide's base RequestManager builds those
 * requests through as and asDrawable, and this class overrides both.
 */
package com.mideto;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class ImageRequestManager extends RequestManager {
    public ImageRequestManager(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode node, @NonNull Context context) {
        super(glide, lifecycle, node, context);
    }

    @Override
    public final RequestBuilder as(Class resourceClass) {
        // Each call creates a new builder bound to this manager, so any resource class yields a
        // GlideRequestBuilder.
        return new GlideRequestBuilder(this.glide, this, resourceClass, this.context);
    }

    @Override
    public final RequestBuilder asBitmap() {
        // super.asBitmap goes through the overridden as, so the result is already a
        // GlideRequestBuilder.
        return (GlideRequestBuilder)super.asBitmap();
    }

    @Override
    public final RequestBuilder asDrawable() {
        return (GlideRequestBuilder)this.as(Drawable.class);
    }

    @Override
    public final RequestBuilder load(Integer resourceId) {
        return (GlideRequestBuilder)super.load(resourceId);
    }

    @Override
    public final RequestBuilder load(String url) {
        return (GlideRequestBuilder)super.load(url);
    }

    @Override
    protected final void setRequestOptions(RequestOptions options) {
        // Options that are already GlideOptions pass straight through. Any other options are
        // passed to a new GlideOptions through its F method first, so the base class only ever
        // stores a GlideOptions.
        if (options instanceof GlideOptions) {
            super.setRequestOptions(options);
        } else {
            super.setRequestOptions(new GlideOptions().F(options));
        }
    }
}
