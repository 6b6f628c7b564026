/*
 * Glide RequestOptions subclass whose overrides call the superclass and cast the result, so
 * chained calls keep the GlideRequestOptions type. GlideRequestManager.setRequestOptions uses
 * applyOptions to turn plain options into this type. The casts hold while the superclass returns
 * this object or a copy of the same runtime class.
 */
package com.fennolor.apps.superxfiplayer.utils;

public final class GlideRequestOptions extends com.bumptech.glide.request.RequestOptions {

    @Override
    public com.bumptech.glide.request.RequestOptions autoClone() {
        // Once auto-clone is on, later changes in Glide are made on a copy instead of on these
        // locked options.
        return (GlideRequestOptions) super.autoClone();
    }

    @Override
    public com.bumptech.glide.request.RequestOptions apply(com.bumptech.glide.request.BaseRequestOptions o) {
        // Merges the other options into these ones, with the other side's values taking
        // precedence.
        return (GlideRequestOptions) super.apply(o);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions clone() {
        // Returns a copy that is cast back to this type.
        return (GlideRequestOptions) super.clone();
    }

    @Override
    public com.bumptech.glide.request.RequestOptions override(int i, int j) {
        // i is the target width and j the target height in pixels.
        return (GlideRequestOptions) super.override(i, j);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions placeholder(int i) {
        // The placeholder resource is shown while a load is pending.
        return (GlideRequestOptions) super.placeholder(i);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions fallback(int i) {
        // The fallback resource is shown for a null model.
        return (GlideRequestOptions) super.fallback(i);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions error(int i) {
        // The error resource is shown when a load fails.
        return (GlideRequestOptions) super.error(i);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
        // Selects what the disk cache keeps for loads using these options.
        return (GlideRequestOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions dontAnimate() {
        // Turns off the transition animation when the image is shown.
        return (GlideRequestOptions) super.dontAnimate();
    }

    @Override
    public com.bumptech.glide.request.RequestOptions set(com.bumptech.glide.load.Option option, Object value) {
        // Stores an option value; downsample goes through this method.
        return (GlideRequestOptions) super.set(option, value);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions decode(Class resourceClass) {
        // Decodes into the given resource class.
        return (GlideRequestOptions) super.decode(resourceClass);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions signature(com.bumptech.glide.load.Key key) {
        // Adds the key to the cache key, so changing the key changes which cache entry is used.
        return (GlideRequestOptions) super.signature(key);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions downsample(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy strategy) {
        // Goes through set with the fixed option DownsampleStrategy.OPTION and the given value, not through super.downsample.
        return (GlideRequestOptions) set(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy.OPTION, strategy);
    }

    public GlideRequestOptions applyOptions(com.bumptech.glide.request.RequestOptions options) {
        // Not an override: it takes RequestOptions. GlideRequestManager.setRequestOptions uses it to turn plain
        // options into GlideRequestOptions.
        return (GlideRequestOptions) super.apply(options);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions lock() {
        // Locks the options (the superclass sets its locked flag) and returns this.
        return (GlideRequestOptions) super.lock();
    }

    @Override
    public com.bumptech.glide.request.RequestOptions optionalCenterCrop() {
        // Optional transformations are skipped for resource types they do not support.
        return (GlideRequestOptions) super.optionalCenterCrop();
    }

    @Override
    public com.bumptech.glide.request.RequestOptions optionalCenterInside() {
        return (GlideRequestOptions) super.optionalCenterInside();
    }

    @Override
    public com.bumptech.glide.request.RequestOptions optionalFitCenter() {
        return (GlideRequestOptions) super.optionalFitCenter();
    }

    /**
     * Scales to fill the target size and crops the overflow.
     */
    @Override
    public com.bumptech.glide.request.RequestOptions centerCrop() {
        return (GlideRequestOptions) super.centerCrop();
    }

    /**
     * Crops the image to a circle within the target size.
     */
    @Override
    public com.bumptech.glide.request.RequestOptions circleCrop() {
        return (GlideRequestOptions) super.circleCrop();
    }
}
