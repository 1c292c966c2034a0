/*
 * Holds consultation_id, score and solicit_private_consultation as plain ints; no range check is
 * made on any value set.
 */
package com.belrovo.mydoctor.communication.request;

public class RateConsultationRequest {

    /**
     * Starts at 0 explicitly, so the getter returns 0 unless the setter is called.
     */
    private int solicit_private_consultation = 0;
    private int consultation_id;
    private int score;

    public int getConsultation_id() {
        return consultation_id;
    }

    public int getScore() {
        return score;
    }

    public int getSolicit_private_consultation() {
        return solicit_private_consultation;
    }

    public void setConsultation_id(int consultation_id) {
        this.consultation_id = consultation_id;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setSolicit_private_consultation(int solicit_private_consultation) {
        this.solicit_private_consultation = solicit_private_consultation;
    }
}
