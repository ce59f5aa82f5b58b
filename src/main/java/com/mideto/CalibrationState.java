/*
 * Four named states; only their names and order are defined here.
 */
package com.mideto;

public enum CalibrationState {
    INITIAL,              // 初始状态
    AUTO_ADJUSTED,        // 已自动调整
    READJUST_AFTER_SCALE, // 缩放后重新调整
    FIX
}
