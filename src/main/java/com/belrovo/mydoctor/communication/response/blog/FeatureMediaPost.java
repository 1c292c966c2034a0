/*
 * Wraps one featured media entry and exposes only its media details object, which holds the file
 * and the sizes.
 */
package com.belrovo.mydoctor.communication.response.blog;

public final class FeatureMediaPost {
    private MediaDetailsPost media_details;

    public MediaDetailsPost getMedia_details() {
        return this.media_details;
    }

    public void setMedia_details(MediaDetailsPost _media_details) {
        this.media_details = _media_details;
    }
}
