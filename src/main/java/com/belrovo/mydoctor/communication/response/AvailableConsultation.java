package com.belrovo.mydoctor.communication.response;

/**
 * Consultations still available of one type; the lists hold the standard entry first and the
 * premium one second.
 */
public class AvailableConsultation {
    private int available;

    public int getAvailable() {
        return this.available;
    }

    public void setAvailable(int available) {
        this.available = available;
    }
}
