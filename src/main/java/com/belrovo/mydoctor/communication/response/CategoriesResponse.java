/*
 * Pairs a list of Catalogue entries under categories with a message string. The setters store
 * references directly, so later changes to the passed list show through the getter.
 */
package com.belrovo.mydoctor.communication.response;

import com.belrovo.mydoctor.model.Catalogue;

import java.util.List;

public class CategoriesResponse {
    private List<Catalogue> categories;
    private String message;

    public List<Catalogue> getCategories() {
        return this.categories;
    }

    public String getMessage() {
        return this.message;
    }

    public void setCategories(List<Catalogue> categories) {
        this.categories = categories;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
