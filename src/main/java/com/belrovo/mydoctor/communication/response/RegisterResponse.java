package com.belrovo.mydoctor.communication.response;

/**
 * Body type of the registration reply. RegisterActivity reads only the code and message of the
 * Response, so nothing of the body is kept.
 */
public class RegisterResponse {
}
