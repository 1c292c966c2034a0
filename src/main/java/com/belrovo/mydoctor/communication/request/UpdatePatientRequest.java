/*
 * Flat copy of a user's personal, address, invoice and patient medical fields that can be written
 * to an Android Parcel and rebuilt from one. The User constructor pulls every field out of the
 * user and its patient once, and the setters then edit only this copy. writeToParcel and the
 * Parcel constructor move all 42 fields in one shared order. Strings, primitive ints and nullable
 * Integers each use their own Parcel call, and CREATOR connects the Parcel constructor to
 * Android's unparcelling. No value is validated; each passes through unchanged.
 */
package com.belrovo.mydoctor.communication.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrovo.mydoctor.model.User;

public class UpdatePatientRequest implements Parcelable {

    /**
     * Fields declared Integer may hold null and travel with writeValue/readValue. Fields declared
     * int default to 0 and travel with writeInt/readInt, so they have no way to express an absent
     * value.
     */
    private Integer person_sex_id;
    private String name;
    private String surname1;
    private String surname2;
    private String email;
    private String telephone;
    private String home_address;
    private Integer home_city_id;
    private String home_zip;
    private String birthdate;
    private String cif;
    private int generate_invoice;
    private String invoice_address;
    private Integer invoice_city_id;
    private String invoice_zip;
    private Integer civil_status_id;
    private int person_weight;
    private int person_height;
    private int number_children;
    private Integer person_race_id;
    private Integer person_skin_phototype_id;
    private Integer person_study_id;
    private Integer person_sporting_habit_id;
    private String place_of_birth;
    private String profession;
    private int have_private_safe;
    private String medical_history;
    private String medical_regular_medication;
    private String medical_allergy;
    private String medical_family_history;
    private String medical_other_clinical_data;
    private String medical_habit;
    private String medical_vaccine_schedule;
    private int smoke;
    private Integer menarche;
    private Integer menopause;
    private Integer pregnacies;
    private Integer abortions;
    private Integer newborns;
    /**
     * home_country_id and invoice_country_id are ints, while home_province_id and the two city ids
     * are Integer, so only the latter can be null.
     */
    private int home_country_id;
    private int invoice_country_id;
    private Integer home_province_id;

    /**
     * Copies every one of the 42 fields: 18 from user itself and 24 from user.getPatient(), which
     * is fetched anew on each of those lines. Both user and its patient must therefore be non-null
     * for the whole constructor, or a NullPointerException stops it partway. No reference to User
     * is kept, so later setters change only this request, and changes to the User after this point
     * do not reach it.
     */
    public UpdatePatientRequest(User user) {
        this.person_sex_id = user.getPerson_sex_id();
        this.name = user.getName();
        this.birthdate = user.getBirthdate();
        this.cif = user.getCif();
        this.email = user.getEmail();
        this.generate_invoice = user.getGenerate_invoice();
        this.home_address = user.getHome_address() ;
        this.home_city_id = user.getHome_city_id();
        this.home_zip = user.getHome_zip();
        this.invoice_address = user.getInvoice_address();
        this.invoice_city_id = user.getInvoice_city_id();
        this.surname1 = user.getSurname1();
        this.surname2 = user.getSurname2();
        this.telephone = user.getTelephone();
        // Patient values start here; invoice_zip and the final three country and province ids are
        // the only later lines that read from user again.
        this.civil_status_id = user.getPatient().getCivil_status_id();
        this.have_private_safe = user.getPatient().getHave_private_safe();
        this.medical_allergy = user.getPatient().getMedical_allergy();
        this.medical_family_history = user.getPatient().getMedical_family_history();
        this.medical_habit = user.getPatient().getMedical_habit();
        this.medical_history = user.getPatient().getMedical_history();
        this.medical_other_clinical_data = user.getPatient().getMedical_other_clinical_data();
        this.medical_regular_medication = user.getPatient().getMedical_regular_medication();
        this.medical_vaccine_schedule = user.getPatient().getMedical_vaccine_schedule();
        this.number_children = user.getPatient().getNumber_children();
        this.person_height = user.getPatient().getPerson_height();
        this.person_weight = user.getPatient().getPerson_weight();
        this.person_race_id = user.getPatient().getPerson_race_id();
        this.person_skin_phototype_id = user.getPatient().getPerson_skin_phototype_id();
        this.person_sporting_habit_id = user.getPatient().getPerson_sporting_habit_id();
        this.person_study_id = user.getPatient().getPerson_study_id();
        this.place_of_birth = user.getPatient().getPlace_of_birth();
        this.profession = user.getPatient().getProfession();
        this.invoice_zip = user.getInvoice_zip();
        this.smoke = user.getPatient().getSmoke();
        this.menarche= user.getPatient().getMenarche();
        this.menopause = user.getPatient().getMenopause();
        this.pregnacies = user.getPatient().getPregnacies();
        this.abortions = user.getPatient().getAbortions();
        this.newborns = user.getPatient().getNewborns();
        this.home_country_id = user.getHome_country_id();
        this.invoice_country_id = user.getInvoice_country_id();
        this.home_province_id = user.getHome_province_id() ;
    }

