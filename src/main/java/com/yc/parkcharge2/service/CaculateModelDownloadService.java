/*
 * Downloads the charge model for the logged-in user's park as a jar, saves it in app storage and
 * loads it. execute posts the park id to the server. On a non-empty binary response,
 * saveCaculateModel writes the bytes to the file named by getCaculateModelFile. Only a successful
 * write triggers ClassLoaderUtil.loadCacluateModel and the success toast. A failed request shows
 * the failure toast instead.
 */
package com.yc.parkcharge2.service;

import android.widget.Toast;

import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.yc.parkcharge2.MyApplication;
import com.yc.parkcharge2.R;
import com.yc.parkcharge2.util.ClassLoaderUtil;
import com.yc.parkcharge2.util.HttpClientUtil;
import com.yc.parkcharge2.util.HttpRequestUtil;
import com.yc.parkcharge2.util.UserStoreUtil;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CaculateModelDownloadService implements NetService {

    @Override
    public void execute() {
        try {
            RequestParams params = new RequestParams();
            params.put("parkId", UserStoreUtil.getUserInfo(MyApplication.getInstances()).getParkId());
            String url = MyApplication.getInstances().getString(R.string.server_url) + "caculate_model/download";
            // The handler is built with HttpRequestUtil.contentTypes as its allowed content types,
            // so a response of any other type is reported through onFailure.
            HttpClientUtil.post(MyApplication.getInstances(), url,params, new BinaryHttpResponseHandler(HttpRequestUtil.contentTypes) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                    // A null or empty body is ignored with no toast, so any model saved earlier
                    // stays in place.
                    if(binaryData != null && binaryData.length > 0){
                        // A failed write also ends silently here, and the model is not reloaded.
                        if(saveCaculateModel(binaryData)){
                            ClassLoaderUtil.loadCacluateModel();
                            Toast.makeText(MyApplication.getInstances(),"收费模型安装成功!",Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                    Toast.makeText(MyApplication.getInstances(),"收费模型下载失败!",Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    super.onProgress(bytesWritten, totalSize);
                }
            });
        } catch (Exception e) {
            // Errors while building the request, such as reading the user info, are only printed,
            // and no toast is shown.
            e.printStackTrace();
        }
    }

    /**
     * Creates the directory if needed, then replaces any file of the same name with the given
     * bytes. Returns true only when every byte was written and flushed, and false on any
     * IOException. Both streams are closed in finally whether or not the write succeeded.
     */
    public boolean saveCaculateModel(byte[] bytes){
        String path = getCaculateModelPath();
        File f = new File(path);
        if(!f.exists()){
            f.mkdirs();
        }

        // The file name comes from the user's caculateModel value. A re-download of the same model
        // overwrites its jar, while jars of other model names are left in the directory.
        path = getCaculateModelFile();
        File checkFile = new File(path);
        if(checkFile.exists()){
            checkFile.delete();
        }

        OutputStream os = null;
        InputStream inputStream = null;
        try{
            checkFile.createNewFile();
            os = new FileOutputStream(checkFile);
            inputStream = new ByteArrayInputStream(bytes);
            byte[] b = new byte[1024];
            int len = 0;
            long readedLength = 0L;
            // Copies in 1024-byte chunks. For example, a 2500-byte model takes writes of 1024,
            // 1024 and 452 bytes before read returns -1.
            while ((len = inputStream.read(b)) != -1) {
                os.write(b, 0, len);
                readedLength += len;// 累加已下载大小
            }
            os.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if(os != null){
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(inputStream != null){
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    // app-private storage: the model is loaded as code, so no other app may write it
    public static String getCaculateModelPath(){
        return MyApplication.getInstances().getFilesDir() + "/caculate_model";
    }

    /**
     * Builds the path <files dir>/caculate_model/<model name>.jar. The user info is read on each
     * call, so the path follows whichever model is currently stored for the user.
     */
    public static String getCaculateModelFile(){
        return getCaculateModelPath() + File.separator + UserStoreUtil.getUserInfo(MyApplication.getInstances()).getCaculateModel() + ".jar";
    }
}
