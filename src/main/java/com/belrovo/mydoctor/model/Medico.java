/*
 * Holds one doctor's profile as plain fields with getters and setters and no logic. Compared with
 * MedicoConsultation, it also carries both surnames and a private-consultation price, but has no
 * specialities field.
 */
package com.belrovo.mydoctor.model;

public class Medico {
	
	private String contact_information;
	/**
	 * have_private_consultation is an int rather than a boolean, so callers must compare it to a
	 * number. It is 0 when never set.
	 */
	private int have_private_consultation;
	private int id;
	private int medico_category_id;
	private String membership_number;
	private String name;
	/**
	 * price_private_consultation is kept as a String; nothing here parses or checks it as an
	 * amount, so any arithmetic needs parsing by the caller.
	 */
	private String price_private_consultation;
	private String surname1;
	private String surname2;
	/**
	 * user_id is stored separately from id, and nothing here keeps the two consistent.
	 */
	private int user_id;
	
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

	public String getPrice_private_consultation() {
		return price_private_consultation;
	}

	public String getSurname1() {
		return surname1;
	}

	public String getSurname2() {
		return surname2;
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

	public void setPrice_private_consultation(String price_private_consultation) {
		this.price_private_consultation = price_private_consultation;
	}

	public void setSurname1(String surname1) {
		this.surname1 = surname1;
	}

	public void setSurname2(String surname2) {
		this.surname2 = surname2;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

}
