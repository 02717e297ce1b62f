/*
 * Callbacks reporting a request timeout or connection error, each with a message type and text.
 */
package com.talletia.rbt.service.http;

public interface IStatusListener {
    
    void onTimeOut(int msgType, String msg);
    
    void onConnError(int msgType, String msg);
}