    /**
     * Rebuilds the object field by field in exactly the order writeToParcel writes it. The Parcel
     * stores values back to back without names, so moving, adding or dropping one read without the
     * matching write shifts every later field. For example, swapping the email and name reads
     * would put the name into email and the email into name.
     */
    protected UpdatePatientRequest(Parcel in) {
        email = in.readString();
        name = in.readString();
        surname1 = in.readString();
        surname2 = in.readString();
        telephone = in.readString();
        birthdate = in.readString();
        cif = in.readString();
        home_address = in.readString();
        home_zip = in.readString();
        // generate_invoice was written with writeInt, so it must be read with readInt in this
        // slot; a readString here would misread it and every value after it.
        generate_invoice = in.readInt();
        invoice_address = in.readString();
        invoice_zip = in.readString();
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
        // The run of boxed ids starts here: readValue with Integer's class loader returns an
        // Integer or null, matching writeValue on the writing side.
        person_sex_id = (Integer) in.readValue(Integer.class.getClassLoader());
        home_city_id = (Integer) in.readValue(Integer.class.getClassLoader());
        invoice_city_id = (Integer) in.readValue(Integer.class.getClassLoader());
        civil_status_id = (Integer) in.readValue(Integer.class.getClassLoader());
        person_race_id = (Integer) in.readValue(Integer.class.getClassLoader());
        person_skin_phototype_id = (Integer) in.readValue(Integer.class.getClassLoader());
        person_study_id = (Integer) in.readValue(Integer.class.getClassLoader());
        person_sporting_habit_id = (Integer) in.readValue(Integer.class.getClassLoader());
        // smoke is a plain int between two runs of boxed values, so its readInt must stay in
        // exactly this slot.
        smoke = in.readInt();
        menarche = (Integer) in.readValue(Integer.class.getClassLoader());
        menopause = (Integer) in.readValue(Integer.class.getClassLoader());
        pregnacies = (Integer) in.readValue(Integer.class.getClassLoader());
        abortions = (Integer) in.readValue(Integer.class.getClassLoader());
        newborns = (Integer) in.readValue(Integer.class.getClassLoader());
        // The country ids are plain ints read with readInt; home_province_id after them is the
        // last value in the Parcel.
        home_country_id = in.readInt();
        invoice_country_id = in.readInt();
        home_province_id = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Android looks up this static CREATOR field to rebuild the object from a Parcel.
     * createFromParcel delegates to the Parcel constructor, and newArray returns an array whose
     * slots are all null.
     */
    public static final Creator<UpdatePatientRequest> CREATOR = new Creator<UpdatePatientRequest>() {
        @Override
        public UpdatePatientRequest createFromParcel(Parcel in) {
            return new UpdatePatientRequest(in);
        }

        @Override
        public UpdatePatientRequest[] newArray(int size) {
            return new UpdatePatientRequest[size];
        }
    };

    /**
     * The getters below return the stored values as they are. Integer getters can return null,
     * while int getters return 0 for a value that was never set.
     */
    public String getBirthdate ( ) {
        return birthdate ;
    }

    public String getCif ( ) {
        return cif ;
    }

    public String getEmail ( ) {
        return email ;
    }

    public int getGenerate_invoice () {
        return generate_invoice ;
    }

    public String getHome_address () {
        return home_address ;
    }

    /**
     * Returns null if null was copied in from the user or passed to the setter.
     */
    public Integer getHome_city_id () {
        return home_city_id ;
    }

    public String getHome_zip () {
        return home_zip ;
    }

    public String getInvoice_address () {
        return invoice_address ;
    }

    public Integer getInvoice_city_id () {
        return invoice_city_id ;
    }

    public String getName ( ) {
        return name ;
    }

    public String getSurname1 ( ) {
        return surname1 ;
    }

    public String getSurname2 ( ) {
        return surname2 ;
    }

    public String getTelephone ( ) {
        return telephone ;
    }

    /**
     * Each setter replaces one field with no validation or trimming and leaves the User the object
     * was built from untouched, because no reference to it is kept.
     */
    public void setBirthdate ( String birthdate ) {
        this.birthdate = birthdate ;
    }

    public void setCif ( String cif ) {
        this.cif = cif ;
    }

    public void setEmail ( String email ) {
        this.email = email ;
    }

    /**
     * generate_invoice is a plain int, so any value is stored as given.
     */
    public void setGenerate_invoice ( int generate_invoice ) {
        this.generate_invoice = generate_invoice ;
    }

    public void setHome_address ( String home_address ) {
        this.home_address = home_address ;
    }

    public void setHome_city_id ( Integer home_city_id ) {
        this.home_city_id = home_city_id ;
    }

    public void setHome_zip ( String home_zip ) {
        this.home_zip = home_zip ;
    }

    public void setInvoice_address ( String invoice_address ) {
        this.invoice_address = invoice_address ;
    }

    public void setInvoice_city_id ( Integer invoice_city_id ) {
        this.invoice_city_id = invoice_city_id ;
    }

    public void setName ( String name ) {
        this.name = name ;
    }

    public void setSurname1 ( String surname1 ) {
        this.surname1 = surname1 ;
    }

    public void setSurname2 ( String surname2 ) {
        this.surname2 = surname2 ;
    }

    public void setTelephone ( String telephone ) {
        this.telephone = telephone ;
    }

    /**
     * The medical text getters return whatever String was copied from the patient or set later,
     * possibly null; writeString and readString carry a null through the Parcel as null.
     */
    public String getMedical_allergy () {
        return medical_allergy ;
    }

    public String getMedical_family_history () {
        return medical_family_history ;
    }

    public String getMedical_habit () {
        return medical_habit ;
    }

    public String getMedical_history () {
        return medical_history ;
    }

    public String getMedical_other_clinical_data () {
        return medical_other_clinical_data ;
    }

    public String getMedical_regular_medication () {
        return medical_regular_medication ;
    }

    public String getMedical_vaccine_schedule () {
        return medical_vaccine_schedule ;
    }

    public void setMedical_allergy ( String medical_allergy ) {
        this.medical_allergy = medical_allergy ;
    }

    public void setMedical_family_history ( String medical_family_history ) {
        this.medical_family_history = medical_family_history ;
    }

    public void setMedical_habit ( String medical_habit ) {
        this.medical_habit = medical_habit ;
    }

    public void setMedical_history ( String medical_history ) {
        this.medical_history = medical_history ;
    }

    public void setMedical_other_clinical_data ( String medical_other_clinical_data ) {
        this.medical_other_clinical_data = medical_other_clinical_data ;
    }

    public void setMedical_regular_medication ( String medical_regular_medication ) {
        this.medical_regular_medication = medical_regular_medication ;
    }

    public void setMedical_vaccine_schedule ( String medical_vaccine_schedule ) {
        this.medical_vaccine_schedule = medical_vaccine_schedule ;
    }

    /**
     * have_private_safe is an int, so it reads 0 when never set and can never be null.
     */
    public int getHave_private_safe () {
        return have_private_safe ;
    }

    public String getPlace_of_birth () {
        return place_of_birth ;
    }

    public String getProfession () {
        return profession ;
    }

    public void setHave_private_safe ( int have_private_safe ) {
        this.have_private_safe = have_private_safe ;
    }

    public void setPlace_of_birth ( String place_of_birth ) {
        this.place_of_birth = place_of_birth ;
    }

    public void setProfession ( String profession ) {
        this.profession = profession ;
    }

    /**
     * Country ids are int, unlike the Integer city and province ids, so they read 0 rather than
     * null when no value is present.
     */
    public int getHome_country_id () {
        return home_country_id ;
    }

    public int getInvoice_country_id () {
        return invoice_country_id ;
    }

    public void setHome_country_id ( int home_country_id ) {
        this.home_country_id = home_country_id ;
    }

    public void setInvoice_country_id ( int invoice_country_id ) {
        this.invoice_country_id = invoice_country_id ;
    }

    /**
     * civil_status_id and the person_*_id values are Integer and may be null; number_children and
     * person_weight are int and default to 0.
     */
    public Integer getCivil_status_id () {
        return civil_status_id ;
    }

    public int getNumber_children () {
        return number_children ;
    }

    public Integer getPerson_race_id () {
        return person_race_id ;
    }

    public Integer getPerson_sex_id () {
        return person_sex_id ;
    }

    public Integer getPerson_skin_phototype_id () {
        return person_skin_phototype_id ;
    }

    public Integer getPerson_sporting_habit_id () {
        return person_sporting_habit_id ;
    }

    public Integer getPerson_study_id () {
        return person_study_id ;
    }

    public int getPerson_weight () {
        return person_weight ;
    }

    public void setCivil_status_id ( Integer civil_status_id ) {
        this.civil_status_id = civil_status_id ;
    }

    public void setNumber_children ( int number_children ) {
        this.number_children = number_children ;
    }

    public void setPerson_race_id ( Integer person_race_id ) {
        this.person_race_id = person_race_id ;
    }

    public void setPerson_sex_id ( Integer person_sex_id ) {
        this.person_sex_id = person_sex_id ;
    }

    public void setPerson_skin_phototype_id ( Integer person_skin_phototype_id ) {
        this.person_skin_phototype_id = person_skin_phototype_id ;
    }

    public void setPerson_sporting_habit_id ( Integer person_sporting_habit_id ) {
        this.person_sporting_habit_id = person_sporting_habit_id ;
    }

    public void setPerson_study_id ( Integer person_study_id ) {
        this.person_study_id = person_study_id ;
    }

    public void setPerson_weight ( int person_weight ) {
        this.person_weight = person_weight ;
    }

    /**
     * Writes the 42 values in a fixed order that the Parcel constructor mirrors line for line.
     * Strings go through writeString, int fields through writeInt, and Integer fields through
     * writeValue, which records a type tag so that null survives. Any new field needs a write here
     * and a read at the same position there. flags is not consulted.
     */
    @Override
    public void writeToParcel ( Parcel dest , int flags ) {
        dest.writeString(email);
        dest.writeString(name);
        dest.writeString(surname1);
        dest.writeString(surname2);
        dest.writeString(telephone);
        dest.writeString(birthdate);
        dest.writeString(cif);
        dest.writeString(home_address);
        dest.writeString(home_zip);
        dest.writeInt(generate_invoice);
        dest.writeString(invoice_address);
        dest.writeString(invoice_zip);
        dest.writeInt(person_weight);
        dest.writeInt(person_height);
        dest.writeInt(number_children);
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
        // From here the boxed Integers use writeValue: a null home_city_id, for example, is
        // written as a null marker and comes back as null, not 0.
        dest.writeValue(person_sex_id);
        dest.writeValue(home_city_id);
        dest.writeValue(invoice_city_id);
        dest.writeValue(civil_status_id);
        dest.writeValue(person_race_id);
        dest.writeValue(person_skin_phototype_id);
        dest.writeValue(person_study_id);
        dest.writeValue(person_sporting_habit_id);
        // smoke uses writeInt because the field is a primitive int.
        dest.writeInt(smoke);
        dest.writeValue(menarche);
        dest.writeValue(menopause);
        dest.writeValue(pregnacies);
        dest.writeValue(abortions);
        dest.writeValue(newborns);
        dest.writeInt(home_country_id);
        dest.writeInt(invoice_country_id);
        dest.writeValue(home_province_id);
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents () {
        return 0 ;
    }

    /**
     * person_height is declared after the Parcel methods but still travels through both of them,
     * right after person_weight.
     */
    public int getPerson_height () {
        return person_height ;
    }

    public void setPerson_height ( int person_height ) {
        this.person_height = person_height ;
    }

    public String getInvoice_zip () {
        return invoice_zip ;
    }

    public void setInvoice_zip ( String invoice_zip ) {
        this.invoice_zip = invoice_zip ;
    }

    /**
     * smoke is an int, so getSmoke returns 0 when no value was copied or set.
     */
    public int getSmoke () {
        return smoke ;
    }

    public void setSmoke ( int smoke ) {
        this.smoke = smoke ;
    }

    /**
     * menarche, menopause, pregnacies, abortions and newborns are Integer values and can be null,
     * unlike smoke.
     */
    public Integer getMenarche () {
        return menarche ;
    }

    public Integer getMenopause () {
        return menopause ;
    }

    public void setMenarche ( Integer menarche ) {
        this.menarche = menarche ;
    }

    public void setMenopause ( Integer menopause ) {
        this.menopause = menopause ;
    }

    public Integer getPregnacies () {
        return pregnacies ;
    }

    public void setPregnacies ( Integer pregnacies ) {
        this.pregnacies = pregnacies ;
    }

    public Integer getAbortions () {
        return abortions ;
    }

    public void setAbortions ( Integer abortions ) {
        this.abortions = abortions ;
    }

    public Integer getNewborns () {
        return newborns ;
    }

    public void setNewborns ( Integer newborns ) {
        this.newborns = newborns ;
    }

    /**
     * home_province_id is the last value written to and read from the Parcel, so a new field
     * written after it must also be read after it.
     */
    public Integer getHome_province_id () {
        return home_province_id ;
    }

    public void setHome_province_id ( Integer home_province_id ) {
        this.home_province_id = home_province_id ;
    }
}
