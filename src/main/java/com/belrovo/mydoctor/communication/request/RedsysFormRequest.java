package com.belrovo.mydoctor.communication.request;

/**
 * The id of the user pack to pay.
 */
public class RedsysFormRequest {

    private long id;

    public void setId(long id) {
        this.id = id;
    }
}
