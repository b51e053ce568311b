package com.meltavex.weex;

import com.meltavex.base.DataActionApi;

/**
 * Process-wide holder. getPlatform returns null until the host calls setPlatform, and callers
 * dereference it directly.
 */
public class PlatformHolder {
    private static PlatformHolder instance = null;
    private DataActionApi platform = null;

    PlatformHolder(){}

    public static PlatformHolder getInstance() {
        PlatformHolder ret = null;
        if(instance != null){
            ret  = instance;
        }else{
            instance = new PlatformHolder();
            ret  = instance;
        }
        return ret;

    }

    public void setPlatform(DataActionApi platform){
        this.platform = platform;
    }

    public DataActionApi getPlatform(){
        return platform;
    }

}
