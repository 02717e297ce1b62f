/*
 * Parses a scene-tone settings response. Each non-null child from property 3 onward becomes a
 * SceneSetInfo: a timed setting when setType is not "1", or a dated setting when it is. Two
 * results are kept. orderSetInfos is the last timed entry seen, and sceneSetInfos is the entry
 * whose setNo equals the response's currentSetNo. The fields are assigned, never reset, so a
 * reused instance keeps earlier values when nothing matches.
 */
package com.talletia.rbt.logic.entry;

import com.talletia.rbt.logic.bean.SceneSetInfo;
import com.talletia.rbt.util.Util;
import com.talletia.rbt.util.UtilLog;

import org.ksoap2.serialization.SoapObject;

public class EntryQrySceneToneSet extends EntryP {
    /**
     * The one setting whose setNo matches currentSetNo; getSceneSetInfo and getSceneSetInfos both
     * return it.
     */
    private SceneSetInfo sceneSetInfos;
    private SceneSetInfo orderSetInfos = null;

    /**
     * Reads currentSetNo from whatever SoapObject is passed in, and changes no field.
     */
    public String CheckNowSetInfo(SoapObject soapobject) {
        return Util.reSoapObjectStr(soapobject, "currentSetNo");
    }

    @Override
    public EntryQrySceneToneSet getEntryP(SoapObject soapobject) {
        super.getEntryP(soapobject);
        UtilLog.e("EntryQrySceneToneSet", "EntryQrySceneToneSet");
        try {
            // Properties 0 to 2 are not read as settings here; each later property is cast to
            // SoapObject.
            for (int i = 3; i < soapobject.getPropertyCount(); i++) {
                SoapObject object = (SoapObject) soapobject.getProperty(i);
                if (object != null) {
                    SceneSetInfo sSceneSetInfo = new SceneSetInfo();
//填充普通设置数据
                    if (!Util.reSoapObjectStr(object, "setType").equals("1")) {
                        // Any setType other than "1", including an empty one, lands here; timed
                        // entries carry start and end times, status and week.
                        sSceneSetInfo.setSetNo(Util.reSoapObjectStr(object, "setNo"));
                        sSceneSetInfo.setSceneToneID(Util.reSoapObjectStr(object, "sceneToneID"));
                        sSceneSetInfo.setSceneType(Util.reSoapObjectStr(object, "sceneType"));
                        sSceneSetInfo.setSetType(Util.reSoapObjectStr(object, "setType"));
                        sSceneSetInfo.setEndtime(Util.reSoapObjectStr(object, "endTime"));
                        sSceneSetInfo.setSceneToneName(Util.reSoapObjectStr(object, "sceneToneName"));
                        sSceneSetInfo.setStarttime(Util.reSoapObjectStr(object, "startTime"));
                        sSceneSetInfo.setStatus(Util.reSoapObjectStr(object, "status"));
                        sSceneSetInfo.setWeek(Util.reSoapObjectStr(object, "week"));
                        // Each timed entry overwrites this field, so it ends as the last timed
                        // entry in property order; dated entries never set it.
                        orderSetInfos = sSceneSetInfo;
                        // An empty currentSetNo turns matching off. Example: currentSetNo "2" with
                        // entries whose setNo is "1" and "2" selects the second one.
                        if (!Util.reSoapObjectStr(soapobject, "currentSetNo").equals("")) {
                            if (Util.reSoapObjectStr(soapobject, "currentSetNo").equals(Util.reSoapObjectStr(object, "setNo"))) {
                                sceneSetInfos = sSceneSetInfo;
                            }
                        }
                    } else {
                        //填充指定设置数据
                        sSceneSetInfo.setSetNo(Util.reSoapObjectStr(object, "setNo"));
                        sSceneSetInfo.setSceneToneID(Util.reSoapObjectStr(object, "sceneToneID"));
                        sSceneSetInfo.setSceneType(Util.reSoapObjectStr(object, "sceneType"));
                        sSceneSetInfo.setSetType(Util.reSoapObjectStr(object, "setType"));
                        sSceneSetInfo.setValidDate(Util.reSoapObjectStr(object, "validDate"));
                        sSceneSetInfo.setSceneToneName(Util.reSoapObjectStr(object, "sceneToneName"));
                        sSceneSetInfo.setValidMMs(Util.reSoapObjectStr(object, "validMMs"));
                        // Dated entries get an empty end time and no start time, status or week.
                        sSceneSetInfo.setEndtime("");
                        if (!Util.reSoapObjectStr(soapobject, "currentSetNo").equals("")) {
                            if (Util.reSoapObjectStr(soapobject, "currentSetNo").equals(Util.reSoapObjectStr(object, "setNo"))) {
                                sceneSetInfos = sSceneSetInfo;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception stops the loop at the failing entry, but assignments made before it
            // stay.
            UtilLog.e("EntryQrySceneToneSet==============", e.getMessage());
        }

        return this;

    }

    public SceneSetInfo getSceneSetInfo() {
        return sceneSetInfos;
    }

    /**
     * Writes the same field as setSceneSetInfos.
     */
    public void setSceneSetInfo(SceneSetInfo sceneSetInfo) {
        sceneSetInfos = sceneSetInfo;
    }

    public SceneSetInfo getSceneSetInfos() {
        return sceneSetInfos;
    }

    public void setSceneSetInfos(SceneSetInfo sceneSetInfos) {
        this.sceneSetInfos = sceneSetInfos;
    }

    public SceneSetInfo getOrderSetInfos() {
        return orderSetInfos;
    }

    public void setOrderSetInfos(SceneSetInfo orderSetInfos) {
        this.orderSetInfos = orderSetInfos;
    }

}
