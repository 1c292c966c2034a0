/*
 * Holds a message and a list of Catalogue entries under personsexes. Its plain accessors store and
 * return the references without checks or copies.
 */
package com.belrovo.mydoctor.communication.response;

import com.belrovo.mydoctor.model.Catalogue;

import java.util.List;

public class PersonSexesResponse {
    private String message;
    private List<Catalogue> personsexes;

    public String getMessage() {
        return this.message;
    }

    public List<Catalogue> getPersonsexes() {
        return this.personsexes;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPersonsexes(List<Catalogue> personsexes) {
        this.personsexes = personsexes;
    }
}
