/*
 * Holds two shared monitor objects that initLocks creates together. Both getters return null until
 * initLocks has run, and repeated initLocks calls keep the first pair.
 */
package com.meltavex.util;

public class SyncLocks {
    private static Object firstLock;
    private static Object secondLock;

    synchronized public static void initLocks() {
        if (firstLock == null) {
            firstLock = new Object();
            secondLock = new Object();
        }
    }

    public static Object getFirstLock() {
        return firstLock;
    }

    public static Object getSecondLock() {
        return secondLock;
    }
}
