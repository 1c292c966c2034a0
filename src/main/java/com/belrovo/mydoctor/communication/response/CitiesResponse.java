/*
 * Holds a list of City objects and a message. Values are stored and returned unchanged, and each
 * stays null until it has been set.
 */
package com.belrovo.mydoctor.communication.response;

import com.belrovo.mydoctor.model.City;

import java.util.List;

public class CitiesResponse {
    private List<City> cities;
    private String message;

    public List<City> getCities() {
        return this.cities;
    }

    public String getMessage() {
        return this.message;
    }

    public void setCities(List<City> cities) {
        this.cities = cities;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
