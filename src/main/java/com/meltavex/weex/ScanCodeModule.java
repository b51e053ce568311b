/*
 * Opens the ZXing scanner for QR codes from a script call and reports the decoded text back
 * through the script callback. scan_code stores the callback in a single field, so a newer call
 * replaces an older one, then starts the scan. onActivityResult lets IntentIntegrator recognize
 * its own result, answers the callback with the code or a failure, and shows the outcome in a
 * toast.
 */
package com.meltavex.weex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.meltavex.base.IAsyncJsonCallback;
import com.meltavex.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

public class ScanCodeModule extends WXModule {
    private IAsyncJsonCallback scan_finish_callback = null;
    private Context context = null;

    /**
     * Caches the instance context on first use.
     */
    private Context getContext(){
        if(context == null){
            context = mWXSDKInstance.getContext();
        }
        return context;
    }

    private void set_on_scan_finish_callback(final JSCallback callback){
        scan_finish_callback = new IAsyncJsonCallback() {
            @Override
            public void call(String arg1, String arg2) {
                callback.invoke(arg2);
            }
        };
    }

    private void start_scan_code(){
        IntentIntegrator intentIntegrator = new IntentIntegrator((Activity) getContext());
        // Limits recognition to QR codes. The unlocked orientation lets the scanner rotate, and
        // the barcode image is saved with the result.
        intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
        intentIntegrator.setPrompt("请对准二维码");
        intentIntegrator.setBeepEnabled(true);
        intentIntegrator.setOrientationLocked(false);
        intentIntegrator.setBarcodeImageEnabled(true);
        intentIntegrator.initiateScan();
    }

    @JSMethod
    public void scan_code(String param, final JSCallback callback) {
        set_on_scan_finish_callback(callback);
        this.start_scan_code();
    }

    @Override
    public void onActivityCreate() {
        super.onActivityCreate();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for requests the integrator did not start, and those
        // results go to the superclass instead.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if(result != null) {
            String code_ret = result.getContents();
            String ret;
            // On cancel the script callback gets a failure response, and the toast appears.
            if(code_ret == null){
                ret = "user cancelled";
                scan_finish_callback.call("",JsonUtils.buildResponse(null,false));
            }else{
                // Success data is {code: scanned text}; for example, a scanned "abc" gives code
                // "abc".
                Map resp_data = new HashMap();
                resp_data.put("code",code_ret);
                String resp_str = JsonUtils.buildResponse(resp_data,true);
                scan_finish_callback.call("",resp_str);
                ret = code_ret;
            }
            // Shows the scanned text, or the cancel message.
            Toast.makeText(getContext(), ret, Toast.LENGTH_LONG).show();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
