/*
 * Holds one process-wide DataActionApi, created lazily on the first getInstance call; getPlatform
 * returns null until setPlatform has run.
 */
package com.meltavex.weex;

import com.meltavex.base.DataActionApi;

public class PlatformHolder {
    private static PlatformHolder instance = null;
    private DataActionApi platform = null;

    PlatformHolder(){}

    public static PlatformHolder getInstance() {
        if(instance == null){
            instance = new PlatformHolder();
        }
        return instance;

    }

    public void setPlatform(DataActionApi platform){
        this.platform = platform;
    }

    public DataActionApi getPlatform(){
        return platform;
    }

}
