package com.belrovo.mydoctor.communication.response;

import com.belrovo.mydoctor.model.User;

/**
 * Answer of the login, social login, token renewal and profile updates. The token comes without
 * the "Bearer " prefix; message is filled when the server refuses the request.
 */
public class LoginResponse {
    private String token;
    private User user;
    private String message;

    public String getMessage() {
        return this.message;
    }

    public String getToken() {
        return this.token;
    }

    public User getUser() {
        return this.user;
    }
}
