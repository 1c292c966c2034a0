/*
 * Carries a message and a list of Catalogue entries under provinces. Both are plain references,
 * set and returned as given, and null until assigned.
 */
package com.belrovo.mydoctor.communication.response;

import com.belrovo.mydoctor.model.Catalogue;

import java.util.List;

public class ProvincesResponse {
    private String message;
    private List<Catalogue> provinces;

    public String getMessage() {
        return this.message;
    }

    public List<Catalogue> getProvinces() {
        return this.provinces;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setProvinces(List<Catalogue> provinces) {
        this.provinces = provinces;
    }
}
