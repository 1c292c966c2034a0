/*
 * Bundles a list of Consultation objects with a message and a Pagination object. All three are
 * plain fields with getters and setters.
 */
package com.belrovo.mydoctor.communication.response;

import com.belrovo.mydoctor.model.Consultation;

import java.util.List;

public class ListConsultationResponse {
    private List<Consultation> consultations;
    private String message;
    /**
     * Kept beside the list so a caller can read paging details from the same response object. It
     * is null until setPagination runs.
     */
    private Pagination pagination;

    public List<Consultation> getConsultations() {
        return this.consultations;
    }

    public String getMessage() {
        return this.message;
    }

    public Pagination getPagination() {
        return this.pagination;
    }

    public void setConsultations(List<Consultation> consultations) {
        this.consultations = consultations;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPagination(Pagination pagination) {
        this.pagination = pagination;
    }
}
