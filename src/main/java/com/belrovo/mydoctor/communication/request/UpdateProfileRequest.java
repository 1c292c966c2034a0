/*
 * Mutable holder for profile fields: name, two surnames, email, telephone,
 * have_private_consultation, price_private_consultation, medico_category_id, contact_information,
 * membership_number and a list of MedicoSpeciality. It is not Parcelable and has only the default
 * constructor, so every field is filled only through setters. Unset Strings and the list stay
 * null, and unset ints stay 0.
 */
package com.belrovo.mydoctor.communication.request;

import com.belrovo.mydoctor.model.MedicoSpeciality;

import java.util.List;

public class UpdateProfileRequest {
    private String name;
    private String surname1;
    private String surname2;
    private String email;
    private String telephone;
    /**
     * have_private_consultation is an int while price_private_consultation is a String, so the
     * price is stored as text, and nothing here parses it or checks it against the int.
     */
    private int have_private_consultation;
    private String price_private_consultation;
    private int medico_category_id;
    private String contact_information;
    private List<MedicoSpeciality> specialities;
    private String membership_number;

    public String getContact_information() {
        return contact_information;
    }

    public String getEmail() {
        return email;
    }

    public int getHave_private_consultation() {
        return have_private_consultation;
    }

    public int getMedico_category_id() {
        return medico_category_id;
    }

    public String getMembership_number() {
        return membership_number;
    }

    public String getName() {
        return name;
    }

    public String getPrice_private_consultation() {
        return price_private_consultation;
    }

    /**
     * Returns the same List reference that was given to setSpecialities, so a change made through
     * either reference shows up in both.
     */
    public List<MedicoSpeciality> getSpecialities() {
        return specialities;
    }

    public String getSurname1() {
        return surname1;
    }

    public String getSurname2() {
        return surname2;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setContact_information(String contact_information) {
        this.contact_information = contact_information;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setHave_private_consultation(int have_private_consultation) {
        this.have_private_consultation = have_private_consultation;
    }

    public void setMedico_category_id(int medico_category_id) {
        this.medico_category_id = medico_category_id;
    }

    public void setMembership_number(String membership_number) {
        this.membership_number = membership_number;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice_private_consultation(String price_private_consultation) {
        this.price_private_consultation = price_private_consultation;
    }

    /**
     * Stores the caller's list without copying it; passing null makes getSpecialities return null.
     */
    public void setSpecialities(List<MedicoSpeciality> specialities) {
        this.specialities = specialities;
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
