/*
 * Carries a message and a list of Catalogue entries under personstudies. Both fields start as null
 * and hold exactly the references last passed to their setters.
 */
package com.belrovo.mydoctor.communication.response;

import com.belrovo.mydoctor.model.Catalogue;

import java.util.List;

public class StudiesResponse {
    private String message;
    private List<Catalogue> personstudies;

    public String getMessage() {
        return this.message;
    }

    public List<Catalogue> getPersonstudies() {
        return this.personstudies;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPersonstudies(List<Catalogue> personstudies) {
        this.personstudies = personstudies;
    }
}
