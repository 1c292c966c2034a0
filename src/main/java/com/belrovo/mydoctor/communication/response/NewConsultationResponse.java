/*
 * Returns one Consultation and one Pack as two independent fields. Either can be null if its
 * setter is never called, and nothing in the class links the two.
 */
package com.belrovo.mydoctor.communication.response;

import com.belrovo.mydoctor.model.Consultation;
import com.belrovo.mydoctor.model.Pack;

public class NewConsultationResponse {
    private Consultation consultation;
    private Pack pack;

    public Consultation getConsultation() {
        return this.consultation;
    }

    public Pack getPack() {
        return this.pack;
    }

    public void setConsultation(Consultation consultation) {
        this.consultation = consultation;
    }

    public void setPack(Pack pack) {
        this.pack = pack;
    }
}
