/*
 * Holds an email and a password as private fields, each filled through its own setter.
 */
package com.belrovo.mydoctor.communication.request;

public class LoginRequest {

    private String email;
    private String password;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
