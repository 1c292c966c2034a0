/*
 * Holds a list of Catalogue entries under consultationtypes plus a message. The getter returns the
 * same list instance the setter received, so callers share that list with this object.
 */
package com.belrovo.mydoctor.communication.response;

import com.belrovo.mydoctor.model.Catalogue;

import java.util.List;

public class ConsultationTypesResponse {
    private List<Catalogue> consultationtypes;
    private String message;

    public List<Catalogue> getConsultationtypes() {
        return this.consultationtypes;
    }

    public String getMessage() {
        return this.message;
    }

    public void setConsultationtypes(List<Catalogue> consultationtypes) {
        this.consultationtypes = consultationtypes;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
