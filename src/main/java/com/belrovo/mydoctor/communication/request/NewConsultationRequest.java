/*
 * Mutable holder for a new consultation's fields: two Strings and five ints, each filled through
 * its own setter. Nothing is computed or checked here, so callers must set every field they need
 * before passing the object on.
 */
package com.belrovo.mydoctor.communication.request;

public class NewConsultationRequest {

    /**
     * commentary and question start as null, not as empty strings.
     */
    private String commentary;
    /**
     * The five int fields read 0 until set, so an id that was never set cannot be told apart from
     * an explicit 0.
     */
    private int consultation_type_id;
    private int cuantocuestaconsulta;
    private int es_festivo;
    private int medical_speciality_id;
    private int patient_id;
    private String question;

    public String getCommentary() {
        return commentary;
    }

    public int getConsultation_type_id() {
        return consultation_type_id;
    }

    public int getCuantocuestaconsulta() {
        return cuantocuestaconsulta;
    }

    public int getEs_festivo() {
        return es_festivo;
    }

    public int getMedical_speciality_id() {
        return medical_speciality_id;
    }

    public int getPatient_id() {
        return patient_id;
    }

    public String getQuestion() {
        return question;
    }

    public void setCommentary(String commentary) {
        this.commentary = commentary;
    }

    public void setConsultation_type_id(int consultation_type_id) {
        this.consultation_type_id = consultation_type_id;
    }

    public void setCuantocuestaconsulta(int cuantocuestaconsulta) {
        this.cuantocuestaconsulta = cuantocuestaconsulta;
    }

    public void setEs_festivo(int es_festivo) {
        this.es_festivo = es_festivo;
    }

    public void setMedical_speciality_id(int medical_speciality_id) {
        this.medical_speciality_id = medical_speciality_id;
    }

    public void setPatient_id(int patient_id) {
        this.patient_id = patient_id;
    }

    public void setQuestion(String question) {
        this.question = question;
    }
}
