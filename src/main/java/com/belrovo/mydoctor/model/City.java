/*
 * Id, name and province_id of one city, exposed through getters only; nothing here sets them.
 */
package com.belrovo.mydoctor.model;

public class City {

    private int id;
    private String name;
    private int province_id;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getProvince_id() {
        return province_id;
    }
}
