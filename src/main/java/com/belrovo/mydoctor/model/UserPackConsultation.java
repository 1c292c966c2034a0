/*
 * Plain holder tying a patient id to a pack_consultation_id, a price and a Pack object; its
 * methods only store and return fields.
 */
package com.belrovo.mydoctor.model;

public class UserPackConsultation {

    private int id;
    private int patient_id;
    private int pack_consultation_id;
    /**
     * price is kept as a String, so any numeric use needs parsing by the caller.
     */
    private String price;
    /**
     * Set separately from pack_consultation_id; nothing here keeps the two consistent.
     */
    private Pack pack;

    public UserPackConsultation() {
    }

    public int getId() {
        return id;
    }

    public Pack getPack() {
        return pack;
    }

    public int getPack_consultation_id() {
        return pack_consultation_id;
    }

    public int getPatient_id() {
        return patient_id;
    }

    public String getPrice() {
        return price;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPack(Pack pack) {
        this.pack = pack;
    }

    public void setPack_consultation_id(int pack_consultation_id) {
        this.pack_consultation_id = pack_consultation_id;
    }

    public void setPatient_id(int patient_id) {
        this.patient_id = patient_id;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
