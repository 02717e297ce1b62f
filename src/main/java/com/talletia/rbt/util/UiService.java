/*
 * Shows a scene on two views: a scene code from 1 to 8 selects a small icon, set as an ImageView
 * background, and a display name, set on a TextView. All resources are read through
 * RBTApp.getInstance().currentActivity. setMode takes the code directly. setNowMode first derives
 * the code by comparing a scene name against string resources, then applies the same table. A code
 * or name outside the table leaves both views unchanged. The two switch tables are separate
 * copies, so a new scene or a changed resource must be added to both.
 */
package com.talletia.rbt.util;

import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.rbt.fusion.RBTApp;
import com.talletia.rbt.ui.R;

public final class UiService {


    /**
     * 功能描述：设置当前模式的背景，和名称
     * <p>
     *
     * @param sceneNew  最新场景
     * @param signalImg
     * @param nameView
     */
    public static void setMode(int sceneNew, ImageView signalImg, TextView nameView) {


        // currentActivity must be non-null here, since every case reads its resources through it.
        // 0 or any value above 8 falls to default.
        switch (sceneNew) {
            case 1:    //车载
                // Each case sets the background first and then the name. Both come from the
                // current activity's resources, so the name follows its current locale.
                signalImg.setBackgroundDrawable(RBTApp.getInstance().currentActivity.getResources().getDrawable(R.drawable.car_small_order));  //图片
                nameView.setText(RBTApp.getInstance().currentActivity.getResources().getString(R.string.car_mode));  //场景名
                break;
            case 2:  //课堂
                signalImg.setBackgroundDrawable(RBTApp.getInstance().currentActivity.getResources().getDrawable(R.drawable.classes_small_order));  //图片
                nameView.setText(RBTApp.getInstance().currentActivity.getResources().getString(R.string.classs_mode));  //场景名
                break;
            case 3:    //会议
                signalImg.setBackgroundDrawable(RBTApp.getInstance().currentActivity.getResources().getDrawable(R.drawable.meeting_small_order));  //图片
                nameView.setText(RBTApp.getInstance().currentActivity.getResources().getString(R.string.metting_mode));  //场景名
                break;
            case 4:   //静音
                signalImg.setBackgroundDrawable(RBTApp.getInstance().currentActivity.getResources().getDrawable(R.drawable.mute_small_order));  //图片
                nameView.setText(RBTApp.getInstance().currentActivity.getResources().getString(R.string.mute_mode));  //场景名
                break;
            case 5:  //睡眠
                signalImg.setBackgroundDrawable(RBTApp.getInstance().currentActivity.getResources().getDrawable(R.drawable.missing_small_order));  //图片
                nameView.setText(RBTApp.getInstance().currentActivity.getResources().getString(R.string.missing_mode));  //场景名
                break;
            case 6:   //境外
                signalImg.setBackgroundDrawable(RBTApp.getInstance().currentActivity.getResources().getDrawable(R.drawable.foreign_small_order));  //图片
                nameView.setText(RBTApp.getInstance().currentActivity.getResources().getString(R.string.foreign_mode));  //场景名
                break;
            case 7:    //全球
                signalImg.setBackgroundDrawable(RBTApp.getInstance().currentActivity.getResources().getDrawable(R.drawable.gloable_small_order));  //图片
                nameView.setText(RBTApp.getInstance().currentActivity.getResources().getString(R.string.gloable_mode));  //场景名
                break;
            case 8:    //节日
                signalImg.setBackgroundDrawable(RBTApp.getInstance().currentActivity.getResources().getDrawable(R.drawable.holiday_small_order));  //图片
                nameView.setText(RBTApp.getInstance().currentActivity.getResources().getString(R.string.holiday_mode));  //场景名
                break;

            // Unknown codes leave the previous icon and name in place, with no error.
            default:

                break;
        }
    }



