// Stand-in for Tencent's beauty filter (com.tencent.liteav.beauty.TXBeautyManager) of the native RTC engines.
package com.tencent.liteav.beauty;

/**
 * Keeps the levels it is given (0..9); no frame passes through it.
 */
public class TXBeautyManager {
    private float beautyLevel;
    private float whitenessLevel;

    public void setBeautyLevel(float level) {
        beautyLevel = level;
    }

    public void setWhitenessLevel(float level) {
        whitenessLevel = level;
    }
}
