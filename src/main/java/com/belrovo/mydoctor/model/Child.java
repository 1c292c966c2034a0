/*
 * Holds one person's identity, home and medical data as a flat Parcelable so it can be passed
 * between Android components. An instance is built in one of three ways: empty, by copying from a
 * User and that User's patient record, or by reading back a Parcel. writeToParcel and the Parcel
 * constructor work as a pair and must handle the same fields in the same order with matching
 * calls, or every field after the first mismatch is read from the wrong position. Nullable Integer
 * fields go through writeValue/readValue so a null survives the round trip, while int fields
 * always come back as numbers.
 */
package com.belrovo.mydoctor.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Child implements Parcelable {

	/**
	 * The first group of fields is plain Strings and ints; an unset String stays null and an unset
	 * int stays 0. The type chosen for each field decides which Parcel call writes and reads it
	 * below.
	 */
	private String name;
	private String surname1;
	private String surname2;
	private String birthdate;
	private String home_address;
	private String home_zip;
	private int person_weight;
	private int person_height;
	private String place_of_birth;
	private int have_private_safe;
	private String medical_history;
	private String medical_regular_medication;
	private String medical_allergy;
	private String medical_habit;
	private String medical_vaccine_schedule;
	private String medical_family_history;
	private String medical_other_clinical_data;
	/**
	 * From here the ids and menarche are Integer rather than int, so they can be null. They are
	 * written with writeValue, which records a type tag with the value, and read back with
	 * readValue and a cast.
	 */
	private Integer person_sex_id;
	private Integer home_city_id;
	private Integer person_race_id;
	private Integer person_skin_phototype_id;
	private Integer person_study_id;
	private Integer person_sporting_habit_id;
	private Integer menarche;
	private Integer home_province_id;
	/**
	 * home_country_id is a plain int, unlike the Integer ids above, so it goes through
	 * writeInt/readInt and is 0 rather than null when never set.
	 */
	private int home_country_id;

	/**
	 * Leaves every String and Integer field null and every int field 0; callers fill the object
	 * through the setters.
	 */
	public Child() {
	}

	/**
	 * Android calls createFromParcel to rebuild a Child from data produced by writeToParcel, and
	 * newArray to allocate a typed array of the given size.
	 */
	public static final Creator<Child> CREATOR = new Creator<Child>() {
		@Override
		public Child createFromParcel(Parcel in) {
			return new Child(in);
		}

		@Override
		public Child[] newArray(int size) {
			return new Child[size];
		}
	};

	// Constructor de parcelable
	protected Child(Parcel in) {
		// Reads in exactly the order writeToParcel writes: six strings, two ints, one string, one
		// int, seven strings, eight Integer values and a final int. Adding, removing or reordering
		// a field here without the same change in writeToParcel shifts every later read.
		name = in.readString();
		surname1 = in.readString();
		surname2 = in.readString();
		birthdate = in.readString();
		home_address = in.readString();
		home_zip = in.readString();
		person_weight = in.readInt();
		person_height = in.readInt();
		place_of_birth = in.readString();
		have_private_safe = in.readInt();
		medical_history = in.readString();
		medical_regular_medication = in.readString();
		medical_allergy = in.readString();
		medical_habit = in.readString();
		medical_vaccine_schedule = in.readString();
		medical_family_history = in.readString();
		medical_other_clinical_data = in.readString();
		// readValue returns Object, so each result is cast. Integer's class loader is enough
		// because writeToParcel only ever writes a boxed Integer or null for these eight fields.
		person_sex_id = (Integer) in.readValue(Integer.class.getClassLoader());
		home_city_id = (Integer) in.readValue(Integer.class.getClassLoader());
		person_race_id = (Integer) in.readValue(Integer.class.getClassLoader());
		person_skin_phototype_id = (Integer) in.readValue(Integer.class.getClassLoader());
		person_study_id = (Integer) in.readValue(Integer.class.getClassLoader());
		person_sporting_habit_id = (Integer) in.readValue(Integer.class.getClassLoader());
		menarche = (Integer) in.readValue(Integer.class.getClassLoader());
		home_province_id = (Integer) in.readValue(Integer.class.getClassLoader());
		home_country_id = in.readInt();
	}

	/**
	 * Copies fields from user and from user.getPatient(), so both must be non-null or a
	 * NullPointerException is thrown. getPatient() is called again for each patient field. Name,
	 * surnames, birthdate, address, zip, sex, city, country and province come from the User
	 * itself; weight, height, birthplace, have_private_safe, the medical texts, race, phototype,
	 * study, sporting habit and menarche come from its patient.
	 */
	public Child(User user) {

		name = user.getName();
		surname1 = user.getSurname1();
		surname2 = user.getSurname2();
		birthdate = user.getBirthdate();
		home_address = user.getHome_address();
		home_zip = user.getHome_zip();

		person_weight = user.getPatient().getPerson_weight();
		person_height = user.getPatient().getPerson_height();
		place_of_birth = user.getPatient().getPlace_of_birth();
		have_private_safe = user.getPatient().getHave_private_safe();
		medical_history = user.getPatient().getMedical_history();
		medical_regular_medication = user.getPatient().getMedical_regular_medication();
		medical_allergy = user.getPatient().getMedical_allergy();
		medical_habit = user.getPatient().getMedical_habit();
		medical_vaccine_schedule = user.getPatient().getMedical_vaccine_schedule();
		medical_family_history = user.getPatient().getMedical_family_history();
		medical_other_clinical_data = user.getPatient().getMedical_other_clinical_data();
		person_sex_id = user.getPerson_sex_id();
		home_city_id = user.getHome_city_id();
		person_race_id = user.getPatient().getPerson_race_id();
		person_skin_phototype_id = user.getPatient().getPerson_skin_phototype_id();
		person_study_id = user.getPatient().getPerson_study_id();
		person_sporting_habit_id = user.getPatient().getPerson_sporting_habit_id();
		home_country_id = user.getHome_country_id();
		menarche = user.getPatient().getMenarche();
		home_province_id = user.getHome_province_id();
	}

	/**
	 * Returns 0 because no field holds a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * flags is not consulted. Each field is written in the fixed order the Parcel constructor
	 * reads. writeString accepts null, so String fields may be null and are read back as null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(surname1);
		dest.writeString(surname2);
		dest.writeString(birthdate);
		dest.writeString(home_address);
		dest.writeString(home_zip);
		dest.writeInt(person_weight);
		dest.writeInt(person_height);
		dest.writeString(place_of_birth);
		dest.writeInt(have_private_safe);
		dest.writeString(medical_history);
		dest.writeString(medical_regular_medication);
		dest.writeString(medical_allergy);
		dest.writeString(medical_habit);
		dest.writeString(medical_vaccine_schedule);
		dest.writeString(medical_family_history);
		dest.writeString(medical_other_clinical_data);
		// These eight fields use writeValue instead of writeInt so that a null Integer is written
		// as null instead of failing on unboxing. The cost is a type tag stored before each value.
		dest.writeValue(person_sex_id);
		dest.writeValue(home_city_id);
		dest.writeValue(person_race_id);
		dest.writeValue(person_skin_phototype_id);
		dest.writeValue(person_study_id);
		dest.writeValue(person_sporting_habit_id);
		dest.writeValue(menarche);
		dest.writeValue(home_province_id);
		dest.writeInt(home_country_id);

	}

	/**
	 * The accessors return the stored values with no validation or copying. For a field never set,
	 * the int getters return 0 and all the others return null.
	 */
	public String getBirthdate() {
		return birthdate;
	}

	public int getHave_private_safe() {
		return have_private_safe;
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

	public String getName() {
		return name;
	}

	public int getPerson_height() {
		return person_height;
	}

	public Integer getPerson_race_id() {
		return person_race_id;
	}

	public Integer getPerson_sex_id() {
		return person_sex_id;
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

	public String getSurname1() {
		return surname1;
	}

	public String getSurname2() {
		return surname2;
	}

	/**
	 * The setters store the value as given, with no range or null checks. Nothing here ties one
	 * field to another; for example, home_province_id is not checked against home_country_id.
	 */
	public void setBirthdate(String birthdate) {
		this.birthdate = birthdate;
	}

	public void setHave_private_safe(int have_private_safe) {
		this.have_private_safe = have_private_safe;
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

	public void setName(String name) {
		this.name = name;
	}

	public void setPerson_height(int person_height) {
		this.person_height = person_height;
	}

	public void setPerson_race_id(Integer person_race_id) {
		this.person_race_id = person_race_id;
	}

	public void setPerson_sex_id(Integer person_sex_id) {
		this.person_sex_id = person_sex_id;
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

	public void setSurname1(String surname1) {
		this.surname1 = surname1;
	}

	public void setSurname2(String surname2) {
		this.surname2 = surname2;
	}

}
