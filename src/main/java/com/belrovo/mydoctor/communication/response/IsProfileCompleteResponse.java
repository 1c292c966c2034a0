/*
 * Holds two int values with getters and setters. The fields are also public, so code can read or
 * write them directly without going through the accessors, and both default to 0.
 */
package com.belrovo.mydoctor.communication.response;

public class IsProfileCompleteResponse {
    public int is_complete;
    public int is_complete_minimum;

    public int getIs_complete() {
        return this.is_complete;
    }

    public int getIs_complete_minimum() {
        return this.is_complete_minimum;
    }

    public void setIs_complete(int is_complete) {
        this.is_complete = is_complete;
    }

    public void setIs_complete_minimum(int is_complete_minimum) {
        this.is_complete_minimum = is_complete_minimum;
    }
}
