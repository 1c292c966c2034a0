/*
 * Holds one post: its numeric id, a link, a PostTitle and an EmbeddedPost, with a getter and
 * setter for each.
 */
package com.belrovo.mydoctor.communication.response;

import com.google.gson.annotations.SerializedName;
import com.belrovo.mydoctor.communication.response.blog.EmbeddedPost;
import com.belrovo.mydoctor.communication.response.blog.PostTitle;

public final class PostResponse {
    /**
     * Gson fills this field from the JSON key _embedded because the field name differs from that
     * key. The other fields are matched by their own names.
     */
    @SerializedName("_embedded")
    private EmbeddedPost embededd;
    /**
     * A boxed Integer, so an absent id stays null rather than becoming 0.
     */
    private Integer id;
    private String link;
    private PostTitle title;

    public final EmbeddedPost getEmbededd() {
        return embededd;
    }

    public final void setId(Integer id) {
        this.id = id;
    }

    public final Integer getId() {
        return id;
    }

    public final void setEmbededd(EmbeddedPost embeddedPost) {
        embededd = embeddedPost;
    }

    public final String getLink() {
        return link;
    }

    public final void setLink(String link) {
        this.link = link;
    }

    public final PostTitle getTitle() {
        return title;
    }

    public final void setTitle(PostTitle postTitle) {
        title = postTitle;
    }
}
