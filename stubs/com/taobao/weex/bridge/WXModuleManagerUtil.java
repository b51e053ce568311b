/*
 * Stand-in for the Weex SDK (com.taobao.weex), which no registry serves: the path by which a page
 * calls a module method. The instance's module of that name is found (made once per instance), and
 * its method annotated @JSMethod or @WXModuleAnno with that name is called with the arguments
 * converted from the JSONArray (JSCallback arguments pass as they are), on the main thread when
 * the annotation asks for the UI thread. The method's result is returned.
 */
package com.taobao.weex.bridge;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXModuleAnno;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class WXModuleManagerUtil {

    public static Object callModuleMethod(String instanceId, String moduleName, String methodName,
                                          JSONArray args) {
        WXSDKInstance instance = WXSDKManager.getInstance().getSDKInstance(instanceId);
        if (instance == null) {
            return null;
        }
        final WXModule module = instance.getModule(moduleName);
        if (module == null) {
            return null;
        }
        for (final Method method : module.getClass().getMethods()) {
            JSMethod jsMethod = method.getAnnotation(JSMethod.class);
            WXModuleAnno anno = method.getAnnotation(WXModuleAnno.class);
            if (!method.getName().equals(methodName) || (jsMethod == null && anno == null)) {
                continue;
            }
            boolean uiThread = jsMethod != null ? jsMethod.uiThread() : anno.runOnUIThread();
            final Object[] params = convert(method.getGenericParameterTypes(), args);
            Callable<Object> call = new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    return method.invoke(module, params);
                }
            };
            try {
                if (uiThread && Looper.myLooper() != Looper.getMainLooper()) {
                    FutureTask<Object> task = new FutureTask<>(call);
                    new Handler(Looper.getMainLooper()).post(task);
                    return task.get();
                }
                return call.call();
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e.getCause());
            } catch (ExecutionException e) {
                Throwable cause = e.getCause();
                throw new RuntimeException(cause instanceof InvocationTargetException ? cause.getCause() : cause);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return null;
    }

    private static Object[] convert(Type[] types, JSONArray args) {
        Object[] params = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Object value = args != null && i < args.size() ? args.get(i) : null;
            if (value instanceof JSCallback) {
                params[i] = value;
            } else if (value == null && types[i] instanceof Class && ((Class<?>) types[i]).isPrimitive()) {
                params[i] = TypeUtils.cast(0, types[i], ParserConfig.getGlobalInstance());
                if (types[i] == boolean.class) {
                    params[i] = false;
                }
            } else {
                params[i] = TypeUtils.cast(value, types[i], ParserConfig.getGlobalInstance());
            }
        }
        return params;
    }
}
