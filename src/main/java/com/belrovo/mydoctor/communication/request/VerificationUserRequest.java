package com.belrovo.mydoctor.communication.request;

/**
 * The three values of the verification link, sent as they came; any of them may be null.
 */
public class VerificationUserRequest {

    private String email;
    private String token;
    private String id;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
