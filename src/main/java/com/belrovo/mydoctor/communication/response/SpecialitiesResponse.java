/*
 * Holds a list of Speciality objects under medicalspecialities and a message string. As a plain
 * mutable holder, it returns whatever list reference was set, including null, unchanged.
 */
package com.belrovo.mydoctor.communication.response;

import com.belrovo.mydoctor.model.Speciality;

import java.util.List;

public class SpecialitiesResponse {
    private List<Speciality> medicalspecialities;
    private String message;

    public List<Speciality> getMedicalspecialities() {
        return this.medicalspecialities;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMedicalspecialities(List<Speciality> medicalspecialities) {
        this.medicalspecialities = medicalspecialities;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
