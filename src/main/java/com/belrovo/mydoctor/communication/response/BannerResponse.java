/*
 * Carries a list of Banner objects together with a message string. Both are plain fields with
 * getters and setters and no checks, so either may stay null.
 */
package com.belrovo.mydoctor.communication.response;

import com.belrovo.mydoctor.model.Banner;

import java.util.List;

public class BannerResponse {
    private List<Banner> banners;
    private String message;

    public List<Banner> getBanners() {
        return this.banners;
    }

    public String getMessage() {
        return this.message;
    }

    public void setBanners(List<Banner> banners) {
        this.banners = banners;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
