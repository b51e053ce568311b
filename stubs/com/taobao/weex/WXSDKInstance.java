/*
 * Stand-in for the Weex SDK (com.taobao.weex), which no registry serves. No JavaScript runs: an
 * instance "renders" a page by loading its bundle (file://assets/..., a file:// path or
 * http(s)://), then hands its host a RenderContainer holding one ViewGroup. The events a page
 * would receive are kept, and the activity's lifecycle goes on to the instance's modules.
 */
package com.taobao.weex;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.taobao.weex.adapter.IWXJSExceptionAdapter;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.NestedContainer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WXSDKInstance {
    public static final String ERR_BUNDLE_LOAD = "wx_bundle_load_error";

    /** Told when a page creates a nested instance. */
    public interface NestedInstanceInterceptor {
        void onCreateNestInstance(WXSDKInstance instance, NestedContainer container);
    }

    /** An event the page received: a global event (ref null) or a component's event. */
    public static class Event {
        public final String ref;
        public final String type;
        public final Map<String, Object> params;

        Event(String ref, String type, Map<String, Object> params) {
            this.ref = ref;
            this.type = type;
            this.params = params;
        }
    }

    private static int nextId = 1;

    private final String instanceId;
    private final Context context;
    private final Map<String, WXModule> modules = new HashMap<>();
    private final List<Event> events = new ArrayList<>();
    private IWXRenderListener renderListener;
    private String bundleUrl;

    public WXSDKInstance(Context context) {
        synchronized (WXSDKInstance.class) {
            instanceId = String.valueOf(nextId++);
        }
        this.context = context;
        WXSDKManager.getInstance().add(this);
    }

    public String getInstanceId() {
        return instanceId;
    }

    public Context getContext() {
        return context;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        renderListener = listener;
    }

    public String getBundleUrl() {
        return bundleUrl;
    }

    /**
     * Local bundles load on the calling thread, http(s) ones on a thread of their own; the render
     * listener hears the outcome on the main thread.
     */
    public void renderByUrl(final String url) {
        bundleUrl = url;
        if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    load(url);
                }
            }, "weex-bundle").start();
        } else {
            load(url);
        }
    }

    private void load(String url) {
        String text = null;
        String error = null;
        try {
            text = new String(readBundle(url), StandardCharsets.UTF_8);
        } catch (Exception e) {
            error = String.valueOf(e);
        }
        final String loaded = text;
        final String msg = error;
        Runnable report = new Runnable() {
            @Override
            public void run() {
                rendered(loaded, msg);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            report.run();
        } else {
            new Handler(Looper.getMainLooper()).post(report);
        }
    }

    private byte[] readBundle(String url) throws IOException {
        if (url == null) {
            throw new IOException("no bundle url");
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            InitConfig config = WXSDKEngine.getConfig();
            if (config.getHttpAdapter() == null) {
                throw new IOException("no http adapter");
            }
            return config.getHttpAdapter().fetch(url);
        }
        Uri uri = Uri.parse(url);
        if (!"file".equals(uri.getScheme())) {
            throw new IOException("unsupported bundle url: " + url);
        }
        InputStream in;
        if ("assets".equals(uri.getAuthority())) {
            in = context.getAssets().open(uri.getPath().substring(1));
        } else {
            String path = uri.getAuthority() == null ? uri.getPath() : uri.getAuthority() + uri.getPath();
            in = new FileInputStream(new File(path));
        }
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }

    private void rendered(String text, String error) {
        if (WXSDKManager.getInstance().getSDKInstance(instanceId) == null || renderListener == null) {
            return;
        }
        if (text == null) {
            IWXJSExceptionAdapter adapter = WXSDKEngine.getConfig().getJSExceptionAdapter();
            if (adapter != null) {
                adapter.onJSException(instanceId, ERR_BUNDLE_LOAD, error);
            }
            renderListener.onException(this, ERR_BUNDLE_LOAD, error);
            return;
        }
        RenderContainer container = new RenderContainer(context);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(new FrameLayout(context));
        renderListener.onViewCreated(this, container);
        // The size is always 0 by 0 in this stub, whereas in Weex onRenderSuccess gets the width
        // and height of the rendered page.
        renderListener.onRenderSuccess(this, 0, 0);
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        receive(null, eventName, params);
    }

    synchronized void receive(String ref, String type, Map<String, Object> params) {
        events.add(new Event(ref, type, params));
    }

    /** What the page has received so far, oldest first. */
    public synchronized List<Event> getReceivedEvents() {
        return new ArrayList<>(events);
    }

    /** The instance's module of that name, made and attached on first use; null if none. */
    public synchronized WXModule getModule(String name) {
        WXModule module = modules.get(name);
        if (module == null) {
            Class<?> moduleClass = WXSDKEngine.getModuleClass(name);
            if (moduleClass == null) {
                return null;
            }
            try {
                module = (WXModule) moduleClass.getConstructor().newInstance();
            } catch (Exception e) {
                throw new RuntimeException("cannot create module " + name, e);
            }
            modules.put(name, module);
            module.setWXSDKInstance(this);
        }
        return module;
    }

    private synchronized List<WXModule> modules() {
        return new ArrayList<>(modules.values());
    }

    public void onActivityCreate() {
        for (WXModule module : modules()) {
            module.onActivityCreate();
        }
    }

    public void onActivityResume() {
        for (WXModule module : modules()) {
            module.onActivityResume();
        }
    }

    public void onActivityPause() {
        for (WXModule module : modules()) {
            module.onActivityPause();
        }
    }

    public void onActivityDestroy() {
        for (WXModule module : modules()) {
            module.onActivityDestroy();
        }
        WXSDKManager.getInstance().remove(instanceId);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (WXModule module : modules()) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (WXModule module : modules()) {
            module.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
