/*
 * Stand-in for the Weex SDK (com.taobao.weex), which no registry serves: keeps the options, the
 * adapters and the module and component classes the host registers. The engine's own "navigator"
 * module is registered from the start.
 */
package com.taobao.weex;

import android.app.Application;

import com.taobao.weex.appfram.navigator.WXNavigatorModule;
import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;

import java.util.HashMap;
import java.util.Map;

public class WXSDKEngine {
    private static final Map<String, String> customOptions = new HashMap<>();
    private static final Map<String, Class<?>> modules = new HashMap<>();
    private static final Map<String, Class<?>> components = new HashMap<>();
    private static InitConfig config = new InitConfig.Builder().build();
    private static boolean initialized;

    static {
        modules.put("navigator", WXNavigatorModule.class);
    }

    public static void addCustomOptions(String key, String value) {
        customOptions.put(key, value);
    }

    /**
     * Only the application and the config are stored in this stub, whereas Weex's initialize also
     * loads its native library and starts its JavaScript framework.
     */
    public static void initialize(Application application, InitConfig initConfig) {
        WXEnvironment.sApplication = application;
        config = initConfig;
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static InitConfig getConfig() {
        return config;
    }

    public static boolean registerModule(String name, Class<?> moduleClass) throws WXException {
        if (name == null || moduleClass == null || !WXModule.class.isAssignableFrom(moduleClass)) {
            throw new WXException("not a module: " + name + " " + moduleClass);
        }
        modules.put(name, moduleClass);
        return true;
    }

    public static boolean registerComponent(String type, Class<?> componentClass, boolean appendTree)
            throws WXException {
        if (type == null || componentClass == null || !WXComponent.class.isAssignableFrom(componentClass)) {
            throw new WXException("not a component: " + type + " " + componentClass);
        }
        components.put(type, componentClass);
        return true;
    }

    public static Class<?> getModuleClass(String name) {
        return modules.get(name);
    }

    public static Class<?> getComponentClass(String type) {
        return components.get(type);
    }
}
