/*
 * Holds the doctor data that a Consultation returns from getMedico(). It has the same contact,
 * category, membership, id and user_id fields as Medico, but only one name field, no price, and
 * specialities as a single String rather than a list of MedicoSpeciality objects.
 */
package com.belrovo.mydoctor.model;

public class MedicoConsultation {

	private String contact_information;
	private int have_private_consultation;
	private int id;
	private int medico_category_id;
	private String membership_number;
	private String name;
	private int user_id;
	/**
	 * medicoSpecialities is one String, and nothing here splits or checks it, so any structure
	 * inside it must be parsed by the caller.
	 */
	private String medicoSpecialities;
	
	public String getContact_information() {
		return contact_information;
	}

	public int getHave_private_consultation() {
		return have_private_consultation;
	}

	public int getId() {
		return id;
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

	public int getUser_id() {
		return user_id;
	}

	public void setContact_information(String contact_information) {
		this.contact_information = contact_information;
	}

	public void setHave_private_consultation(int have_private_consultation) {
		this.have_private_consultation = have_private_consultation;
	}

	public void setId(int id) {
		this.id = id;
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

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public String getMedicoSpecialities() {
		return medicoSpecialities;
	}

	public void setMedicoSpecialities(String medicoSpecialities) {
		this.medicoSpecialities = medicoSpecialities;
	}

}
