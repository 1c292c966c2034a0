/*
 * Holds the source_url string of one size variant; the accessor names keep the field's underscore
 * spelling.
 */
package com.belrovo.mydoctor.communication.response.blog;

public final class SizeMediaDetail {
    private String source_url;

    public String getSource_url() {
        return this.source_url;
    }

    public void setSource_url(String _source_url) {
        this.source_url = _source_url;
    }
}
