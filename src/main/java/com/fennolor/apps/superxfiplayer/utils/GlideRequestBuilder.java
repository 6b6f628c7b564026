/*
 * Glide request builder whose overrides each call the superclass and cast the result back to
 * GlideRequestBuilder, so chained calls keep this type. GlideRequestManager.as creates every
 * instance. Each cast holds only while the superclass method returns this object or a copy of the
 * same runtime class. Option setters are inherited from Glide's shared options base, so these
 * mirror the methods in GlideRequestOptions.
 */
package com.fennolor.apps.superxfiplayer.utils;

import android.content.Context;
import android.net.Uri;

public final class GlideRequestBuilder extends com.bumptech.glide.RequestBuilder {

    /**
     * The only creator shown is GlideRequestManager.as, which passes its own Glide instance,
     * itself and its context.
     */
    public GlideRequestBuilder(com.bumptech.glide.Glide glide, com.bumptech.glide.RequestManager requestManager, Class transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public com.bumptech.glide.RequestBuilder clone() {
        // The copy is cast back, so it keeps this class's overrides.
        return (GlideRequestBuilder) super.clone();
    }

    @Override
    public com.bumptech.glide.RequestBuilder getDownloadOnlyRequest() {
        return (GlideRequestBuilder) super.getDownloadOnlyRequest();
    }

    @Override
    public com.bumptech.glide.RequestBuilder apply(com.bumptech.glide.request.BaseRequestOptions requestOptions) {
        return (GlideRequestBuilder) super.apply(requestOptions);
    }

    @Override
    public com.bumptech.glide.RequestBuilder load(Object model) {
        // The model can be any object Glide has a loader for; the Uri overload below is typed
        // separately.
        return (GlideRequestBuilder) super.load(model);
    }

    @Override
    public com.bumptech.glide.RequestBuilder load(Uri uri) {
        return (GlideRequestBuilder) super.load(uri);
    }

    @Override
    public com.bumptech.glide.RequestBuilder transition(com.bumptech.glide.TransitionOptions transitionOptions) {
        return (GlideRequestBuilder) super.transition(transitionOptions);
    }

    @Override
    public com.bumptech.glide.request.BaseRequestOptions override(int i, int j) {
        // i is the target width and j the target height in pixels.
        return (GlideRequestBuilder) super.override(i, j);
    }

    @Override
    public com.bumptech.glide.request.BaseRequestOptions placeholder(int i) {
        // The placeholder drawable resource is shown while the load is in progress.
        return (GlideRequestBuilder) super.placeholder(i);
    }

    @Override
    public com.bumptech.glide.request.BaseRequestOptions fallback(int i) {
        // The fallback resource is shown when the model is null.
        return (GlideRequestBuilder) super.fallback(i);
    }

    @Override
    public com.bumptech.glide.request.BaseRequestOptions error(int i) {
        // The error resource is shown when the load fails.
        return (GlideRequestBuilder) super.error(i);
    }

    @Override
    public com.bumptech.glide.request.BaseRequestOptions diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
        // The strategy decides which of the source and transformed data go to the disk cache.
        return (GlideRequestBuilder) super.diskCacheStrategy(strategy);
    }

    @Override
    public com.bumptech.glide.request.BaseRequestOptions dontAnimate() {
        // Turns off transition animations when the image is shown.
        return (GlideRequestBuilder) super.dontAnimate();
    }

    @Override
    public com.bumptech.glide.request.BaseRequestOptions set(com.bumptech.glide.load.Option option, Object value) {
        // Stores a decoder option value; downsample routes through this method.
        return (GlideRequestBuilder) super.set(option, value);
    }

    @Override
    public com.bumptech.glide.request.BaseRequestOptions decode(Class resourceClass) {
        // Makes the load decode into the given resource class.
        return (GlideRequestBuilder) super.decode(resourceClass);
    }

    @Override
    public com.bumptech.glide.request.BaseRequestOptions signature(com.bumptech.glide.load.Key key) {
        // The key becomes part of the cache key, so a changed key forces a fresh load.
        return (GlideRequestBuilder) super.signature(key);
    }

    @Override
    public com.bumptech.glide.request.BaseRequestOptions downsample(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy strategy) {
        // As in GlideRequestOptions, downsample passes DownsampleStrategy.OPTION with the given value to set.
        return (GlideRequestBuilder) set(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy.OPTION, strategy);
    }

    @Override
    public com.bumptech.glide.request.BaseRequestOptions lock() {
        // Locks the options (the superclass sets its locked flag) and returns this.
        return (GlideRequestBuilder) super.lock();
    }

    @Override
    public com.bumptech.glide.request.BaseRequestOptions optionalCenterCrop() {
        // The optional transformations are skipped for resource types they cannot handle.
        return (GlideRequestBuilder) super.optionalCenterCrop();
    }

    @Override
    public com.bumptech.glide.request.BaseRequestOptions optionalCenterInside() {
        return (GlideRequestBuilder) super.optionalCenterInside();
    }

    @Override
    public com.bumptech.glide.request.BaseRequestOptions optionalFitCenter() {
        return (GlideRequestBuilder) super.optionalFitCenter();
    }

    /**
     * Crops to fill the target size, keeping the aspect ratio.
     */
    @Override
    public com.bumptech.glide.request.BaseRequestOptions centerCrop() {
        return (GlideRequestBuilder) super.centerCrop();
    }

    /**
     * Crops to a circle inscribed in the target size.
     */
    @Override
    public com.bumptech.glide.request.BaseRequestOptions circleCrop() {
        return (GlideRequestBuilder) super.circleCrop();
    }
}
