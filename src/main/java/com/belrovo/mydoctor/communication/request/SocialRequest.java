/*
 * Pairs a provider String with a token String; getProvier and setProvier read and write the
 * provider field.
 */
package com.belrovo.mydoctor.communication.request;

public class SocialRequest {
    private String provider;
    private String token;

    public String getProvier() {
        return provider;
    }

    public String getToken() {
        return token;
    }

    public void setProvier(String provier) {
        this.provider = provier;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
