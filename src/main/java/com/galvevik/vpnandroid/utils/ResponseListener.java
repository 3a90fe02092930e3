/*
 * Receives a response as a plain Object that the receiver casts.
 */
package com.galvevik.vpnandroid.utils;

public interface ResponseListener {
    void onResponseReceived(Object responseObject);
}
