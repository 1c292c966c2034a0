package com.belrovo.mydoctor.model;

/** An entry of the speciality catalogue. */
public class Speciality extends Catalogue {
}
