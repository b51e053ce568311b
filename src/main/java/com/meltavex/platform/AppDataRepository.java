/*
 * Routes each app request to native code under an action name string, in one of two ways.
 * Synchronous requests return the native call's string result at once. Asynchronous requests get a
 * task id back from native code, and the base class's register_async_task_callback ties that id to
 * the caller's callback. The public wrappers add nothing but a fixed action string, so native code
 * sees that string, not the Java method name. Every public request method is synchronized on this
 * repository, so those calls never overlap. The protected do_native_* overrides expose the same
 * native entry points to the base class.
 */
package com.meltavex.platform;

import com.meltavex.base.AppDataRepositoryBase;
import com.meltavex.base.IAsyncJsonCallback;
import com.meltavex.base.PlatformBootstrap;

import org.json.JSONException;
import org.json.JSONObject;

public class AppDataRepository extends AppDataRepositoryBase {
    /**
     * Engine that built this repository; it is used only to wait for platform initialization and
     * to report the platform name in the module configuration.
     */
    PlatformBootstrap m_platform_engine;
    public AppDataRepository(PlatformBootstrap engine) {
        m_platform_engine = engine;
    }

    /**
     * Native entry points; native_sync_get_data returns its string result directly, while
     * native_async_do_action returns a task id whose result is delivered through the callback
     * registered for that id.
     */
    private native void native_init(String config);
    private native void native_start_sync_datas(String ip);
    private native String native_sync_get_data(String action, String json_str);

    private native long native_async_do_action(String action, String json_str);

    /**
     * The native action is started first because the task id it returns is the key under which the
     * callback is stored. Being synchronized, two threads cannot interleave their start and
     * registration steps on this repository.
     */
    public synchronized void do_async_do_action(String action, String param_data, IAsyncJsonCallback callback) {
        long task_id = native_async_do_action(action, param_data);
        register_async_task_callback(task_id, callback);
    }

    /**
     * Base-class hook that starts an async action without registering any callback here; the raw
     * task id is handed back to the base class.
     */
    @Override
    protected long do_native_async_do_action(String action, String param_data) {
        return native_async_do_action(action, param_data);
    }

    /**
     * These three overrides let the base class reach the native init, sync start and sync getter;
     * unlike the public wrappers, they are not synchronized in this class.
     */
    @Override
    protected void do_native_init(String config) {
        native_init(config);
    }

    @Override
    protected void do_native_start_sync_datas(String ip) {
        native_start_sync_datas(ip);
    }

    @Override
    protected String do_native_sync_get_data(String action, String json_str) {
        return native_sync_get_data(action, json_str);
    }

    /**
     * Each callback-based wrapper passes param_data through unchanged and differs only in its
     * action string; for example, discount_get sends "action_discount_get" with the same JSON and
     * callback.
     */
    public synchronized void discount_all(String param_data, IAsyncJsonCallback callback) {
        do_async_do_action("action_discount_all", param_data, callback);
    }

    public synchronized void discount_get(String param_data, IAsyncJsonCallback callback) {
        do_async_do_action("action_discount_get", param_data, callback);
    }

    /**
     * Synchronous: the calling thread waits for the native call and receives its string, unlike
     * the callback-based wrappers around it.
     */
    public synchronized String get_ads(String param_data) {
        return native_sync_get_data("action_get_ads", param_data);
    }

    public synchronized void get_guanggao(String param_data, IAsyncJsonCallback callback) {
        do_async_do_action("action_get_guanggao", param_data, callback);
    }

    public synchronized void get_xingzhengchu(String param_data, IAsyncJsonCallback callback) {
        do_async_do_action("action_get_xingzhengchu", param_data, callback);
    }

    public synchronized void get_qiye_zhaopin(String param_data, IAsyncJsonCallback callback) {
        do_async_do_action("action_get_qiye_zhaopin", param_data, callback);
    }

