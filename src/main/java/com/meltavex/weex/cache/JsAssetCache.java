/*
 * Keeps a grouped key-to-URL table (a UrlCache) saved as JSON in a file named "jsassets" under the
 * app data directory. load() reads the file once into the static cache and then calls save(),
 * which adds built-in image and page entries and writes the whole table back. lookup() loads
 * lazily on first use. put(), putImage() and putPage() change only the in-memory table, which
 * reaches disk on the next save(). All state is static and shared by every caller of
 * getInstance().
 */
package com.meltavex.weex.cache;

import android.net.Uri;
import android.text.TextUtils;

import com.meltavex.util.AppEnvironment;
import com.meltavex.util.JsonUtils;
import com.meltavex.util.UrlCache;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;

public class JsAssetCache {
    /**
     * Lazily created on first getInstance(), and reused for every later call.
     */
    private static JsAssetCache instance = null;
    /**
     * Stays null until load() runs. put() uses it without loading, so load() or lookup() must come
     * first.
     */
    private static UrlCache cache = null;

    private JsAssetCache() {

    }

    public static void load() {
        // The null check makes load() a one-time step: later calls neither reread the file nor
        // reapply the defaults.
        if (cache == null) {
            cache = getInstance().readCache();
            // By this point readFileText() has created the file if it was missing, so the exists
            // check in saveToFile() passes and the defaults reach disk on first run.
            getInstance().save();
        }
    }

    private boolean isFileUri(String jsFileUrl) {
        // True only for a non-empty string whose parsed scheme is exactly "file".
        boolean isFileUri = false;
        if (!TextUtils.isEmpty(jsFileUrl)) {
            Uri uri = Uri.parse(jsFileUrl);
            if (uri != null) {
                if (TextUtils.equals(uri.getScheme(), "file")) {
                    isFileUri = true;
                }
            }
        }
        return isFileUri;
    }

    public static JsAssetCache getInstance() {
        if (instance == null) {
            instance = new JsAssetCache();
        }
        return instance;
    }

    // Only overwrites an existing cache file; readFileText() creates it when missing.
    private void saveToFile() {
        File f = new File(getCacheFilePath());
        if (f.exists()) {
            try {
                FileWriter fwriter = new FileWriter(f);
                // FileWriter opened without append truncates the file, so the whole table replaces
                // whatever was stored before.
                fwriter.write(JsonUtils.getGson().toJson(cache, UrlCache.class));
                fwriter.flush();
                fwriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private UrlCache readCache() {
        UrlCache cache = new UrlCache();
        String fileText = readFileText();
        // An empty string means the file was missing or empty, so the fresh UrlCache is kept.
        if (!fileText.equals("")) {
            cache = JsonUtils.getGson().fromJson(fileText, UrlCache.class);
        }
        return cache;
    }

    private String readFileText() {
        String json = "";
        File file = new File(getCacheFilePath());
        if (file.exists()) {
            try {
                BufferedReader reader = new BufferedReader(new FileReader(file));
                String line;
                StringBuilder sb = new StringBuilder();
                while ((line = reader.readLine()) != null) {
                    // readLine() drops line terminators, so "\n" is added back; the extra
                    // whitespace does not affect JSON parsing.
                    sb.append(line + "\n");
                }
                reader.close();
                json = sb.toString();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            try {
                // Creates an empty file so the following saveToFile(), which writes only to an
                // existing file, can persist the cache.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    private String getCacheFilePath() {
        File dataDir = AppEnvironment.getDataDir();
        return dataDir.getAbsolutePath() + "/jsassets";
    }

    public Map lookup(String group, String key) {
        if (cache == null) {
            load();
        }
        // Returns the raw Map that UrlCache holds for this group and key.
        return cache.getUrlEntry(group, key);
    }

    public void put(String group, String key, String url) {
        cache.putEntry(group, key, url);
    }

    public void putImage(String key, String url) {
        put("img", key, url);
    }

    public void save() {
        // The defaults are put again before every write, not only on first run.
        addDefaults();
        saveToFile();
    }

    public void putPage(String key, String url) {
        put("page", key, url);
    }

    public void addDefaults() {
        // Three image entries go into the "img" group and one page entry into "page"; the page
        // value is a file: URI to a bundled script with a query string.
        putImage("img_home_news", "http://img07.tooopen.com/images/20170508/tooopen_sy_208631868843.jpg");
        putImage("img_home_video", "http://img.sccnn.com/bimg/338/27467.jpg");
        putImage("img_topview_menu", "http://img.zcool.cn/community/01c57455421a130000019ae96a06d1.jpg");
        putPage("/search", "file://assets/dist/weex/entries/home/app.js?title=%E9%A6%96%E9%A1%B5");
    }


}
