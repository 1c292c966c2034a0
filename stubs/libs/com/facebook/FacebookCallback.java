// Stand-in for the Facebook SDK 4.x login (served; its sign-in needs Facebook's servers).
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
