/*
 * Carries one String, code_terminal_app, through a getter and setter; it stays null until the
 * setter is called.
 */
package com.belrovo.mydoctor.communication.request;

public class FCMRequest {

    private String code_terminal_app;

    public String getCode_terminal_app() {
        return code_terminal_app;
    }

    public void setCode_terminal_app(String code_terminal_app) {
        this.code_terminal_app = code_terminal_app;
    }

}
