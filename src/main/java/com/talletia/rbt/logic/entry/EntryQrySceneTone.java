/*
 * Parses a scene-tone query response held in a SoapObject. After super.getEntryP runs, it keeps
 * the raw recordSum string and turns the trailing child SoapObjects into a list of SceneToneInfo
 * items. Callers read the results through the getters after getEntryP returns.
 */
package com.talletia.rbt.logic.entry;

import com.talletia.rbt.fusion.SharedContent;
import com.talletia.rbt.logic.bean.SceneToneInfo;
import com.talletia.rbt.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class EntryQrySceneTone extends EntryP {
    /**
     * Holds the raw "recordSum" text as received; the loop below does not use it and is bounded by
     * the property count instead.
     */
    private String secordSum;
    private List<SceneToneInfo> sceneToneInfos;

    @Override
    public EntryQrySceneTone getEntryP(SoapObject soapobject) {
        super.getEntryP(soapobject);
        setSecordSum(Util.reSoapObjectStr(soapobject, "recordSum"));
        List<SceneToneInfo> sceneS = new ArrayList<SceneToneInfo>();
        // An out-of-range property index is caught and ignored, so with no record sceneToneInfos
        // keeps its previous value, which is null on a fresh instance.
        try {
            SoapObject object = null;
            // The first record's position depends on CheckTextNull(description): false reads
            // property 2, true reads property 3. Every property after it is a record too.
            int first;
            if (!SharedContent.CheckTextNull(this.description)) {
                first = 2;
            } else {
                first = 3;
            }
            // The do-while reads one record before it checks the count, so a response with no
            // record property throws at once and the list is never stored. Example: first = 2 and
            // 5 properties reads properties 2, 3 and 4, then stops when 2 + 3 = 5.
            do {
                SceneToneInfo stinfo = new SceneToneInfo();
                // The index grows with each record added, so the list size also serves as the
                // offset from the first record.
                object = (SoapObject) soapobject.getProperty(first + sceneS.size());
                stinfo.setSceneToneID(Util.reSoapObjectStr(object, "sceneToneID"));
                stinfo.setSceneType(Util.reSoapObjectStr(object, "sceneType"));
                stinfo.setSceneToneName(Util.reSoapObjectStr(object, "sceneToneName"));
                stinfo.setScenePrice(Util.reSoapObjectStr(object, "scenePrice"));
                stinfo.setSceneToneValidDate(Util.reSoapObjectStr(object, "sceneToneValidDate"));
                stinfo.setSceneTonePreListenAd(Util.reSoapObjectStr(object, "sceneTonePreListenAd"));
                sceneS.add(stinfo);
            } while (first + sceneS.size() < soapobject.getPropertyCount());
            // The list is stored only after the loop ends normally, so a failure partway discards
            // the records already read.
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
