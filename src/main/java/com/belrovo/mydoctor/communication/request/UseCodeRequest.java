/*
 * Holds one code string, filled through setCode, as its only field.
 */
package com.belrovo.mydoctor.communication.request;

public class UseCodeRequest {

    private String code;

    public void setCode(String code) {
        this.code = code;
    }
}
