/*
 * Base for a repository that sends commands to native code and routes their results back to Java
 * callbacks. Asynchronous commands return an id, and the caller's callback is stored under that
 * id. notify_async_cmd_result later runs on the background executor and looks the callback up
 * under the instance lock. An id of 0 is sent to a persistent callback keyed by command name; any
 * other id finds a one-shot callback that is removed on delivery. Storage helpers and
 * initialization are fixed native commands, and init also sends a JSON config.
 */
package com.meltavex.base;

import com.meltavex.util.AppEnvironment;
import com.meltavex.util.BackgroundExecutor;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AppDataRepositoryBase implements DataActionApi {
    /**
     * One-shot callbacks keyed by async id; every access in this class happens under the instance
     * monitor.
     */
    private HashMap<Long, IAsyncJsonCallback> m_async_map = new HashMap<Long, IAsyncJsonCallback>();
    /**
     * Persistent callbacks keyed by command name; they serve results whose id is 0 and are never
     * removed.
     */
    private HashMap<String, IAsyncJsonCallback> m_action_map = new HashMap<String, IAsyncJsonCallback>();

    protected AppDataRepositoryBase() {
    }

    /**
     * A plain put with no locking of its own; both callers in this class are synchronized, and a
     * second callback for the same id replaces the first.
     */
    protected void register_async_task_callback(Long asyncId,
                                                IAsyncJsonCallback callback) {
        m_async_map.put(asyncId, callback);
    }

    protected void notify_async_cmd_result(final String cmdName, final long asyncId, final String data) {
        BackgroundExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                IAsyncJsonCallback callback;
                // The same lock as the writers, so a result waits until its callback is registered;
                // the callback itself runs outside it.
                synchronized (AppDataRepositoryBase.this) {
                    // With a nonzero id, remove makes delivery one-shot: a second result for the
                    // same id finds no callback and is dropped.
                    callback = 0 == asyncId ? m_action_map.get(cmdName) : m_async_map.remove(asyncId);
                }
                if (null != callback) {
                    callback.call(cmdName, data);
                }
            }
        });
    }

    protected abstract void get_module_configs(JSONObject conf) throws JSONException;

    protected abstract void do_native_init(String config);

    protected abstract long do_native_async_do_action(String cmdName, String cmdArg);

    protected abstract String do_native_sync_get_data(String cmdName,
                                                      String cmdArg);

    protected abstract void do_native_start_sync_datas(String params);

    private native long async_third_login_bind(String platformName, String param1, String param2);

    /**
     * No callback is registered here, so any result later posted for the returned id has no
     * callback and is dropped.
     */
    @Override
    public long do_async_do_action(String cmdName, String cmdArg) {
        return do_native_async_do_action(cmdName, cmdArg);
    }

    @Override
    public String do_sync_get_data(String cmdName, String cmdArg) {
        return do_native_sync_get_data(cmdName, cmdArg);
    }

    /**
     * appversion goes in first, so a subclass that writes the same key in get_module_configs
     * overrides it. On a JSONException the partly filled object is still returned.
     */
    private String get_module_config_json_string() {
        JSONObject conf = new JSONObject();
        try {
            conf.put("appversion", AppEnvironment.getVersionString());
            get_module_configs(conf);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return conf.toString();
    }

    public void do_init_native_data() {
        do_native_init(get_module_config_json_string());
    }

    public void start_sync_datas() {
        do_native_start_sync_datas("");
    }

    public synchronized void do_async_action(String cmdName, String cmdArg,
                                             IAsyncJsonCallback callback) {
        long asyncId = do_native_async_do_action(cmdName, cmdArg);
        register_async_task_callback(asyncId, callback);
    }

    /**
     * The storage calls are synchronous native commands with fixed names under the instance lock;
     * clear sends an empty argument.
     */
    public synchronized String clear_storage() {
        return do_native_sync_get_data("action_clear_storage_info", "");
    }

    public synchronized String get_storage(String key) {
        return do_native_sync_get_data("action_get_storage_info", key);
    }

    public synchronized String set_storage(String key) {
        return do_native_sync_get_data("action_set_storage_info", key);
    }

    public synchronized String remove_storage(String key) {
        return do_native_sync_get_data("action_remove_storage_info", key);
    }

    /**
     * A later registration for the same action name replaces the earlier one.
     */
    public synchronized void registerActionCallback(String actionName,
                                                    IAsyncJsonCallback callback) {
        m_action_map.put(actionName, callback);
    }

    public synchronized void third_login_bind(String platform_type, String token, String unionid,
                                              IAsyncJsonCallback callback) {
        // Same id-then-register sequence as do_async_action, but the id comes from the private
        // native bind call.
        long actionId = async_third_login_bind(platform_type, token, unionid);
        register_async_task_callback(actionId, callback);
    }
    
}
