/*
 * Holds a message and a list of Catalogue entries under personraces. The accessors neither copy
 * nor validate, so the caller and this object share the same list.
 */
package com.belrovo.mydoctor.communication.response;

import com.belrovo.mydoctor.model.Catalogue;

import java.util.List;

public class RacesResponse {
    private String message;
    private List<Catalogue> personraces;

    public String getMessage() {
        return this.message;
    }

    public List<Catalogue> getPersonraces() {
        return this.personraces;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPersonraces(List<Catalogue> personraces) {
        this.personraces = personraces;
    }
}
