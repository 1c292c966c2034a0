/*
 * Wraps a single UserCode, which is null until setUser_code stores one.
 */
package com.belrovo.mydoctor.communication.response;

import com.belrovo.mydoctor.model.UserCode;

public class UserCodeResponse {
    private UserCode user_code;

    public UserCode getUser_code() {
        return this.user_code;
    }

    public void setUser_code(UserCode user_code) {
        this.user_code = user_code;
    }
}
