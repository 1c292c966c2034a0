/*
 * Carries a list of Country objects and a message string as plain mutable fields. There is no
 * validation, and both fields read as null until set.
 */
package com.belrovo.mydoctor.communication.response;

import com.belrovo.mydoctor.model.Country;

import java.util.List;

public class CountiresResponse {
    private List<Country> countries;
    private String message;

    public List<Country> getCountries() {
        return this.countries;
    }

    public String getMessage() {
        return this.message;
    }

    public void setCountries(List<Country> countries) {
        this.countries = countries;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
