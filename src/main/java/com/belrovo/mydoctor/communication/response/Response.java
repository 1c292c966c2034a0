package com.belrovo.mydoctor.communication.response;

/**
 * What WebService hands to its callbacks: the HTTP code (0 when no answer arrived), the HTTP
 * message or a local error text, and the body parsed into the requested type. The object stays
 * null when no type was given.
 */
public class Response<T> {
    private int code;
    private String message;
    private T object;

    public int getCode() {
        return this.code;
    }

    public String getMessage() {
        return this.message;
    }

    public T getObject() {
        return this.object;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setObject(T object) {
        this.object = object;
    }
}
