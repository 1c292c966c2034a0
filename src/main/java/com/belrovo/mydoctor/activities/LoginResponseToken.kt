/*
 * Gson type token for LoginResponse, passed to WebService for profile updates.
 */
package com.belrovo.mydoctor.activities

import com.google.gson.reflect.TypeToken
import com.belrovo.mydoctor.communication.response.LoginResponse

class LoginResponseToken : TypeToken<LoginResponse>() {
}
