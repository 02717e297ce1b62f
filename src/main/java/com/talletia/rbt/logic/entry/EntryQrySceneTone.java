package com.talletia.rbt.logic.entry;

import com.talletia.rbt.fusion.SharedContent;
import com.talletia.rbt.logic.bean.SceneToneInfo;
import com.talletia.rbt.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * Parses a scene tone query response into at most one SceneToneInfo record.
 */
public class EntryQrySceneTone extends EntryP {
    private String secordSum;
    private List<SceneToneInfo> sceneToneInfos;

    @Override
    public EntryQrySceneTone getEntryP(SoapObject soapobject) {
        super.getEntryP(soapobject);
        // secordSum holds the response field "recordSum".
        setSecordSum(Util.reSoapObjectStr(soapobject, "recordSum"));
        SceneToneInfo stinfo = new SceneToneInfo();
        // An out-of-range property index is caught and ignored, so sceneToneInfos keeps its
        // previous value, which is null on a fresh instance.
        try {
            SoapObject object = null;
            // The record's position depends on CheckTextNull(description): false reads property 2,
            // true reads property 3.
            if (!SharedContent.CheckTextNull(this.description)) {
                object = (SoapObject) soapobject.getProperty(2);
            } else {
                object = (SoapObject) soapobject.getProperty(3);
            }
            stinfo.setSceneToneID(Util.reSoapObjectStr(object, "sceneToneID"));
            stinfo.setSceneType(Util.reSoapObjectStr(object, "sceneType"));
            stinfo.setSceneToneName(Util.reSoapObjectStr(object, "sceneToneName"));
            stinfo.setScenePrice(Util.reSoapObjectStr(object, "scenePrice"));
            stinfo.setSceneToneValidDate(Util.reSoapObjectStr(object, "sceneToneValidDate"));
            stinfo.setSceneTonePreListenAd(Util.reSoapObjectStr(object, "sceneTonePreListenAd"));
            // The list only ever holds this single record.
            List<SceneToneInfo> sceneS = new ArrayList<SceneToneInfo>();
            sceneS.add(stinfo);
            setSceneToneInfos(sceneS);
        } catch (ArrayIndexOutOfBoundsException e) {
        }
        return this;

    }

    public String getSecordSum() {
        return secordSum;
    }

    public void setSecordSum(String secordSum) {
        this.secordSum = secordSum;
    }

    public List<SceneToneInfo> getSceneToneInfos() {
        return sceneToneInfos;
    }

    public void setSceneToneInfos(List<SceneToneInfo> sceneToneInfos) {
        this.sceneToneInfos = sceneToneInfos;
    }

}
