package com.belrovo.mydoctor.model;

/**
 * The user part of a consultation's patient.
 */
public class UserConsultation {

    private int person_sex_id;

    public int getPerson_sex_id() {
        return person_sex_id;
    }
}
