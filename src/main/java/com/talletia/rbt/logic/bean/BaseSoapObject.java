/*
 * A ksoap2 SoapObject preset to the service namespace, used by the action classes for their nested
 * request objects.
 */
package com.talletia.rbt.logic.bean;

import org.ksoap2.serialization.SoapObject;

public class BaseSoapObject extends SoapObject {

    private static final String NAMESPACE = "http://ws.ringtone.example/";

    public BaseSoapObject() {
        super(NAMESPACE, "");
    }
}
