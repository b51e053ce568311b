/*
 * Static entry points: one hands out the shared PassportAPI singleton, the other starts passport
 * setup by delegating to WXPassportListener.GlobalInit.
 */
package com.meltavex.weex.passport;

import com.meltavex.base.AppDataRepositoryBase;
import com.meltavex.base.PlatformApplication;
import com.meltavex.passport.PassportAPI;

public class PassportWrapper {

    public static PassportAPI get_passport_api_instance() {
        return PassportAPI.getInstance();
    }

    public static void init_passport(PlatformApplication app,AppDataRepositoryBase data_reposotory) {
        WXPassportListener.GlobalInit(app,data_reposotory);
    }
}
