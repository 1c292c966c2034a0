/*
 * Holds a list of AvailableConsultation items, the same shape as
 * AvailableCorporateConsultationsResponse. The list is stored and returned without copying.
 */
package com.belrovo.mydoctor.communication.response;

import java.util.List;

public class UserPacksResponse {
    private List<AvailableConsultation> availableConsults;

    public List<AvailableConsultation> getAvailableConsults() {
        return this.availableConsults;
    }

    public void setAvailableConsults(List<AvailableConsultation> availableConsults) {
        this.availableConsults = availableConsults;
    }
}
