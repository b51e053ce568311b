/*
 * Two-level in-memory map: group name, then key, then an entry map holding "key" and "url". The
 * "img" and "page" groups exist from construction, and any other group is created on first use,
 * including by a read. A lookup of an unknown key returns a fresh entry with an empty url without
 * storing it. putEntry always stores a new entry, replacing any earlier one for that key.
 */
package com.meltavex.util;

import java.util.HashMap;
import java.util.Map;

public class UrlCache {
    /**
     * Raw types: each group map holds key-to-entry maps, so values are cast on read.
     */
    private Map<String, Map> groups;

    private void initGroups(){
        groups = new HashMap<String, Map>();
        groups.put("img", new HashMap());
        groups.put("page", new HashMap());
    }

    private Map getOrCreateGroup(String group){
        // Any group name passed in, even by getUrlEntry, is created and kept as an empty group.
        if(!groups.containsKey(group)){
            Map tmp = new HashMap();
            groups.put(group, tmp);
        }
        return groups.get(group);
    }

    public UrlCache(){
        initGroups();
    }

    private Map newEntry(String key) {
        Map entry = new HashMap();
        entry.put("key", key);
        entry.put("url", "");
        return entry;
    }

    public Map getUrlEntry(String group, String key){
        Map entries = getOrCreateGroup(group);
        Map entry;
        if(!entries.containsKey(key)) {
            // This default entry is not stored, so changes to it are lost; an empty url marks a
            // key that was never put.
            entry = newEntry(key);
        } else {
            entry = (Map) entries.get(key);
        }
        return entry;
    }

    public void putEntry(String group, String key, String url) {
        Map entries = getOrCreateGroup(group);
        // A new map is stored each time, so an entry returned earlier keeps its old url.
        Map entry = new HashMap();
        entry.put("key", key);
        entry.put("url", url);
        entries.put(key, entry);
    }

    public void putImageUrl(String key, String url){
        putEntry("img", key, url);
    }

    public void putPageUrl(String key, String url){
        putEntry("page", key, url);
    }
}
