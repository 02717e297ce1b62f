// Stand-in for Umeng's com.umeng.analytics.MobclickAgent: an analytics service that is not
// rebuilt here. Only the five static methods the app calls exist, and all do nothing. The
// context parameters are Object (the real ones take android.content.Context) so this needs
// only the JDK; an Activity or Context argument still resolves to them.
package com.umeng.analytics;

public class MobclickAgent {
    private MobclickAgent() {
    }

    public static void updateOnlineConfig(Object context) {
    }

    public static void onResume(Object context) {
    }

    public static void onPause(Object context) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }
}
