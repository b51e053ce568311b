/*
 * Single-method callback that delivers an asynchronous reply's action and its JSON string.
 */
package com.meltavex.base;

/**
 * Receives a native action's reply: the action (or the caller's first value) and the JSON data.
 */
public interface IAsyncJsonCallback {
    void call(String action, String data);
}
