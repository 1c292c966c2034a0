package com.belrovo.mydoctor.model;

public class Speciality {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
