/*
 * Holds one consultation as a mutable data record. It carries the question and answer text, state
 * and type ids, the ids of the related patient, doctor and speciality, a set of date strings, its
 * own copy of the medical-history fields, and nested objects for the doctor, patient, speciality,
 * attached media and a parent consultation. It has only getters and setters, with no logic,
 * validation or serialization of its own, so every rule about valid states or dates lives in the
 * code that fills and reads it. Three boolean fields each have two getters that return the same
 * value.
 */
package com.belrovo.mydoctor.model;

import java.util.List;

public class Consultation {
	/**
	 * score is an Integer, so it can be null. Every other numeric field here is a primitive int
	 * that reads as 0 when never set.
	 */
	private Integer score;
	private String answer;
	private boolean answer_visible;
	private String commentary;
	private int consultation_relation_id;
	private int consultation_state_id;
	private int consultation_state_patient_id;
	private int consultation_type_id;
	/**
	 * created_at, deadline_answer, updated_at and the fecha_* fields are plain strings. Nothing
	 * here parses, validates or compares them, so any format check or date ordering is left to the
	 * caller.
	 */
	private String created_at;
	private String deadline_answer;
	private String fecha_cerrada;
	private String fecha_en_proceso;
	private String fecha_pendiente;
	private String fecha_reabierta;
	private String fecha_reasignada;
	private String fecha_respondida;
	private int id;
	private boolean is_notified;
	private String updated_at;
	/**
	 * These medical fields have the same names as those in Child but belong to this record only;
	 * setting them here changes no other object.
	 */
	private String medical_allergy;
	private String medical_family_history;
	private String medical_habit;
	private String medical_history;
	private String medical_other_clinical_data;
	private String medical_regular_medication;
	private String medical_vaccine_schedule;
	private int medical_speciality_id;
	private String question;
	private int medico_id;
	private int number_alarm_send;
	/**
	 * parent is another Consultation, so consultations can form a chain through getParent(). Code
	 * that walks that chain must stop when it reaches null.
	 */
	private Consultation parent;
	/**
	 * patient_id, patient_create_id and the patient object are set independently, and so are
	 * medico_id and medico. No setter keeps an id in agreement with the related object, so callers
	 * that change one must update the other themselves.
	 */
	private int patient_id;
	private MedicoConsultation medico;
	/**
	 * media is held by reference: setMedia stores the given list and getMedia returns that same
	 * list, so a change made through either holder is seen by the other. It is null until set.
	 */
	private List<Multimedia> media;
	private Speciality speciality;
	private PatientConsultation patient;
	private int patient_create_id;
	private boolean solicit_private_consultation;
	
	
	public String getAnswer() {
		return this.answer;
	}

	/**
	 * getAnswer_visible and isAnswer_visible both read answer_visible, so they always agree.
	 */
	public boolean getAnswer_visible() {
		return this.answer_visible;
	}

	public String getCommentary() {
		return this.commentary;
	}

	public int getConsultation_relation_id() {
		return consultation_relation_id;
	}

	public int getConsultation_state_id() {
		return consultation_state_id;
	}

	public int getConsultation_state_patient_id() {
		return consultation_state_patient_id;
	}

	public int getConsultation_type_id() {
		return consultation_type_id;
	}

	public String getCreated_at() {
		return created_at;
	}

	public String getDeadline_answer() {
		return deadline_answer;
	}

	public String getFecha_cerrada() {
		return fecha_cerrada;
	}

	public String getFecha_en_proceso() {
		return fecha_en_proceso;
	}

	public String getFecha_pendiente() {
		return fecha_pendiente;
	}

	public String getFecha_reabierta() {
		return fecha_reabierta;
	}

	public String getFecha_reasignada() {
		return fecha_reasignada;
	}

	public String getFecha_respondida() {
		return fecha_respondida;
	}

	public int getId() {
		return id;
	}

	/**
	 * getIs_notified and is_notified both return the is_notified field.
	 */
	public boolean getIs_notified() {
		return is_notified;
	}

