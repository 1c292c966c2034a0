/*
 * Snapshot of a user's person_sex_id, birthdate and three patient medical texts that can also be
 * written to an Android Parcel. The User constructor copies the values once, and after that the
 * setters change only this copy. writeToParcel and the Parcel constructor move the five values in
 * one fixed sequence, which lets CREATOR rebuild an equal object from the Parcel.
 */
package com.belrovo.mydoctor.communication.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrovo.mydoctor.model.User;

public class CompleteProfileRequest implements Parcelable {

    private Integer person_sex_id;
    private String birthdate;
    private String medical_allergy;
    private String medical_history;
    private String medical_regular_medication;

    /**
     * Reads from both user and user.getPatient(), so both must be non-null or a
     * NullPointerException is thrown; no reference to either is kept afterwards.
     */
    public CompleteProfileRequest(User user) {
        this.person_sex_id = user.getPerson_sex_id();
        this.birthdate = user.getBirthdate();
        this.medical_allergy = user.getPatient().getMedical_allergy();
        this.medical_history = user.getPatient().getMedical_history();
        this.medical_regular_medication = user.getPatient().getMedical_regular_medication();
    }

    /**
     * Must read in exactly the order writeToParcel writes: birthdate, medical_history,
     * medical_regular_medication, medical_allergy, then person_sex_id. Parcel values are
     * positional, so reordering would hand each field its neighbour's value.
     */
    protected CompleteProfileRequest(Parcel in) {
        birthdate = in.readString();
        medical_history = in.readString();
        medical_regular_medication = in.readString();
        medical_allergy = in.readString();
        person_sex_id = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Creator<CompleteProfileRequest> CREATOR = new Creator<CompleteProfileRequest>() {
        @Override
        public CompleteProfileRequest createFromParcel(Parcel in) {
            return new CompleteProfileRequest(in);
        }

        @Override
        public CompleteProfileRequest[] newArray(int size) {
            return new CompleteProfileRequest[size];
        }
    };

    public String getBirthdate() {
        return birthdate;
    }

    public String getMedical_allergy() {
        return medical_allergy;
    }

    public String getMedical_history() {
        return medical_history;
    }

    public String getMedical_regular_medication() {
        return medical_regular_medication;
    }

    public Integer getPerson_sex_id() {
        return person_sex_id;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public void setMedical_allergy(String medical_allergy) {
        this.medical_allergy = medical_allergy;
    }

    public void setMedical_history(String medical_history) {
        this.medical_history = medical_history;
    }

    public void setMedical_regular_medication(String medical_regular_medication) {
        this.medical_regular_medication = medical_regular_medication;
    }

    public void setPerson_sex_id(Integer person_sex_id) {
        this.person_sex_id = person_sex_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(birthdate);
        dest.writeString(medical_history);
        dest.writeString(medical_regular_medication);
        dest.writeString(medical_allergy);
        // writeValue is used instead of writeInt so that a null person_sex_id survives the round
        // trip: null is written and null comes back, where a primitive int could carry no null.
        dest.writeValue(person_sex_id);
    }
}
