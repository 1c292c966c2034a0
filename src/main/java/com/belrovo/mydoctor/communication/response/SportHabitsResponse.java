/*
 * Pairs a message with a list of Catalogue entries under personsportinghabits. The setters store
 * the references directly and the getters return them, with no defaults, checks or copies in
 * between.
 */
package com.belrovo.mydoctor.communication.response;

import com.belrovo.mydoctor.model.Catalogue;

import java.util.List;

public class SportHabitsResponse {
    private String message;
    private List<Catalogue> personsportinghabits;

    public String getMessage() {
        return this.message;
    }

    public List<Catalogue> getPersonsportinghabits() {
        return this.personsportinghabits;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPersonsportinghabits(List<Catalogue> personsportinghabits) {
        this.personsportinghabits = personsportinghabits;
    }
}
