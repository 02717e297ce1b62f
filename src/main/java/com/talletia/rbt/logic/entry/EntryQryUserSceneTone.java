/*
 * Parses a user's scene-tone list. The recordSum value gives the record count, and records are
 * read from property 3 up to property recordSum + 2. Each record becomes a SceneToneInfo, and the
 * list is stored only if every read succeeds.
 */
package com.talletia.rbt.logic.entry;

import com.talletia.rbt.logic.bean.SceneToneInfo;
import com.talletia.rbt.util.Util;
import com.talletia.rbt.util.UtilLog;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class EntryQryUserSceneTone extends EntryP {
    private String secordSum;
    private List<SceneToneInfo> sceneToneInfos;

    @Override
    public EntryQryUserSceneTone getEntryP(SoapObject soapobject) {
        super.getEntryP(soapobject);
        List<SceneToneInfo> psSceneToneInfos = new ArrayList<SceneToneInfo>();
        setSecordSum(Util.reSoapObjectStr(soapobject, "recordSum"));
        try {
            // An empty or non-numeric recordSum makes parseInt throw, leaving sceneToneInfos
            // unset. A zero or negative count stores an empty list.
            if (Integer.parseInt(this.secordSum) > 0) {
                UtilLog.e("EntryQryUserSceneTone", secordSum);
                for (int t = 1; t <= Integer.parseInt(this.secordSum); t++) {
                    SceneToneInfo stonInfo = new SceneToneInfo();
                    // t + 2 maps t = 1 to property 3, so a recordSum of "2" reads properties 3 and
                    // 4. With fewer properties than the count, the getProperty call throws and the
                    // partial list is dropped.
                    SoapObject object = (SoapObject) soapobject.getProperty(t + 2);
                    stonInfo.setSceneToneID(Util.reSoapObjectStr(object, "sceneToneID"));
                    stonInfo.setSceneType(Util.reSoapObjectStr(object, "sceneType"));
                    stonInfo.setSceneToneName(Util.reSoapObjectStr(object, "sceneToneName"));
                    stonInfo.setScenePrice(Util.reSoapObjectStr(object, "scenePrice"));
                    stonInfo.setSceneToneValidDate(Util.reSoapObjectStr(object, "sceneToneValidDate"));
                    stonInfo.setSceneTonePreListenAd(Util.reSoapObjectStr(object, "sceneTonePreListenAd"));
                    psSceneToneInfos.add(stonInfo);
                }
            }
            setSceneToneInfos(psSceneToneInfos);
        } catch (Exception e) {
            UtilLog.e("EntryQryUserSceneTone==============", e.getMessage());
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
