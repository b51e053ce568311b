/*
 * Stand-in for the passport client, part of a sign-in service that no registry serves: which
 * platform this app signs in as.
 */
package com.meltavex.passport;

public class PassportConfig {
    public static String getPlatform() {
        return "android";
    }
}