    /**
     * 功能描述：设置当前模式的背景，和名称
     * <p>
     * @param signalImg
     * @param nameView
     */
    public static void setNowMode(String nowScene, ImageView signalImg, TextView nameView) {

        // 0 means no match; it falls to the default case and changes nothing.
        int sceneNew = 0;

        // nowScene must be non-null because equals is called on it. Matching uses the short scene
        // strings in the current locale, so a name saved while another language was active matches
        // nothing.
        if(nowScene.equals(RBTApp.getInstance().currentActivity.getResources().getString(R.string.car))){
            sceneNew = 1;
        }  else  if(nowScene.equals(RBTApp.getInstance().currentActivity.getResources().getString(R.string.classs))){
            // For example, a nowScene equal to the text of R.string.classs gives 2, which the
            // switch below turns into classes_small_order and classs_mode.
            sceneNew = 2;
        }else  if(nowScene.equals(RBTApp.getInstance().currentActivity.getResources().getString(R.string.metting))){
            sceneNew = 3;
        }else  if(nowScene.equals(RBTApp.getInstance().currentActivity.getResources().getString(R.string.mute))){
            sceneNew = 4;
        }else  if(nowScene.equals(RBTApp.getInstance().currentActivity.getResources().getString(R.string.missing))){
            sceneNew = 5;
        }else  if(nowScene.equals(RBTApp.getInstance().currentActivity.getResources().getString(R.string.foreign))){
            sceneNew = 6;
        }else  if(nowScene.equals(RBTApp.getInstance().currentActivity.getResources().getString(R.string.gloable))){
            sceneNew = 7;
        }else  if(nowScene.equals(RBTApp.getInstance().currentActivity.getResources().getString(R.string.holiday))){
            // The checks run in order and stop at the first match. If two of these strings had the
            // same text, the earlier code would win.
            sceneNew = 8;
        }

        // Same table as in setMode, keyed by the code derived above.
        switch (sceneNew) {
            case 1:    //车载
                signalImg.setBackgroundDrawable(RBTApp.getInstance().currentActivity.getResources().getDrawable(R.drawable.car_small_order));  //图片
                nameView.setText(RBTApp.getInstance().currentActivity.getResources().getString(R.string.car_mode));  //场景名
                break;
            case 2:  //课堂
                signalImg.setBackgroundDrawable(RBTApp.getInstance().currentActivity.getResources().getDrawable(R.drawable.classes_small_order));  //图片
                nameView.setText(RBTApp.getInstance().currentActivity.getResources().getString(R.string.classs_mode));  //场景名
                break;
            case 3:    //会议
                signalImg.setBackgroundDrawable(RBTApp.getInstance().currentActivity.getResources().getDrawable(R.drawable.meeting_small_order));  //图片
                nameView.setText(RBTApp.getInstance().currentActivity.getResources().getString(R.string.metting_mode));  //场景名
                break;
            case 4:   //静音
                signalImg.setBackgroundDrawable(RBTApp.getInstance().currentActivity.getResources().getDrawable(R.drawable.mute_small_order));  //图片
                nameView.setText(RBTApp.getInstance().currentActivity.getResources().getString(R.string.mute_mode));  //场景名
                break;
            case 5:  //睡眠
                signalImg.setBackgroundDrawable(RBTApp.getInstance().currentActivity.getResources().getDrawable(R.drawable.missing_small_order));  //图片
                nameView.setText(RBTApp.getInstance().currentActivity.getResources().getString(R.string.missing_mode));  //场景名
                break;
            case 6:   //境外
                signalImg.setBackgroundDrawable(RBTApp.getInstance().currentActivity.getResources().getDrawable(R.drawable.foreign_small_order));  //图片
                nameView.setText(RBTApp.getInstance().currentActivity.getResources().getString(R.string.foreign_mode));  //场景名
                break;
            case 7:    //全球
                signalImg.setBackgroundDrawable(RBTApp.getInstance().currentActivity.getResources().getDrawable(R.drawable.gloable_small_order));  //图片
                nameView.setText(RBTApp.getInstance().currentActivity.getResources().getString(R.string.gloable_mode));  //场景名
                break;
            case 8:    //节日
                signalImg.setBackgroundDrawable(RBTApp.getInstance().currentActivity.getResources().getDrawable(R.drawable.holiday_small_order));  //图片
                nameView.setText(RBTApp.getInstance().currentActivity.getResources().getString(R.string.holiday_mode));  //场景名
                break;

            default:

                break;
        }
    }

}
