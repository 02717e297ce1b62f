/*
 * Callbacks for a timeout or connection error, each receiving a Handler and a cache tag.
 */
package com.talletia.rbt.service.http;

import android.os.Handler;

public interface ImgStatusListener {
    /**
     * 超时或连接，都返回给对方
     */
    void onTimeOut(Handler msg, String cacheTag);
    
    void onConnError(Handler msg, String cacheTag);
}
