/*
 * Pairs a list of Catalogue entries under civilstatus with a message string. It only stores and
 * returns the references it is given, with no copying or validation.
 */
package com.belrovo.mydoctor.communication.response;

import com.belrovo.mydoctor.model.Catalogue;

import java.util.List;

public class CivilStatusResponse {
    private List<Catalogue> civilstatus;
    private String message;

    public List<Catalogue> getCivilstatus() {
        return this.civilstatus;
    }

    public String getMessage() {
        return this.message;
    }

    public void setCivilstatus(List<Catalogue> civilstatus) {
        this.civilstatus = civilstatus;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
