/*
 * Holds the rendered text of a post title as a single string, null until set.
 */
package com.belrovo.mydoctor.communication.response.blog;

public final class PostTitle {
    private String rendered;

    public String getRendered() {
        return rendered;
    }

    public void setRendered(String _rendered) {
        this.rendered = _rendered;
    }
}
