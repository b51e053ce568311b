package com.meltavex.base;

/**
 * Waits for platform setup, then runs commands asynchronously by id or synchronously.
 */
public interface DataActionApi {
    void waitPlatformInitialize();
    long do_async_do_action(String cmdName, String cmdArg);
    String do_sync_get_data(String cmdName, String cmdArg);

}
