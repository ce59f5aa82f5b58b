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

/**
 * Glide request manager that returns GlideRequestBuilder everywhere, so callers get the typed
 * builder.
 */
public class ImageRequestManager extends RequestManager {
    public ImageRequestManager(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode node, @NonNull Context context) {
        super(glide, lifecycle, node, context);
    }

    @Override
    public final RequestBuilder b(Class resourceClass) {
        return new GlideRequestBuilder(this.a, this, resourceClass, this.b);
    }

    @Override
    public final RequestBuilder d() {
        return (GlideRequestBuilder)super.d();
    }

    @Override
    public final RequestBuilder n() {
        return (GlideRequestBuilder)this.b(Drawable.class);
    }

    @Override
    public final RequestBuilder q(Integer resourceId) {
        return (GlideRequestBuilder)super.q(resourceId);
    }

    @Override
    public final RequestBuilder r(String url) {
        return (GlideRequestBuilder)super.r(url);
    }

    @Override
    public final void u(RequestOptions options) {
        // Plain RequestOptions are wrapped into GlideOptions before being applied, so stored
        // options are always GlideOptions.
        if (options instanceof GlideOptions) {
            super.u(options);
        } else {
            super.u(new GlideOptions().F(options));
        }
    }
}
