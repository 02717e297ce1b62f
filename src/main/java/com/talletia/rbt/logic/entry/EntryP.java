package com.talletia.rbt.logic.entry;

import com.talletia.rbt.util.Util;

import org.ksoap2.serialization.SoapObject;

/**
 * The reply of every request: the service's returnCode and description. The entries of the
 * single requests read their own values after these.
 */
public class EntryP {
    protected String result = "";
    public String description = "";

    public EntryP() {
    }

    public EntryP getEntryP(SoapObject soapobject) {
        result = Util.reSoapObjectStr(soapobject, "returnCode");
        description = Util.reSoapObjectStr(soapobject, "description");
        return this;
    }

    public String getResult() {
        return result;
    }

    public String getDescription() {
        return description;
    }
}
