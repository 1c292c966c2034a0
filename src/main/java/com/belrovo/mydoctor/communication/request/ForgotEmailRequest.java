/*
 * Body of a request holding a single email field, filled through setEmail.
 */
package com.belrovo.mydoctor.communication.request;

public class ForgotEmailRequest {

    private String email;

    public void setEmail(String email) {
        this.email = email;
    }
}
