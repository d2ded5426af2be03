/*
 * Keeps one ContextInfo per thread; callers set it at the start of work and should call
 * removeContextInfo when done, since a pooled thread otherwise keeps the previous value.
 */
package com.dorvilix.splusserver.util;

public class WhoAmIDispenser {

    @SuppressWarnings("serial")
    private static class ThreadLocalWhoAmI<T> extends ThreadLocal<T> {}

    private static ThreadLocalWhoAmI<ContextInfo> mWhoAmI;
    static {
        mWhoAmI = new ThreadLocalWhoAmI<ContextInfo>();
    }

    public static void setContextInfo(ContextInfo contextInfo) {
        mWhoAmI.set(contextInfo);
    }

    public static ContextInfo getContextInfo() {
        return mWhoAmI.get();
    }

    public static void removeContextInfo() {
        mWhoAmI.remove();
    }
}
