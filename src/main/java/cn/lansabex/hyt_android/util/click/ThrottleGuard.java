/*
 * Decides whether an action repeats within a short window by keeping one ThrottleEntry per key in
 * a shared static list and handing the time check to that entry. The key is the tag's toString, or
 * the calling method's name when the tag is null. Both methods search the same list, so a key
 * first seen through one method keeps its last pass time when checked through the other.
 */
package cn.lansabex.hyt_android.util.click;

/**
 * ********************************************************************
 * * 类描述：对点击时间判断封装类，防止oncilck中方法重复点
 * **********************************************************************
 */
public class ThrottleGuard {
    /**
     * Shared by both methods and by every caller; created with a capacity of 20.
     */
    private static BoundedList<ThrottleEntry> recentCalls = new BoundedList<>(20);

    /**
     * 判断某个方法或者操作是否在短时间被调用
     * 不需要特定时间，只要超过 800 毫秒即可
     *
     * @param tag 一般传入对应的javaBean，以区分不同的操作
     * @return true 表示短时间内重复调用
     */
    public static boolean isThrottled(Object tag) {
        String methodName;
        // Index 2 of the stack trace is taken as the method that called this one, so untagged
        // calls from the same method share one key.
        if (tag == null)
            methodName = Thread.currentThread().getStackTrace()[2].getMethodName();
        else
            methodName = tag.toString();

        ThrottleEntry entry;
        boolean result = false;
        for (ThrottleEntry w : recentCalls.getItems()) {
            if (w.getKey().equals(methodName)) {
                result = w.tryPass();
                return result;
            }
        }
        // A new key gets a fresh entry whose lastTime is 0, so this first check always returns
        // false.
        entry = new ThrottleEntry(methodName);
        recentCalls.add(entry);
        result = entry.tryPass();
        return result;
    }

    /**
     * 判断某个方法或者操作是否在短时间被调用
     *
     * @param tag        一般传入对应的javaBean，以区分不同的操作
     * @param timeMillis 间隔的毫秒数
     * @return true 表示短时间内重复调用
     */
    public static boolean isThrottledFor(Object tag, long timeMillis) {
        String methodName;
        if (tag == null)
            methodName = Thread.currentThread().getStackTrace()[2].getMethodName();
        else
            methodName = tag.toString();

        ThrottleEntry entry;
        boolean result = false;
        for (ThrottleEntry w : recentCalls.getItems()) {
            if (w.getKey().equals(methodName)) {
                result = w.tryPassWithin(timeMillis);
                return result;
            }
        }

        entry = new ThrottleEntry(methodName);
        recentCalls.add(entry);
        result = entry.tryPassWithin(timeMillis);
        return result;
    }
}
