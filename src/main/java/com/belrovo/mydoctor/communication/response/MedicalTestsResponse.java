/*
 * Pairs a list of Catalogue entries under medicaltesttypes with a message string. The class only
 * stores references, so a null list set here is returned as null by the getter.
 */
package com.belrovo.mydoctor.communication.response;

import com.belrovo.mydoctor.model.Catalogue;

import java.util.List;

public class MedicalTestsResponse {
    private List<Catalogue> medicaltesttypes;
    private String message;

    public List<Catalogue> getMedicaltesttypes() {
        return this.medicaltesttypes;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMedicaltesttypes(List<Catalogue> medicaltesttypes) {
        this.medicaltesttypes = medicaltesttypes;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
