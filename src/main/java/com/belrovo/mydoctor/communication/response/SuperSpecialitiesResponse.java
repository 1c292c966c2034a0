/*
 * Holds a list of Catalogue entries under medicalspecialitysupers together with a message. As with
 * the other catalogue responses, values pass through the accessors untouched and stay null until
 * set.
 */
package com.belrovo.mydoctor.communication.response;

import com.belrovo.mydoctor.model.Catalogue;

import java.util.List;

public class SuperSpecialitiesResponse {
    private List<Catalogue> medicalspecialitysupers;
    private String message;

    public List<Catalogue> getMedicalspecialitysupers() {
        return this.medicalspecialitysupers;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMedicalspecialitysupers(List<Catalogue> medicalspecialitysupers) {
        this.medicalspecialitysupers = medicalspecialitysupers;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
