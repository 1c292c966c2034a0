/*
 * Holds one user's account, contact and address data plus an optional nested Patient, and lets
 * Android pass it through a Parcel. writeToParcel writes each field in a fixed sequence, and the
 * Parcel constructor, reached through CREATOR, reads them back in that sequence. The nested
 * Patient is written with writeParcelable, which hands its fields to Patient.writeToParcel, and it
 * is read back through Patient's CREATOR. The surname getters turn null into an empty string,
 * while every other getter returns the stored value as is.
 */
package com.belrovo.mydoctor.model;

import android.os.Parcel;
import android.os.Parcelable;

public class User implements Parcelable {

    private int id;
    private int profile_id;
    private int state_id;
    private String name;
    private String surname1;
    private String surname2;
    private String email;
    private String telephone;
    private String cif;
    private String birthdate;
    private String home_address;
    private String home_zip;
    private int generate_invoice;
    private String invoice_address;
    private String invoice_zip;
    private String remember_token;
    private String code_terminal_app;

    /**
     * Nested Patient, null unless set; it travels inside this object's Parcel as one block written
     * by Patient.writeToParcel.
     */
    private Patient patient;

    /**
     * These Integer ids can be null and go through writeValue/readValue; the two country ids below
     * are plain int and default to 0.
     */
    private Integer person_sex_id;
    private Integer home_city_id;
    private Integer invoice_city_id;
    private int home_country_id;
    private int invoice_country_id;
    private Integer home_province_id;

    public User() {
    }


