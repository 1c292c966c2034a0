/*
 * Pairs a message with a list of Catalogue entries under personskinphototypes. Like the sibling
 * catalogue responses, it is a mutable holder whose fields stay null until their setters run.
 */
package com.belrovo.mydoctor.communication.response;

import com.belrovo.mydoctor.model.Catalogue;

import java.util.List;

public class PersonSkinResponse {
    private String message;
    private List<Catalogue> personskinphototypes;

    public String getMessage() {
        return this.message;
    }

    public List<Catalogue> getPersonskinphototypes() {
        return this.personskinphototypes;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPersonskinphototypes(List<Catalogue> personskinphototypes) {
        this.personskinphototypes = personskinphototypes;
    }
}
