/*
 * Carries the list of featured media entries embedded in a blog post response.
 */
package com.belrovo.mydoctor.communication.response.blog;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class EmbeddedPost {
    /**
     * The JSON key contains a colon, which a Java field name cannot hold, so Gson needs this
     * annotation to map it.
     */
    @SerializedName("wp:featuredmedia")
    private List<FeatureMediaPost> featuredMedia;

    public List<FeatureMediaPost> getFeaturedMedia() {
        return featuredMedia;
    }

    public void setFeaturedMedia(List<FeatureMediaPost> featuredMedia) {
        this.featuredMedia = featuredMedia;
    }
}
