/*
 * Lets a Weex script pick an image from the gallery or the camera, optionally cropped to a 150x150
 * square, and returns it as base64 JPEG. get_upload_image stores the script callback under the
 * task id, records the crop flag and shows a chooser dialog. Each choice checks runtime
 * permissions, and when they are missing onRequestPermissionsResult resumes the flow after a
 * grant. onActivityResult routes results by request code: with cropping on, gallery and camera
 * images are saved to a temporary file and sent to the crop activity, whose result returns under
 * the crop code. Results reach the script through process_image_data or a failure response.
 */
package com.meltavex.weex;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.WXEnvironment;
import com.meltavex.base.IAsyncJsonCallback;
import com.meltavex.util.JsonUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class ImageUploadModule extends WXModule{
    /**
     * Pending script callbacks keyed by task id. Entries are never removed here, and because the
     * id stays 0 each new request overwrites the single entry.
     */
    private HashMap<Integer,IAsyncJsonCallback> m_action_map = new HashMap();
    /**
     * Never changed in the shown code, so get_task_id always returns 0.
     */
    private int async_task_id = 0;
    /**
     * Set per request and read later, when the activity result arrives, so it is shared by every
     * request still in flight.
     */
    private boolean is_crop = false;
    /**
     * Key of the boolean in the get_upload_image JSON args that turns the crop step on.
     */
    private final static String CROP = "crop";


    private void set_crop_flag(boolean is_crop){
        this.is_crop = is_crop;
    }

    private boolean get_crop_flag(){
        return this.is_crop;
    }


    private int get_task_id(){
        return this.async_task_id;
    }

    /**
     * Runs off the UI thread and blocks until the platform reports it is initialized. args is a
     * JSON object whose crop boolean decides whether the picked image goes through the crop
     * activity. Nothing is answered here; the callback is invoked later from the activity-result
     * path.
     */
    @JSMethod(uiThread = false)
    public void get_upload_image(String args, final JSCallback callback) {
        PlatformHolder.getInstance().getPlatform().waitPlatformInitialize();
        // Adapts the script callback to the internal callback type; only the second argument, the
        // JSON response string, is forwarded.
        IAsyncJsonCallback  img_callback = new IAsyncJsonCallback() {
            @Override
            public void call(String arg1, String arg2) {
                callback.invoke(arg2);
            }
        };

        int task_id = this.get_task_id();
        m_action_map.put(task_id,img_callback);
        JSONObject param = JSON.parseObject(args);
        Boolean is_crop_image = param.getBoolean(CROP);
        this.set_crop_flag(is_crop_image);
        showDialogCustom();
    }

    @Override
    public void onActivityCreate() {
        super.onActivityCreate();
    }

    /**
     * resultCode is not checked, so any result with a non-null data intent is processed. A null
     * data intent ends the flow without any response to the script.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(data != null){
           switch (requestCode){
                case REQUEST_CODE_GALLERY:
                   process_from_gallery(data);
                   break;
                case REQUEST_CODE_CAMERA:
                   process_from_camera(data);
                   break;
                case REQUEST_CODE_CROP:
                       process_from_crop(data);
                   break;
           }

        }
    }

    /**
     * The gallery result carries a content Uri. With cropping on, the image is copied through
     * convert_uri so the crop activity gets a Uri from this app's own FileProvider (or a file Uri
     * below API 24); otherwise the bitmap is decoded straight from the stream.
     */
    private void process_from_gallery(Intent data){
        Uri uri = data.getData();

        if(get_crop_flag()){
            start_image_crop(convert_uri(uri));
        }else{
            Context context = mWXSDKInstance.getContext();
            ContentResolver cr = context.getContentResolver();
            try (InputStream in = cr.openInputStream(uri)) {
                // decodeStream returns null for undecodable data; get_img_base64 then yields null,
                // and the script gets a success response whose img is null.
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                this.process_image_data(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
                // Failure response when the stream cannot be opened or read.
                m_action_map.get(get_task_id()).call("", JsonUtils.buildResponse(null, false));
            }

        }
    }

    /**
     * Without an output Uri on the capture intent, the camera app returns its picture as a Bitmap
     * in the "data" extra. With no extras, nothing is sent back.
     */
    private void process_from_camera(Intent data){
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            if(get_crop_flag()){
                // Saved first because the crop intent takes a Uri, not a Bitmap. A null photo
                // gives a null Uri and so a failure response from start_image_crop.
                Uri uri = save_bitmap(photo);
                start_image_crop(uri);
            }else{
                this.process_image_data(photo);
            }

        }
    }

    /**
     * return-data was requested on the crop intent, so the cropped bitmap comes back in the "data"
     * extra. With no extras, the script gets no answer.
     */
    private void process_from_crop(Intent data){
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            this.process_image_data(photo);
        }
    }


    /**
     * Sends {img: base64} as a success response to the callback stored under the current task id.
     */
    private void process_image_data(Bitmap photo){
        int task_id = this.get_task_id();
        String img_base64 = this.get_img_base64(photo);
        IAsyncJsonCallback  img_callback = m_action_map.get(task_id);
        HashMap ret_data = new HashMap();
        ret_data.put("img",img_base64);
        img_callback.call("",JsonUtils.buildResponse(ret_data, true));
    }

    /**
     * Encodes the bitmap as JPEG at quality 100 and returns it as Base64 with DEFAULT flags, which
     * insert line breaks into the output. Returns null for a null bitmap.
     */
    private String get_img_base64(Bitmap bitmap){
        String ret = null;
        if(bitmap != null){
            ByteArrayOutputStream baos = null;
            try {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                // Closing a ByteArrayOutputStream has no effect, so toByteArray still works
                // afterwards, and the second close in finally does nothing further.
                baos.flush();
                baos.close();
                byte[] bitmapBytes = baos.toByteArray();
                ret = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                if (baos != null) {
                    try {
                        baos.flush();
                        baos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return ret;
    }


    /**
     * ACTION_GET_CONTENT with an image MIME type lets the user pick from any app offering images.
     * The context is cast to Activity because only an Activity can receive the result.
     */
    private void start_gallery(){
        Context context = mWXSDKInstance.getContext();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        ((Activity)context).startActivityForResult(intent, REQUEST_CODE_GALLERY);
    }

    /**
     * Decodes the picked image and re-saves it through save_bitmap. Returns null when the stream
     * fails, and also when decoding yields no bitmap, since save_bitmap then returns null.
     */
    private Uri convert_uri(Uri source) {
        Uri ret = null;
        Context context = mWXSDKInstance.getContext();
        ContentResolver cr = context.getContentResolver();
        try (InputStream in = cr.openInputStream(source)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            ret = save_bitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Always writes the same file under imgtemp, so each call overwrites the last image. mkdir
     * creates only the last directory level. PNG ignores the quality value 85. Returns null for a
     * null bitmap or on IOException.
     */
    private Uri save_bitmap(Bitmap bitmap){
        Uri ret_uri = null;
        if (bitmap == null) {
            return null;
        }
        Context context = mWXSDKInstance.getContext();
        // The temporary directory sits under the Weex environment's files directory for this
        // context.
        File destDir = new File(WXEnvironment.getFilesDir(context) + "/imgtemp");
        if (!destDir.exists()) {
            destDir.mkdir();
        }
        File f = new File(destDir.getAbsolutePath() + "/pic.jpeg");
        try (FileOutputStream fOut = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 85, fOut);
            fOut.flush();
            fOut.close();

            // API 24 及以上通过 FileProvider 返回 content:// Uri
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The authority is the package name plus ".fileprovider", which must match a
                // FileProvider declared for this app.
                ret_uri = FileProvider.getUriForFile(context, context.getPackageName()+".fileprovider", f);
            } else {
                ret_uri = Uri.fromFile(f);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret_uri;
    }


    /**
     * No EXTRA_OUTPUT is set, so the picture comes back as a Bitmap extra (see
     * process_from_camera).
     */
    private void start_camera(){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ((Activity)mWXSDKInstance.getContext()).startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    private void start_image_crop(Uri uri){
        // No image to crop: the caller gets a failure response.
        if (uri == null) {
            m_action_map.get(get_task_id()).call("", JsonUtils.buildResponse(null, false));
            return;
        }
        Intent intent = new Intent("com.android.camera.action.CROP");

        // Lets the receiving crop activity open a content Uri that belongs to this app's
        // FileProvider.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);



        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        intent.setDataAndType(uri, "image/*");

        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", true);

        // aspectX,aspectY 是宽高的比例，这里设置正方形
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        //outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        // Asks the crop activity to put the cropped bitmap in the result extras, where
        // process_from_crop reads it.
        intent.putExtra("return-data", true);

        ((Activity)mWXSDKInstance.getContext()).startActivityForResult(intent, REQUEST_CODE_CROP);
    }

    /**
     * These codes are also used for the permission requests, so onRequestPermissionsResult can
     * resume the matching gallery or camera flow.
     */
    private final int REQUEST_CODE_GALLERY = 0;
    private final int REQUEST_CODE_CAMERA = 1;
    private final int REQUEST_CODE_CROP = 2;


    /**
     * Only grantResults[0] is checked, so for the camera request (CAMERA first, then
     * WRITE_EXTERNAL_STORAGE) a granted camera with denied storage still opens the camera. On
     * denial a toast appears and the script callback gets no response.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Context context = mWXSDKInstance.getContext();
        switch (requestCode) {
            case REQUEST_CODE_GALLERY :
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //调用相册
                    this.start_gallery();
                } else {
                    Toast.makeText(context, "您没有开启权限", Toast.LENGTH_SHORT).show();
                }

                break;
            case REQUEST_CODE_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    start_camera();
                } else {
                    Toast.makeText(context, "您没有开启权限", Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    /**
     * Opens the camera directly only when CAMERA and WRITE_EXTERNAL_STORAGE are both granted;
     * otherwise both are requested under the camera request code.
     */
    private void take_photos(){
        Context context = mWXSDKInstance.getContext();
        int storagePermissionCheck = ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int cameraPermissionCheck = ContextCompat.checkSelfPermission(context,
                Manifest.permission.CAMERA);

        if (storagePermissionCheck == PackageManager.PERMISSION_GRANTED &&
                cameraPermissionCheck == PackageManager.PERMISSION_GRANTED) {
            start_camera();
        } else {
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_CODE_CAMERA);

        }

    }

    /**
     * Only WRITE_EXTERNAL_STORAGE is checked. When it is missing, it is requested under the
     * gallery code, and the picker opens after the grant.
     */
    private void pick_gallery(){
        Context context = mWXSDKInstance.getContext();
        int permissionCheck = ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            //申请WRITE_EXTERNAL_STORAGE权限
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_CODE_GALLERY);
        }else{
            start_gallery();
        }
    }

    /**
     * Item 0 starts the gallery flow and item 1 the camera flow. Closing the dialog without a
     * choice leaves the stored callback unanswered.
     */
    private void showDialogCustom() {
        final String[] items = { "本地相册","相机拍照" };
        AlertDialog.Builder listDialog = new AlertDialog.Builder(mWXSDKInstance.getContext());
        listDialog.setTitle("请选择：");
        listDialog.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case 0:
                        pick_gallery();
                        break;
                    case 1:
                        take_photos();
                        break;
                }
            }
        });
        listDialog.show();
    }

}
