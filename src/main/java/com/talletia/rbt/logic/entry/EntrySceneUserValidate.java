/*
 * Reads returnCode and description through EntryP first, then this reply's userType and status
 * from the same SOAP object.
 */
package com.talletia.rbt.logic.entry;

import com.talletia.rbt.util.Util;

import org.ksoap2.serialization.SoapObject;

/**
 * 场景用户校验: userType 1 registered, 2 trial; status the trial's days left, "1" when registered.
 */
public class EntrySceneUserValidate extends EntryP {
    private String userType = "";
    private String status = "";

    @Override
    public EntrySceneUserValidate getEntryP(SoapObject soapobject) {
        // Fills result first, so Request can check the 000000 code on this entry too.
        super.getEntryP(soapobject);
        userType = Util.reSoapObjectStr(soapobject, "userType");
        status = Util.reSoapObjectStr(soapobject, "status");
        return this;
    }

    public String getUserType() {
        return userType;
    }

    public String getStatus() {
        return status;
    }
}
