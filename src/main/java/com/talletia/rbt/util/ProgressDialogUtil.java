/*
 * Wraps one ProgressDialog spinner whose key handling decides whether the user can cancel it. With
 * forceCloseWiddow false the back key is swallowed; with true it sends message 1 to the handler
 * and dismisses the dialog. Show and close check the dialog's state first and ignore runtime
 * errors from the window.
 */
package com.talletia.rbt.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;

import com.talletia.rbt.ui.R;

/**
 * 
 * 等待框
 * 
 *
 */

public final class ProgressDialogUtil {

    /**
     * 等待框
     */
    private ProgressDialog pd;

    /**
     * 
     * 构造函数
     * 
     * @param context 上下文窗口
     * 
     * @param title 等待框标题文字
     * 
     * @param message 等待框显示文字
     * 
     * @param forceCloseWiddow 是否由用户操作关闭等待框并退出当前页面
     * 
     * @param handler 触发关闭等待框后的行为
     * 
     */
    public ProgressDialogUtil(Context context, String title, String message,
            final boolean forceCloseWiddow, final Handler handler) {
        // Anonymous subclass, so key events are filtered before the dialog's own handling.
        pd = new ProgressDialog(context) {

            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                // Only key-down events are filtered; key-up events always reach the default
                // handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        if (!forceCloseWiddow) {
                            return true;
                        } else {
                            // The message's what is 1, and handler must be non-null whenever
                            // forceCloseWiddow is true. After dismissing, the event still falls
                            // through to the default handling.
                            handler.sendEmptyMessage(1);
                            closeProgress();
                        }
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
                    } else {
                        // Every key other than back and home is consumed, so it never reaches the
                        // dialog.
                        return true;
                    }
                }
                return super.dispatchKeyEvent(event);
            }
        };
        pd.setTitle(title);
        pd.setMessage(message);
        LayoutInflater.from(context).inflate(R.layout.wait_progressbar, null);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    /**
     * 
     * 设置等待框显示文字
     * 
     * @param message 消息
     * 
     */
    public final void setMessage(String message) {
        if (pd != null) {
            pd.setMessage(message);
        }
    }

    /**
     * 
     * 设置等待框标题文字
     * 
     * @param title 标题
     * 
     */
    public final void setTitle(String title) {
        if (pd != null) {
            pd.setTitle(title);
        }
    }

    /**
     * 
     * 显示等待框
     * 
     */
    public final void showProgress() {
        // The isShowing check makes repeated calls do nothing. A RuntimeException, such as a
        // BadTokenException when the owning window is gone, is ignored.
        if (pd != null && !pd.isShowing()) {
            try {
                pd.show();
            } catch (RuntimeException e) {
            }

        }
    }

    /**
     * 
     * 关闭等待框
     * 
     */
    public final void closeProgress() {
        if (pd != null && pd.isShowing()) {
            try {
                pd.dismiss();
            } catch (RuntimeException e) {
            }
        }
    }
}
