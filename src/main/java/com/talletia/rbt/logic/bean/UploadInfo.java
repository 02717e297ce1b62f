package com.talletia.rbt.logic.bean;

import java.util.Map;

/**
 * The key/value body of an upload request.
 */
public class UploadInfo {
    private Map<String, String> key_values;

    public void setKey_values(Map<String, String> key_values) {
        this.key_values = key_values;
    }
}