    public synchronized void get_nianbao_year_list(String param_data, IAsyncJsonCallback callback) {
        do_async_do_action("action_get_nianbao_year_list", param_data, callback);
    }

    public synchronized void get_nianbao(String param_data, IAsyncJsonCallback callback) {
        do_async_do_action("action_get_nianbao", param_data, callback);
    }

    public synchronized void get_change_records_page_list(String param_data, IAsyncJsonCallback callback) {
        do_async_do_action("action_get_change_records_page_list", param_data, callback);
    }

    public synchronized void get_company_detail_detail(String param_data, IAsyncJsonCallback callback) {
        do_async_do_action("action_get_company_detail_detail", param_data, callback);
    }

    public synchronized void get_company_main_member(String param_data, IAsyncJsonCallback callback) {
        do_async_do_action("action_get_company_main_member", param_data, callback);
    }

    public synchronized void get_company_shareholder(String param_data, IAsyncJsonCallback callback) {
        do_async_do_action("action_get_company_shareholder", param_data, callback);
    }

    public synchronized void get_company_investment(String param_data, IAsyncJsonCallback callback) {
        do_async_do_action("action_get_company_investment", param_data, callback);
    }

    public synchronized void get_company_branch(String param_data, IAsyncJsonCallback callback) {
        do_async_do_action("action_get_company_branch", param_data, callback);
    }

    public synchronized void get_company_claim(String param_data, IAsyncJsonCallback callback) {
        do_async_do_action("action_get_company_claim", param_data, callback);
    }

    public synchronized void get_company_search(String param_data, IAsyncJsonCallback callback) {
        do_async_do_action("action_get_company_search", param_data, callback);
    }

    public synchronized void get_company_comprehensive_search(String param_data, IAsyncJsonCallback callback) {
        do_async_do_action("action_get_company_comprehensive_search", param_data, callback);
    }

    public synchronized void get_company_search_condition(String param_data, IAsyncJsonCallback callback) {
        do_async_do_action("action_get_company_search_condition", param_data, callback);
    }

    public synchronized void get_brand_list_count(String param_data, IAsyncJsonCallback callback) {
        do_async_do_action("action_get_brand_list_count", param_data, callback);
    }

    public synchronized void get_user_claim(String param_data, IAsyncJsonCallback callback) {
        do_async_do_action("action_get_user_claim", param_data, callback);
    }

    public synchronized void get_init_user_by_invitation_code(String param_data, IAsyncJsonCallback callback) {
        do_async_do_action("action_get_init_user_by_invitation_code", param_data, callback);
    }

    /**
     * The action string lacks the get_ prefix that the method name carries, so renaming the method
     * must leave "action_login_phone_and_pwd" as it is.
     */
    public synchronized void get_login_phone_and_pwd(String param_data, IAsyncJsonCallback callback) {
        do_async_do_action("action_login_phone_and_pwd", param_data, callback);
    }

    public synchronized void get_login_by_verify_code(String param_data, IAsyncJsonCallback callback) {
        do_async_do_action("action_get_login_by_verify_code", param_data, callback);
    }

    public synchronized void get_signup_verify_code(String param_data, IAsyncJsonCallback callback) {
        do_async_do_action("action_get_signup_verify_code", param_data, callback);
    }

    public synchronized void get_login_verify_code(String param_data, IAsyncJsonCallback callback) {
        do_async_do_action("action_get_login_verify_code", param_data, callback);
    }

    public synchronized void pay_load_blacklist(String param_data, IAsyncJsonCallback callback) {
        do_async_do_action("action_pay_load_blacklist", param_data, callback);
    }

    public synchronized void pay_identity_verification(String param_data, IAsyncJsonCallback callback) {
        do_async_do_action("action_pay_identity_verification", param_data, callback);
    }

    public synchronized void pay_multi_borrowing(String param_data, IAsyncJsonCallback callback) {
        do_async_do_action("action_pay_multi_borrowing", param_data, callback);
    }

