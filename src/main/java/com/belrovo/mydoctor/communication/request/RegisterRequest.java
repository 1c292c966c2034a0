/*
 * Carries the registration fields, each set through its setter. The field names are the same keys
 * the tests post to /api/public/user/register, including the underscored password_confirmation and
 * accept_contract, so renaming a field changes the key that is sent.
 */
package com.belrovo.mydoctor.communication.request;

/**
 * birthdate is sent as yyyy-MM-dd and stays null when the entered date does not parse.
 */
public class RegisterRequest {

    private String name;
    private String surname1;
    private String surname2;
    private String email;
    private String password;
    private String password_confirmation;
    private String telephone;
    private String birthdate;
    /**
     * Kept as an int, while the tests send the same key as the string "1".
     */
    private int accept_contract;

    /**
     * An accept_contract that is never set stays at Java's default of 0.
     */
    public void setAccept_contract(int accept_contract) {
        this.accept_contract = accept_contract;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPassword_confirmation(String password_confirmation) {
        this.password_confirmation = password_confirmation;
    }

    public void setSurname1(String surname1) {
        this.surname1 = surname1;
    }

    public void setSurname2(String surname2) {
        this.surname2 = surname2;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }
}