	public List<Multimedia> getMedia() {
		return media;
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

	public int getMedical_speciality_id() {
		return medical_speciality_id;
	}

	public String getMedical_vaccine_schedule() {
		return medical_vaccine_schedule;
	}

	public MedicoConsultation getMedico() {
		return medico;
	}

	public int getMedico_id() {
		return medico_id;
	}

	public int getNumber_alarm_send() {
		return number_alarm_send;
	}

	public Consultation getParent() {
		return parent;
	}

	public PatientConsultation getPatient() {
		return patient;
	}

	public int getPatient_create_id() {
		return patient_create_id;
	}

	public int getPatient_id() {
		return patient_id;
	}

	public String getQuestion() {
		return question;
	}

	public Integer getScore() {
		return score;
	}

	/**
	 * getSolicit_private_consultation and isSolicit_private_consultation read the same field.
	 */
	public boolean getSolicit_private_consultation() {
		return this.solicit_private_consultation;
	}

	public Speciality getSpeciality() {
		return speciality;
	}

	public String getUpdated_at() {
		return updated_at;
	}

	public boolean isAnswer_visible() {
		return answer_visible;
	}

	public boolean isSolicit_private_consultation() {
		return solicit_private_consultation;
	}

	public boolean is_notified() {
		return is_notified;
	}

	/**
	 * The setters assign the value as given, with no checks or side effects. For example,
	 * setConsultation_state_id touches none of the fecha_* fields, so a state and its dates can
	 * disagree unless the caller sets both.
	 */
	public void setAnswer(String answer) {
		this.answer = answer;
	}
	public void setAnswer_visible(boolean answer_visible) {
		this.answer_visible = answer_visible;
	}
	public void setCommentary(String commentary) {
		this.commentary = commentary;
	}
	public void setConsultation_relation_id(int consultation_relation_id) {
		this.consultation_relation_id = consultation_relation_id;
	}
	public void setConsultation_state_id(int consultation_state_id) {
		this.consultation_state_id = consultation_state_id;
	}
	public void setConsultation_state_patient_id(int consultation_state_patient_id) {
		this.consultation_state_patient_id = consultation_state_patient_id;
	}
	public void setConsultation_type_id(int consultation_type_id) {
		this.consultation_type_id = consultation_type_id;
	}
	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}
	public void setDeadline_answer(String deadline_answer) {
		this.deadline_answer = deadline_answer;
	}
	public void setFecha_cerrada(String fecha_cerrada) {
		this.fecha_cerrada = fecha_cerrada;
	}
	public void setFecha_en_proceso(String fecha_en_proceso) {
		this.fecha_en_proceso = fecha_en_proceso;
	}
	public void setFecha_pendiente(String fecha_pendiente) {
		this.fecha_pendiente = fecha_pendiente;
	}
	public void setFecha_reabierta(String fecha_reabierta) {
		this.fecha_reabierta = fecha_reabierta;
	}
	public void setFecha_reasignada(String fecha_reasignada) {
		this.fecha_reasignada = fecha_reasignada;
	}
	public void setFecha_respondida(String fecha_respondida) {
		this.fecha_respondida = fecha_respondida;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setIs_notified(boolean is_notified) {
		this.is_notified = is_notified;
	}
	public void setMedia(List<Multimedia> media) {
		this.media = media;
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
	public void setMedical_speciality_id(int medical_speciality_id) {
		this.medical_speciality_id = medical_speciality_id;
	}
	public void setMedical_vaccine_schedule(String medical_vaccine_schedule) {
		this.medical_vaccine_schedule = medical_vaccine_schedule;
	}
	public void setMedico(MedicoConsultation medico) {
		this.medico = medico;
	}
	public void setMedico_id(int medico_id) {
		this.medico_id = medico_id;
	}
	public void setNumber_alarm_send(int number_alarm_send) {
		this.number_alarm_send = number_alarm_send;
	}
	/**
	 * Stores the reference, not a copy, so later changes to the parent object show through
	 * getParent().
	 */
	public void setParent(Consultation parent) {
		this.parent = parent;
	}
	public void setPatient(PatientConsultation patient) {
		this.patient = patient;
	}
	public void setPatient_create_id(int patient_create_id) {
		this.patient_create_id = patient_create_id;
	}
	public void setPatient_id(int patient_id) {
		this.patient_id = patient_id;
	}
	public void setQuestion(String question) {
		this.question = question;
	}
	public void setScore(Integer score) {
		this.score = score;
	}
	public void setSolicit_private_consultation(boolean solicit_private_consultation) {
		this.solicit_private_consultation = solicit_private_consultation;
	}
	public void setSpeciality(Speciality speciality) {
		this.speciality = speciality;
	}
	public void setUpdated_at(String updated_at) {
		this.updated_at = updated_at;
	}
	
}