    /**
     * Reads fields in the same order writeToParcel writes them; any change to one list must be
     * made to the other at the same position, or later fields are read from the wrong slot.
     */
    protected User(Parcel in) {
        id = in.readInt();
        profile_id = in.readInt();
        state_id = in.readInt();
        name = in.readString();
        surname1 = in.readString();
        surname2 = in.readString();
        email = in.readString();
        telephone = in.readString();
        cif = in.readString();
        birthdate = in.readString();
        home_address = in.readString();
        home_zip = in.readString();
        generate_invoice = in.readInt();
        invoice_address = in.readString();
        invoice_zip = in.readString();
        remember_token = in.readString();
        code_terminal_app = in.readString();
        // Uses Patient's class loader so the nested Patient's CREATOR can be found; if
        // writeParcelable wrote null, this returns null.
        patient = in.readParcelable(Patient.class.getClassLoader());
        person_sex_id = (Integer) in.readValue(Integer.class.getClassLoader());
        home_city_id = (Integer) in.readValue(Integer.class.getClassLoader());
        invoice_city_id = (Integer) in.readValue(Integer.class.getClassLoader());
        home_country_id = in.readInt();
        invoice_country_id = in.readInt();
        home_province_id = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Public static CREATOR that Android requires to rebuild a User from a Parcel; it delegates to
     * the protected Parcel constructor.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    public String getBirthdate() {
        return birthdate;
    }

    public String getCif() {
        return cif;
    }

    public String getCode_terminal_app() {
        return code_terminal_app;
    }

    public String getEmail() {
        return email;
    }

    public int getGenerate_invoice() {
        return generate_invoice;
    }

    public String getHome_address() {
        return home_address;
    }

    public Integer getHome_city_id() {
        return home_city_id;
    }

    public int getHome_country_id() {
        return home_country_id;
    }

    public Integer getHome_province_id() {
        return home_province_id;
    }

    public String getHome_zip() {
        return home_zip;
    }

    public int getId() {
        return id;
    }

    public String getInvoice_address() {
        return invoice_address;
    }

    public Integer getInvoice_city_id() {
        return invoice_city_id;
    }

    public int getInvoice_country_id() {
        return invoice_country_id;
    }

    public String getInvoice_zip() {
        return invoice_zip;
    }

    public String getName() {
        return name;
    }

    public Patient getPatient() {
        return patient;
    }

    public Integer getPerson_sex_id() {
        return person_sex_id;
    }

    public int getProfile_id() {
        return profile_id;
    }

    public String getRemember_token() {
        return remember_token;
    }

    public int getState_id() {
        return state_id;
    }

    /**
     * Returns "" rather than null, so callers can join names without getting the text null; for
     * example, name + " " + getSurname1() with a null surname1 yields the name plus a trailing
     * space.
     */
    public String getSurname1() {
        if (surname1 == null) {
            return "";
        } else {
            return surname1;
        }
    }


    /**
     * Same null-to-empty rule as getSurname1, applied to surname2.
     */
    public String getSurname2() {
        if (surname2 == null) {
            return "";
        } else {
            return surname2;
        }
    }

    public String getTelephone() {
        return telephone;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public void setCif(String cif) {
        this.cif = cif;
    }

    public void setCode_terminal_app(String code_terminal_app) {
        this.code_terminal_app = code_terminal_app;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGenerate_invoice(int generate_invoice) {
        this.generate_invoice = generate_invoice;
    }

    public void setHome_address(String home_address) {
        this.home_address = home_address;
    }

    public void setHome_city_id(Integer home_city_id) {
        this.home_city_id = home_city_id;
    }

    public void setHome_country_id(int home_country_id) {
        this.home_country_id = home_country_id;
    }

    public void setHome_province_id(Integer home_province_id) {
        this.home_province_id = home_province_id;
    }

    public void setHome_zip(String home_zip) {
        this.home_zip = home_zip;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInvoice_address(String invoice_address) {
        this.invoice_address = invoice_address;
    }

    public void setInvoice_city_id(Integer invoice_city_id) {
        this.invoice_city_id = invoice_city_id;
    }

    public void setInvoice_country_id(int invoice_country_id) {
        this.invoice_country_id = invoice_country_id;
    }

    public void setInvoice_zip(String invoice_zip) {
        this.invoice_zip = invoice_zip;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPatient(Patient patient) {
        this.patient = patient;
    }

    public void setPerson_sex_id(Integer person_sex_id) {
        this.person_sex_id = person_sex_id;
    }

    public void setProfile_id(int profile_id) {
        this.profile_id = profile_id;
    }

    public void setRemember_token(String remember_token) {
        this.remember_token = remember_token;
    }

    public void setState_id(int state_id) {
        this.state_id = state_id;
    }

    /**
     * The setter stores null as given; only the getter hides it.
     */
    public void setSurname1(String surname1) {
        this.surname1 = surname1;
    }

    public void setSurname2(String surname2) {
        this.surname2 = surname2;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    @Override
    public int describeContents() {
        // 0, since only ints, Strings, Integers and a nested Patient are written, none of them
        // file descriptors.
        return 0;
    }

    /**
     * flags is passed on to writeParcelable for the nested Patient; no other write uses it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(profile_id);
        dest.writeInt(state_id);
        dest.writeString(name);
        // Writes the raw surname fields, not the getter results, so a null surname stays null
        // through the Parcel and the getters still turn it into "" afterwards.
        dest.writeString(surname1);
        dest.writeString(surname2);
        dest.writeString(email);
        dest.writeString(telephone);
        dest.writeString(cif);
        dest.writeString(birthdate);
        dest.writeString(home_address);
        dest.writeString(home_zip);
        dest.writeInt(generate_invoice);
        dest.writeString(invoice_address);
        dest.writeString(invoice_zip);
        dest.writeString(remember_token);
        dest.writeString(code_terminal_app);
        // writeParcelable stores Patient's class name followed by its fields; with a null patient
        // it writes only a null marker, and readParcelable in the constructor reads null back.
        dest.writeParcelable(patient, flags);
        dest.writeValue(person_sex_id);
        dest.writeValue(home_city_id);
        dest.writeValue(invoice_city_id);
        // These two are ints, so they use writeInt, while the city and province ids around them
        // are nullable and use writeValue.
        dest.writeInt(home_country_id);
        dest.writeInt(invoice_country_id);
        dest.writeValue(home_province_id);
    }
}
