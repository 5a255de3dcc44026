/*
 * Tracks, for one key, the time of the last call that was let through. Both checks return true for
 * a repeat inside the window. They return false when the call passes, and only then is the pass
 * time recorded.
 */
package cn.lansabex.hyt_android.util.click;

import java.util.Calendar;

public class ThrottleEntry {
    private static final int DEFAULT_INTERVAL = 800;
    private String key;
    private long lastTime = 0;


    public ThrottleEntry(String key) {
        this.key = key;
    }

    /**
     * Uses the fixed 800 ms window. Because lastTime starts at 0, the first call always passes. A
     * call exactly 800 ms later still counts as a repeat, since the test is strictly greater.
     */
    public boolean tryPass() {
        long time = Calendar.getInstance().getTimeInMillis();
        long delta = time - lastTime;

        if (delta > DEFAULT_INTERVAL) {
            lastTime = time;
            return false;
        }
        return true;
    }

    /**
     * 携带间隔时间
     * @param interval 间隔的毫秒数
     * @return true 表示间隔内重复调用
     */
    public boolean tryPassWithin(long interval) {
        long time = Calendar.getInstance().getTimeInMillis();
        long delta = time - lastTime;
        if (delta > interval) {
            lastTime = time;
            return false;
        }
        return true;
    }

    public String getKey() {
        return this.key;
    }
}
