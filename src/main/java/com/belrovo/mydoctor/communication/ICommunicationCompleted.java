/*
 * Receives a finished request's Response, with or without a connection identifier, and supplies
 * the Context the requesting task works in.
 */
package com.belrovo.mydoctor.communication;

import android.content.Context;

import com.belrovo.mydoctor.communication.response.Response;

public interface ICommunicationCompleted {


    public void communicationCompleted(Response response, char connectionIdentifier);

    public void communicationCompleted(Response response);

    public Context getContext();

}
