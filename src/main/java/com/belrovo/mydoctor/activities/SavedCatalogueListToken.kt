/*
 * Gson type token for List<Catalogue>, used to read cached catalogues.
 */
package com.belrovo.mydoctor.activities

import com.google.gson.reflect.TypeToken
import com.belrovo.mydoctor.model.Catalogue

class SavedCatalogueListToken : TypeToken<List<Catalogue>>() {
}
