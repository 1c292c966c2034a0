/*
 * Wraps one UserPackConsultation in a single field, and its getter and setter keep the underscored
 * name. The field is null until the setter runs.
 */
package com.belrovo.mydoctor.communication.response;

import com.belrovo.mydoctor.model.UserPackConsultation;

public class BuyPackResponse {
    private UserPackConsultation user_pack_consultation;

    public UserPackConsultation getUser_pack_consultation() {
        return this.user_pack_consultation;
    }

    public void setUser_pack_consultation(UserPackConsultation user_pack_consultation) {
        this.user_pack_consultation = user_pack_consultation;
    }
}
