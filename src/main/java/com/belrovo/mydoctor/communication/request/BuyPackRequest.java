/*
 * Holds a single int, pack_consultation_id, behind a getter and setter; it reads 0 until the
 * setter runs.
 */
package com.belrovo.mydoctor.communication.request;

public class BuyPackRequest {

    private int pack_consultation_id;

    public int getPack_consultation_id() {
        return pack_consultation_id;
    }

    public void setPack_consultation_id(int pack_consultation_id) {
        this.pack_consultation_id = pack_consultation_id;
    }
}
