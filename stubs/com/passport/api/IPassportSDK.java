/*
 * Stand-in for the passport SDK, a sign-in service that no registry serves: its listener type.
 */
package com.passport.api;

public interface IPassportSDK {
    interface IActionListener {
        void onActionResult(String json);
    }
}
