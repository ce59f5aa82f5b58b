package com.mideto.hscope;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Default Glide module annotation
 */
@GlideModule
public final class MyAppGlideModule extends AppGlideModule {

}
