/*
 * Plain holder for one entry with its own id, a user_code_id, a consultation_type_id and an int
 * amount; its methods only store and return values.
 */
package com.belrovo.mydoctor.model;

public class UserCodeType {

    private int id;
    private int user_code_id;
    private int consultation_type_id;
    /**
     * A new instance has amount 0; setAmount stores any int, negative included, without checks.
     */
    private int amount;

    public UserCodeType() {
    }

    public int getAmount() {
        return amount;
    }

    public int getConsultation_type_id() {
        return consultation_type_id;
    }

    public int getId() {
        return id;
    }

    public int getUser_code_id() {
        return user_code_id;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setConsultation_type_id(int consultation_type_id) {
        this.consultation_type_id = consultation_type_id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUser_code_id(int user_code_id) {
        this.user_code_id = user_code_id;
    }
}
