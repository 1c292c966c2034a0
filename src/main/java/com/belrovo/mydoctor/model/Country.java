package com.belrovo.mydoctor.model;

/**
 * A country of the catalogue. code is the two-letter code, e.g. "ES".
 */
public class Country {

    private int id;
    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
