/*
 * Carries a message and a list of Pack objects under packconsultations. The getter hands back the
 * same list the setter stored, so edits made by a caller affect this object.
 */
package com.belrovo.mydoctor.communication.response;

import com.belrovo.mydoctor.model.Pack;

import java.util.List;

public class PacksResponse {
    private String message;
    private List<Pack> packconsultations;

    public String getMessage() {
        return this.message;
    }

    public List<Pack> getPackconsultations() {
        return this.packconsultations;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPackconsultations(List<Pack> packconsultations) {
        this.packconsultations = packconsultations;
    }
}
