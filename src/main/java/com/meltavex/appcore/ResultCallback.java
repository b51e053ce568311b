/*
 * Two-string callback that hands back an error text and a result string.
 */
package com.meltavex.appcore;

public interface ResultCallback {
    public void call(String err, String result);
}
