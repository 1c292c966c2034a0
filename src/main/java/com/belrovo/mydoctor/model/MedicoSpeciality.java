/*
 * Links a doctor id to a speciality id and can also carry a full Speciality object. setSpeciality
 * and setSpeciality_id are independent, so the two can disagree unless the caller sets both.
 */
package com.belrovo.mydoctor.model;

public class MedicoSpeciality {
	
	private int id;
	private int medico_id;
	private int speciality_id;
	private Speciality speciality;
	
	public int getId() {
		return id;
	}
	
	public int getMedico_id() {
		return medico_id;
	}
	
	public Speciality getSpeciality() {
		return speciality;
	}
	
	public int getSpeciality_id() {
		return speciality_id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public void setMedico_id(int medico_id) {
		this.medico_id = medico_id;
	}
	
	public void setSpeciality(Speciality speciality) {
		this.speciality = speciality;
	}
	
	public void setSpeciality_id(int speciality_id) {
		this.speciality_id = speciality_id;
	}
	
}
