package com.belrovo.mydoctor.model;

/**
 * One entry of a server catalogue (sexes, races, provinces, super specialities...). The lists are
 * cached as JSON in "cataloguesData", so the field names are also the stored keys.
 */
public class Catalogue {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
