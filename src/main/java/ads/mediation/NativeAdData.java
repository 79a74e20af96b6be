/*
 * Holds the assets of one mapped native ad (text, images, rating, store and price strings,
 * ad-choices content, container view and the source ad object) behind final getters and setters,
 * and leaves view tracking to subclasses through the abstract trackViews. Extras start as an empty
 * Bundle; every other field starts at its Java default, so its getter returns null, false or zero
 * until something sets it. The hooks cleanUp, onViewAttached and onViewDetached do nothing here
 * and the two video timings report zero, so a subclass overrides whichever it needs.
 */
package ads.mediation;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.RecentlyNonNull;

import java.util.List;
import java.util.Map;

import nativead.NativeImage;

public abstract class NativeAdData {
    private String advertiser;
    private String body;
    private String callToAction;
    private String headline;
    private NativeImage icon;
    private boolean clickOverridden;
    private float mediaContentAspectRatio;
    private boolean hasVideoContent;
    private Object mappedAdObject;
    private View adViewContainer;
    private List<NativeImage> images;
    private View mediaView;
    private Double starRating;
    private String store;
    private String price;
    private com.google.android.gms.ads.d_2 adChoicesContent;
    private boolean overrideImpressionRecording;
    /**
     * Created eagerly so getExtras never returns null; callers add entries straight into the
     * returned Bundle.
     */
    private Bundle extras = new Bundle();


    @RecentlyNonNull
    public final String getAdvertiser() {
        return this.advertiser;
    }

    public final void setAdvertiser(@RecentlyNonNull String advertiser) {
        this.advertiser = advertiser;
    }

    @RecentlyNonNull
    public final String getBody() {
        return this.body;
    }

    public final void setBody(@RecentlyNonNull String body) {
        this.body = body;
    }

    @RecentlyNonNull
    public final String getCallToAction() {
        return this.callToAction;
    }

    public final void setCallToAction(@RecentlyNonNull String callToAction) {
        this.callToAction = callToAction;
    }

    @RecentlyNonNull
    public final String getHeadline() {
        return this.headline;
    }

    public final void setHeadline(@RecentlyNonNull String headline) {
        this.headline = headline;
    }

    @RecentlyNonNull
    public final NativeImage getIcon() {
        return this.icon;
    }

    public final void setIcon(@RecentlyNonNull NativeImage icon) {
        this.icon = icon;
    }

    @RecentlyNonNull
    public final List<NativeImage> getImages() {
        return this.images;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show through getImages.
     */
    public final void setImages(@RecentlyNonNull List<NativeImage> images) {
        this.images = images;
    }

    public final boolean getHasVideoContent() {
        return this.hasVideoContent;
    }

    public final void setHasVideoContent(boolean hasVideoContent) {
        this.hasVideoContent = hasVideoContent;
    }

    /**
     * Boxed Double, so an unset rating comes back as null rather than 0.0.
     */
    @RecentlyNonNull
    public final Double getStarRating() {
        return this.starRating;
    }

    public final void setStarRating(@RecentlyNonNull Double starRating) {
        this.starRating = starRating;
    }

    @RecentlyNonNull
    public final String getStore() {
        return this.store;
    }

    public final void setStore(@RecentlyNonNull String store) {
        this.store = store;
    }

    @RecentlyNonNull
    public final String getPrice() {
        return this.price;
    }

    public final void setPrice(@RecentlyNonNull String price) {
        this.price = price;
    }

    /**
     * No setter: the Bundle object stays the same for the object's life, and only its contents
     * change.
     */
    @RecentlyNonNull
    public final Bundle getExtras() {
        return this.extras;
    }

    @RecentlyNonNull
    public View getMediaView() {
        return this.mediaView;
    }

    /**
     * Does nothing here; a subclass overrides it for its own teardown.
     */
    public void cleanUp() {
    }

    /**
     * Subclasses must implement this; it receives the container plus two maps of named asset
     * views, split into clickable and non-clickable.
     */
    public abstract void trackViews(@RecentlyNonNull View containerView, @RecentlyNonNull Map<String, View> clickableAssetViews, @RecentlyNonNull Map<String, View> nonClickableAssetViews);

    /**
     * Empty hook, like onViewDetached below, for subclasses to react to view attachment.
     */
    public void onViewAttached(@RecentlyNonNull View view) {
    }

    public void onViewDetached(@RecentlyNonNull View view) {
    }


    public final boolean getOverrideImpressionRecording() {
        return this.overrideImpressionRecording;
    }

    public final void setOverrideImpressionRecording(boolean override) {
        this.overrideImpressionRecording = override;
    }

    public boolean getClickOverridden() {
        return this.clickOverridden;
    }

    public float getMediaContentAspectRatio() {
        return this.mediaContentAspectRatio;
    }


    @RecentlyNonNull
    public final com.google.android.gms.ads.d_2 getAdChoicesContent() {
        return this.adChoicesContent;
    }

    public final void setAdChoicesContent(@RecentlyNonNull com.google.android.gms.ads.d_2 adChoicesContent) {
        this.adChoicesContent = adChoicesContent;
    }

    @RecentlyNonNull
    public final View getAdViewContainer() {
        return this.adViewContainer;
    }

    public final void setAdViewContainer(@RecentlyNonNull View adViewContainer) {
        this.adViewContainer = adViewContainer;
    }

    /**
     * Returns 0.0 unless a subclass overrides it, as does getVideoDuration; both are non-final, so
     * subclasses can supply real values.
     */
    public float getVideoCurrentTime() {
        return 0.0F;
    }

    public float getVideoDuration() {
        return 0.0F;
    }

    @RecentlyNonNull
    public final Object getMappedAdObject() {
        return this.mappedAdObject;
    }

    /**
     * Accepts any object; the getter returns it as a plain Object, so callers must know and cast
     * its type.
     */
    public final void setMappedAdObject(@RecentlyNonNull Object object) {
        this.mappedAdObject = object;
    }
}
