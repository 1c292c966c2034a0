/*
 * Plain holder linking a patient id and a code id to a list of UserCodeType entries; its methods
 * only store and return fields.
 */
package com.belrovo.mydoctor.model;

import java.util.List;

public class UserCode {

    private int id;
    private int patient_id;
    private int code_id;

    private List<UserCodeType> userCodeTypes;

    public UserCode() {
    }

    public int getCode_id() {
        return code_id;
    }

    public int getId() {
        return id;
    }

    public int getPatient_id() {
        return patient_id;
    }

    /**
     * Returns the stored list itself, or null if it was never set, so edits to it change this
     * UserCode.
     */
    public List<UserCodeType> getUserCodeTypes() {
        return userCodeTypes;
    }

    public void setCode_id(int code_id) {
        this.code_id = code_id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPatient_id(int patient_id) {
        this.patient_id = patient_id;
    }

    public void setUserCodeTypes(List<UserCodeType> userCodeTypes) {
        this.userCodeTypes = userCodeTypes;
    }
}
