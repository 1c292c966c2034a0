/*
 * Plain holder for a patient's measurements, personal data and medical text, together with one
 * UserConsultation object. It carries the same core fields as Patient but not smoke, menarche,
 * menopause, pregnacies, abortions or newborns. It does not implement Parcelable, so it cannot be
 * written to a Parcel the way Patient and User are. Every method only stores or returns a field.
 */
package com.belrovo.mydoctor.model;

public class PatientConsultation {

    /**
     * A new instance starts with these int fields at 0 and its String fields at null; nothing here
     * checks ranges, so a negative person_weight, for example, is stored as given.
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
     * These ids are Integer so they can be null when no value is present; code that unboxes them
     * to int must check for null first or get a NullPointerException.
     */
    private Integer patient_father_id;
    private Integer civil_status_id;
    private Integer person_race_id;
    private Integer person_skin_phototype_id;
    private Integer person_study_id;
    private Integer person_sporting_habit_id;
    /**
     * Nested object held by reference; it stays null until setUser_consultation is called.
     */
    private UserConsultation user_consultation;

    /**
     * The no-argument constructor leaves every field at its default, so an instance is empty until
     * the setters fill it.
     */
    public PatientConsultation() {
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

    public int getNumber_children() {
        return number_children;
    }

    /**
     * May return null, unlike the int id and user_id getters, which return 0 when unset.
     */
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

    public String getProfession() {
        return profession;
    }

    /**
     * Returns the stored UserConsultation itself, not a copy, so changes made through the returned
     * object are seen by this PatientConsultation too; returns null if none was set.
     */
    public UserConsultation getUser_consultation() {
        return user_consultation;
    }

    public int getUser_id() {
        return user_id;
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

    public void setNumber_children(int number_children) {
        this.number_children = number_children;
    }

    /**
     * Accepts null, which clears the stored id.
     */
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

    public void setProfession(String profession) {
        this.profession = profession;
    }

    /**
     * Stores the reference given, null included, without copying it.
     */
    public void setUser_consultation(UserConsultation user_consultation) {
        this.user_consultation = user_consultation;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
}
