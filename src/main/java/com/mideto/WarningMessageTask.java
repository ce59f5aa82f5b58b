/*
 * Captures a warning's type, string resource, duration and anchor, and when run shows that text in
 * the main activity's warning view. It reads MainActivity.getInstance() at run time, so it must
 * run on the UI thread while that activity and its binding exist.
 */
package com.mideto;

import android.graphics.Rect;

import com.mideto.hscope.MainActivity;
import com.mideto.hscope.ui.WarningViewProgress;

public final class WarningMessageTask implements Runnable {

    public final int warningType;
    public final int messageResId;
    public final int duration;
    public final Rect anchorRect;

    /**
     * 显示警告消息的任务。
     *
     * @param warningType 警告类型
     * @param resId2      字符串资源 ID
     * @param duration    显示时长
     * @param anchorRect  定位 Rect
     */
    public WarningMessageTask(int warningType, int resId2, int duration, Rect anchorRect) {
        this.warningType = warningType;
        this.messageResId = resId2;
        this.duration = duration;
        this.anchorRect = anchorRect;
    }

    @Override
    public final void run() {
        WarningViewProgress warningView = MainActivity.getInstance().binding.warningView;
        // An unknown resource id throws Resources.NotFoundException.
        String message = MainActivity.getInstance().getResources().getString(messageResId);
        warningView.showMessage(warningType, false, message, duration, anchorRect);
    }

}