    public synchronized void pay_executed_info(String param_data, IAsyncJsonCallback callback) {
        do_async_do_action("action_pay_executed_info", param_data, callback);
    }

    public synchronized void pay_public_company_xsb(String param_data, IAsyncJsonCallback callback) {
        do_async_do_action("action_pay_public_company_xsb", param_data, callback);
    }

    public synchronized void pay_public_company_ab(String param_data, IAsyncJsonCallback callback) {
        do_async_do_action("action_pay_public_company_ab", param_data, callback);
    }

    public synchronized void pay_illegal_tax_info(String param_data, IAsyncJsonCallback callback) {
        do_async_do_action("action_pay_illegal_tax_info", param_data, callback);
    }

    public synchronized void pay_neg_tax_info(String param_data, IAsyncJsonCallback callback) {
        do_async_do_action("action_pay_neg_tax_info", param_data, callback);
    }

    public synchronized void pay_p2p(String param_data, IAsyncJsonCallback callback) {
        do_async_do_action("action_pay_p2p", param_data, callback);
    }

    /**
     * Like get_ads, this getter and the next three return the native result directly instead of
     * through a callback.
     */
    public synchronized String get_search_filter_level_data(String param_data) {
        return native_sync_get_data("action_get_search_filter_level_data", param_data);
    }

    public synchronized String get_search_filter_sub_level_data(String param_data) {
        return native_sync_get_data("action_get_search_filter_sub_level_data", param_data);
    }

    public synchronized String get_page_cache_list(String param_data) {
        return native_sync_get_data("action_get_page_cache_list", param_data);
    }

    public synchronized String get_product_pay_data(String param_data) {
        return native_sync_get_data("action_get_product_pay_data", param_data);
    }

    /**
     * The home page cache is fetched asynchronously, while get_page_cache_list above reads its
     * cache synchronously.
     */
    public synchronized void get_home_page_cache(String param_data, IAsyncJsonCallback callback) {
        do_async_do_action("action_get_home_page_cache", param_data, callback);
    }

    public synchronized void get_brand_page_list(String param_data, IAsyncJsonCallback callback) {
        do_async_do_action("action_get_brand_page_list", param_data, callback);
    }

    /**
     * Not synchronized, so a thread waiting here for initialization does not hold the repository
     * lock that the request methods need.
     */
    @Override
    public void waitPlatformInitialize() {
        m_platform_engine.waitForInitialized();
    }

    public synchronized void get_pay_info(String param_data, IAsyncJsonCallback callback) {
        do_async_do_action("action_get_pay_info", param_data, callback);
    }

    public synchronized void product_get(String param_data, IAsyncJsonCallback callback) {
        do_async_do_action("action_product_get", param_data, callback);
    }

    public synchronized void get_order_list(String param_data, IAsyncJsonCallback callback) {
        do_async_do_action("action_get_order_list", param_data, callback);
    }

    public synchronized void add_order(String param_data, IAsyncJsonCallback callback) {
        do_async_do_action("action_add_order", param_data, callback);
    }

    public synchronized void upload_image(String param_data, IAsyncJsonCallback callback) {
        do_async_do_action("action_upload_image", param_data, callback);
    }

    /**
     * Fills the configuration object passed in by the base class. Only appversion comes from the
     * engine; the rest are fixed build constants, and put replaces any value already stored under
     * these keys.
     */
    @Override
    protected void get_module_configs(JSONObject out_config) throws JSONException {
        // When this repository was built by PlatformEngine, getPlatformName returns
        // AppEnvironment.getVersionString().
        out_config.put("appversion", m_platform_engine.getPlatformName());
        out_config.put("build_time", "2019.01.14-21:39:56");
        out_config.put("build_version", "102");
        // project_name and uniq_system_id carry the same value.
        out_config.put("project_name", "universe");
        out_config.put("uniq_system_id", "universe");
    }
}
