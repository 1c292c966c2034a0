/*
 * Groups an email, a remember_token and a long user_id behind getters and setters; the class fills
 * and checks nothing itself.
 */
package com.belrovo.mydoctor.communication.request;

public class RenovationTokenRequest {

    private String email;
    private String remember_token;
    /**
     * A long, so ids above Integer.MAX_VALUE fit; it reads 0 until set.
     */
    private long user_id;

    public String getEmail() {
        return email;
    }

    public String getRemember_token() {
        return remember_token;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setRemember_token(String remember_token) {
        this.remember_token = remember_token;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }
}
