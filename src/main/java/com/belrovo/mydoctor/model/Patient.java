/*
 * Holds one patient's body measurements, personal data and free-text medical record, and lets
 * Android flatten it into a Parcel and rebuild it. writeToParcel writes every field in a fixed
 * sequence, and the Parcel constructor, reached through CREATOR, reads them back in that same
 * sequence, so the two lists must stay in step. Primitive int fields travel with writeInt/readInt
 * and String fields with writeString/readString. The nullable Integer fields use
 * writeValue/readValue, so an absent value comes back as null instead of 0. Getters and setters
 * only store and return fields, with no checks.
 */
package com.belrovo.mydoctor.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Patient implements Parcelable {

    /**
     * Primitive int fields default to 0 in a fresh Patient, so 0 cannot be told apart from a value
     * that was never set; the Integer fields further down default to null instead.
     */
    private int id;
    private int user_id;
    private int person_weight;
    private int person_height;
    private int number_children;
    private String place_of_birth;
    private String profession;
    private int have_private_safe;
    private String medical_history;
    private String medical_regular_medication;
    private String medical_allergy;
    private String medical_habit;
    private String medical_vaccine_schedule;
    private String medical_family_history;
    private String medical_other_clinical_data;
    /**
     * From here on the fields are Integer rather than int (except smoke), so they can be null;
     * each one is written with writeValue and read with readValue to keep that null through a
     * Parcel.
     */
    private Integer patient_father_id;
    private Integer civil_status_id;
    private Integer person_race_id;
    private Integer person_skin_phototype_id;
    private Integer person_study_id;
    private Integer person_sporting_habit_id;
    private int smoke;
    private Integer menarche;
    private Integer menopause;
    private Integer pregnacies;
    private Integer abortions;
    private Integer newborns;

    public Patient() {
    }

    /**
     * Rebuilds a Patient by reading the Parcel in exactly the order writeToParcel wrote it; a
     * Parcel carries no field names, so reading one field out of order shifts every later field.
     * For example, if writeToParcel wrote a new String right after place_of_birth and this
     * constructor did not read it, profession would receive that new String, and have_private_safe
     * would then read an int from the slot where profession was written.
     */
    protected Patient(Parcel in) {
        id = in.readInt();
        user_id = in.readInt();
        person_weight = in.readInt();
        person_height = in.readInt();
        number_children = in.readInt();
        place_of_birth = in.readString();
        profession = in.readString();
        have_private_safe = in.readInt();
        medical_history = in.readString();
        medical_regular_medication = in.readString();
        medical_allergy = in.readString();
        medical_habit = in.readString();
        medical_vaccine_schedule = in.readString();
        medical_family_history = in.readString();
        medical_other_clinical_data = in.readString();
        // readValue reads back the type tag written by writeValue; a null written there comes back
        // as null, and a non-null value comes back as an Integer for the cast.
        patient_father_id = (Integer) in.readValue(Integer.class.getClassLoader());
        civil_status_id = (Integer) in.readValue(Integer.class.getClassLoader());
        person_race_id = (Integer) in.readValue(Integer.class.getClassLoader());
        person_skin_phototype_id = (Integer) in.readValue(Integer.class.getClassLoader());
        person_study_id = (Integer) in.readValue(Integer.class.getClassLoader());
        person_sporting_habit_id = (Integer) in.readValue(Integer.class.getClassLoader());
        // smoke is a primitive, so it is read with readInt in the middle of the Integer run,
        // matching the writeInt at the same position in writeToParcel.
        smoke = in.readInt();
        menarche = (Integer) in.readValue(Integer.class.getClassLoader());
        menopause = (Integer) in.readValue(Integer.class.getClassLoader());
        pregnacies = (Integer) in.readValue(Integer.class.getClassLoader());
        abortions = (Integer) in.readValue(Integer.class.getClassLoader());
        newborns = (Integer) in.readValue(Integer.class.getClassLoader());

    }


    /**
     * Android needs this public static CREATOR field to rebuild a Patient from a Parcel;
     * readParcelable, as used in User, looks it up through the class loader.
     */
    public static final Creator<Patient> CREATOR = new Creator<Patient>() {
        @Override
        public Patient createFromParcel(Parcel in) {
            return new Patient(in);
        }

        @Override
        public Patient[] newArray(int size) {
            // Returns an array of the requested size with every slot null; Parcel code fills it
            // when reading arrays of Patient.
            return new Patient[size];
        }
    };

    /**
     * Getters for Integer fields may return null; assigning the result straight to an int unboxes
     * it and throws NullPointerException in that case.
     */
    public Integer getAbortions() {
        return abortions;
    }

    public Integer getCivil_status_id() {
        return civil_status_id;
    }

    public int getHave_private_safe() {
        return have_private_safe;
    }

    public int getId() {
        return id;
    }

    public String getMedical_allergy() {
        return medical_allergy;
    }

    public String getMedical_family_history() {
        return medical_family_history;
    }

    public String getMedical_habit() {
        return medical_habit;
    }

    public String getMedical_history() {
        return medical_history;
    }

    public String getMedical_other_clinical_data() {
        return medical_other_clinical_data;
    }

    public String getMedical_regular_medication() {
        return medical_regular_medication;
    }

    public String getMedical_vaccine_schedule() {
        return medical_vaccine_schedule;
    }

    public Integer getMenarche() {
        return menarche;
    }

    public Integer getMenopause() {
        return menopause;
    }

    public Integer getNewborns() {
        return newborns;
    }

    public int getNumber_children() {
        return number_children;
    }

    public Integer getPatient_father_id() {
        return patient_father_id;
    }

    public int getPerson_height() {
        return person_height;
    }

    public Integer getPerson_race_id() {
        return person_race_id;
    }

    public Integer getPerson_skin_phototype_id() {
        return person_skin_phototype_id;
    }

    public Integer getPerson_sporting_habit_id() {
        return person_sporting_habit_id;
    }

    public Integer getPerson_study_id() {
        return person_study_id;
    }

    public int getPerson_weight() {
        return person_weight;
    }

    public String getPlace_of_birth() {
        return place_of_birth;
    }

    public Integer getPregnacies() {
        return pregnacies;
    }

    public String getProfession() {
        return profession;
    }

    public int getSmoke() {
        return smoke;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setAbortions(Integer abortions) {
        this.abortions = abortions;
    }

    public void setCivil_status_id(Integer civil_status_id) {
        this.civil_status_id = civil_status_id;
    }

    public void setHave_private_safe(int have_private_safe) {
        this.have_private_safe = have_private_safe;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMedical_allergy(String medical_allergy) {
        this.medical_allergy = medical_allergy;
    }

    public void setMedical_family_history(String medical_family_history) {
        this.medical_family_history = medical_family_history;
    }

    public void setMedical_habit(String medical_habit) {
        this.medical_habit = medical_habit;
    }

    public void setMedical_history(String medical_history) {
        this.medical_history = medical_history;
    }

    public void setMedical_other_clinical_data(String medical_other_clinical_data) {
        this.medical_other_clinical_data = medical_other_clinical_data;
    }

    public void setMedical_regular_medication(String medical_regular_medication) {
        this.medical_regular_medication = medical_regular_medication;
    }

    public void setMedical_vaccine_schedule(String medical_vaccine_schedule) {
        this.medical_vaccine_schedule = medical_vaccine_schedule;
    }

    public void setMenarche(Integer menarche) {
        this.menarche = menarche;
    }

    public void setMenopause(Integer menopause) {
        this.menopause = menopause;
    }

    public void setNewborns(Integer newborns) {
        this.newborns = newborns;
    }

    public void setNumber_children(int number_children) {
        this.number_children = number_children;
    }

    public void setPatient_father_id(Integer patient_father_id) {
        this.patient_father_id = patient_father_id;
    }

    public void setPerson_height(int person_height) {
        this.person_height = person_height;
    }

    public void setPerson_race_id(Integer person_race_id) {
        this.person_race_id = person_race_id;
    }

    public void setPerson_skin_phototype_id(Integer person_skin_phototype_id) {
        this.person_skin_phototype_id = person_skin_phototype_id;
    }

    public void setPerson_sporting_habit_id(Integer person_sporting_habit_id) {
        this.person_sporting_habit_id = person_sporting_habit_id;
    }

    public void setPerson_study_id(Integer person_study_id) {
        this.person_study_id = person_study_id;
    }

    public void setPerson_weight(int person_weight) {
        this.person_weight = person_weight;
    }

    public void setPlace_of_birth(String place_of_birth) {
        this.place_of_birth = place_of_birth;
    }

    public void setPregnacies(Integer pregnacies) {
        this.pregnacies = pregnacies;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public void setSmoke(int smoke) {
        this.smoke = smoke;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    @Override
    public int describeContents() {
        // 0 says the flattened data holds no file descriptors, which matches what is written here:
        // only ints, Strings and Integers.
        return 0;
    }

    /**
     * Writes every field in the order the Parcel constructor reads it; flags is not used for any
     * field here.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(user_id);
        dest.writeInt(person_weight);
        dest.writeInt(person_height);
        dest.writeInt(number_children);
        // writeString accepts null and readString returns null for it, so unset text fields come
        // through the round trip as null.
        dest.writeString(place_of_birth);
        dest.writeString(profession);
        dest.writeInt(have_private_safe);
        dest.writeString(medical_history);
        dest.writeString(medical_regular_medication);
        dest.writeString(medical_allergy);
        dest.writeString(medical_habit);
        dest.writeString(medical_vaccine_schedule);
        dest.writeString(medical_family_history);
        dest.writeString(medical_other_clinical_data);
        // writeValue first writes a type tag, then the value; for null only the tag is written,
        // which is why these fields need writeValue while the int fields can use writeInt.
        dest.writeValue(patient_father_id);
        dest.writeValue(civil_status_id);
        dest.writeValue(person_race_id);
        dest.writeValue(person_skin_phototype_id);
        dest.writeValue(person_study_id);
        dest.writeValue(person_sporting_habit_id);
        // Must stay between person_sporting_habit_id and menarche to match the readInt position in
        // the constructor.
        dest.writeInt(smoke);
        dest.writeValue(menarche);
        dest.writeValue(menopause);
        dest.writeValue(pregnacies);
        dest.writeValue(abortions);
        dest.writeValue(newborns);
    }
}
