/*
 * Reads the response to a scene-tone setting. After the base fields are read, it stores the
 * returned setNo string, which callers then read through getSetNo.
 */
package com.talletia.rbt.logic.entry;

import com.talletia.rbt.util.Util;

import org.ksoap2.serialization.SoapObject;

public class EntrySetSceneTone extends EntryP {
    private String setNo;

    @Override
    public EntrySetSceneTone getEntryP(SoapObject soapobject) {
        super.getEntryP(soapobject);
        setSetNo(Util.reSoapObjectStr(soapobject, "setNo"));
        return this;
    }

    public String getSetNo() {
        return setNo;
    }

    public void setSetNo(String setNo) {
        this.setNo = setNo;
    }


}
