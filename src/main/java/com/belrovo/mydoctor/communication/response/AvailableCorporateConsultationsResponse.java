/*
 * Holds a list of AvailableConsultation items as a plain getter/setter pair. The setter stores the
 * given list reference as it is, without copying or checking it.
 */
package com.belrovo.mydoctor.communication.response;

import java.util.List;

public class AvailableCorporateConsultationsResponse {
    private List<AvailableConsultation> availableConsults;

    public List<AvailableConsultation> getAvailableConsults() {
        return this.availableConsults;
    }

    public void setAvailableConsults(List<AvailableConsultation> availableConsults) {
        this.availableConsults = availableConsults;
    }
}
