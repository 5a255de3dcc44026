/*
 * Uploads a local image to an OSS bucket with temporary credentials fetched from the app's server,
 * and reports progress, the final URL or a failure through UploadCallback. compressAndUpload is
 * the entry point: it shows the top activity's loading indicator and posts to the token endpoint.
 * With the parsed OssConfig it either uploads a GIF path as it is or compresses the image first,
 * then hands the file to uploadFile. uploadFile builds the OSS client on a new thread and starts
 * an asynchronous put, and its callbacks hide the loading indicator and post results to the top
 * activity's UI thread.
 */
package cn.lansabex.hyt_android.util;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import cn.lansabex.hyt_android.base.MyApplication;
import cn.lansabex.hyt_android.config.ApiUrls;
import cn.lansabex.hyt_android.config.JsonCallback;

import com.apkfuns.logutils.LogUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.zs.easy.imgcompress.EasyImgCompress;
import com.zs.easy.imgcompress.listener.OnCompressSinglePicListener;
import io.paperdb.Paper;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.Serializable;

public class ImageUploader {

    /**
     * Supplies the application context for the OSS client, the context for the compression
     * library, and the context passed to JsonCallback.
     */
    private Context context;

    public ImageUploader(Context context) {
        this.context = context;
    }

    private static String getFileExtension(File file) { //通过file获取文件后缀
        String filename = file.getName();
        return extractExtension(filename);
    }

    /**
     * Splits on every dot and returns the last piece: "photo.v2.jpg" gives "jpg" and ".bashrc"
     * gives "bashrc". A name with no dot, or one ending in a dot such as "abc.", gives "", because
     * split drops trailing empty pieces.
     */
    private static String extractExtension(String filename) { //通过文件名获取文件后缀名
        String[] t_arr = filename.trim().split("\\.");
        int len = t_arr.length;
        if (len > 1) return t_arr[len - 1];
        return "";
    }

    /**
     * The work runs on a fresh thread, and the put itself is asynchronous, so this method returns
     * before any callback fires. Progress, success and failure all reach the callback on the top
     * activity's UI thread.
     */
    public void uploadFile(final File file, final OssConfig config,final UploadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                OSSStsTokenCredentialProvider credentialProvider;
                // The temporary key id, secret and security token from the server response sign
                // every request this client makes.
                credentialProvider = new OSSStsTokenCredentialProvider(config.getAccessKeyId(), config.getAccessKeySecret(), config.getSecurityToken());
                // 客户端配置（此处未传入下面的客户端）
                final ClientConfiguration conf = new ClientConfiguration();
                conf.setConnectionTimeout(15 * 1000);
                conf.setSocketTimeout(15 * 1000);
                conf.setMaxConcurrentRequest(5);
                conf.setMaxErrorRetry(2);

                OSS oss = new OSSClient(context.getApplicationContext(), config.getEndPoint(), credentialProvider);

                String IMAGE_PRE = config.getDirectory();
                String userId = (String) Paper.book().read("id");
                // The object key is the directory prefix, the stored user id, the current millis
                // and the original name: prefix "img/", id "42", time 1234 and file "a.jpg" give
                // "img/42_1234_a.jpg". The prefix is joined with no separator, so any slash must
                // already be in the directory value. If the read yields null, concatenation
                // inserts the text "null".
                String fileName = IMAGE_PRE + userId + "_" + System.currentTimeMillis() + "_" + file.getName();
                final PutObjectRequest put = new PutObjectRequest(config.getBucket(), fileName, file.getPath());
                put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                    @Override
                    public void onProgress(PutObjectRequest request, final long currentSize, final long totalSize) {
                        MyApplication.appHelper.getTopActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Multiplying before dividing, in long arithmetic, stops the
                                // percentage from truncating to 0: 512 of 2048 bytes gives 51200 /
                                // 2048 = 25.
                                int progress = (int) (100 * currentSize / totalSize);
                                callback.onProgress(progress);
                            }
                        });
                    }
                });
                oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                        // The callback receives an empty message on failure; client exception
                        // details are only printed.
                        MyApplication.appHelper.getTopActivity().hideLoading();
                        MyApplication.appHelper.getTopActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure("");
                            }
                        });
                        if (clientExcepion != null) {
                            // 本地异常如网络异常等
                            clientExcepion.printStackTrace();
                        }
                        if (serviceException != null) {
                            // 服务异常
                            serviceException.getErrorCode();
                            serviceException.getRequestId();
                            serviceException.getHostId();
                            serviceException.getRawMessage();
                        }
                    }

                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        // The returned URL is the configured bucket base URL, a slash and the
                        // object key, so base B and key "img/42_1234_a.jpg" give
                        // "B/img/42_1234_a.jpg".
                        String url = config.getBucketUrl() + "/" + put.getObjectKey();
                        MyApplication.appHelper.getTopActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(url);
                            }
                        });
                        MyApplication.appHelper.getTopActivity().hideLoading();
                    }
                });
            }
        }).start();
        // These log lines run on the calling thread right after the worker starts, not after the
        // upload ends.
        LogUtils.e("upload-" + config.getBucket());
        LogUtils.e("upload-file" + file.getName());
    }

    /**
     * Every path that ends the flow hides the loading indicator shown here: token error,
     * compression error, and upload success or failure inside uploadFile.
     */
    public void compressAndUpload(String path, final UploadCallback callback) {
        MyApplication.appHelper.getTopActivity().showLoading();
        OkGo.<OssConfig>post(ApiUrls.STS_TOKEN_URL)
                .execute(new JsonCallback<OssConfig>(context, false) {
                    @Override
                    public void onSuccess(Response<OssConfig> response) {
                        super.onSuccess(response);

                        // The suffix check is case-sensitive and needs no dot, so "x.GIF" still
                        // goes through compression.
                        if (path.endsWith("gif")) {
                            ImageUploader.this.uploadFile(new File(path), response.body(), callback);
                        } else {
                            // The compression library gets a 1200 px limit and a size limit of 200
                            // in its own units, and the file it produces is uploaded instead of
                            // the original.
                            EasyImgCompress.withSinglePic(ImageUploader.this.context, path).maxPx(1200).maxSize(200).enableLog(true).setOnCompressSinglePicListener(new OnCompressSinglePicListener() {
                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onSuccess(File file) {
                                    ImageUploader.this.uploadFile(file, response.body(), callback);
                                }

                                @Override
                                public void onError(String error) {
                                    MyApplication.appHelper.getTopActivity().hideLoading();
                                    // Unlike the results from uploadFile, this failure goes to the
                                    // callback on whatever thread the compression library calls
                                    // back on.
                                    callback.onFailure(error);
                                }
                            }).start();
                        }
                    }

                    @Override
                    public void onError(@Nullable Response<OssConfig> response) {
                        super.onError(response);
                        MyApplication.appHelper.getTopActivity().hideLoading();
                        // The failure message is the exception message carried by the failed token
                        // response.
                        callback.onFailure(response.getException().getMessage());
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }

    /**
     * Progress is a whole-number percentage from 0 to 100, and success carries the public URL of
     * the uploaded object.
     */
    public interface UploadCallback {

        void onSuccess(String url);

        void onFailure(String error);

        void onProgress(int progress);

    }

    /**
     * Filled from the token endpoint's response. The endpoint and the three credential fields
     * build the client, bucket and directory place the object, and bucketUrl forms the URL handed
     * back.
     */
    public static class OssConfig implements Serializable {
        private String EndPoint;

        public String getEndPoint() {
            return EndPoint;
        }

        public void setEndPoint(String endPoint) {
            EndPoint = endPoint;
        }

        private String AccessKeyId;
        private String AccessKeySecret;
        private String SecurityToken;
        private String bucket;
        private String host;
        private String region;
        private String directory;
        private String bucketUrl;

        public String getAccessKeyId() {
            return AccessKeyId;
        }

        public void setAccessKeyId(String accessKeyId) {
            AccessKeyId = accessKeyId;
        }

        public String getAccessKeySecret() {
            return AccessKeySecret;
        }

        public void setAccessKeySecret(String accessKeySecret) {
            AccessKeySecret = accessKeySecret;
        }

        public String getSecurityToken() {
            return SecurityToken;
        }

        public void setSecurityToken(String securityToken) {
            SecurityToken = securityToken;
        }

        public String getBucket() {
            return bucket;
        }

        public void setBucket(String bucket) {
            this.bucket = bucket;
        }

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public String getRegion() {
            return region;
        }

        public void setRegion(String region) {
            this.region = region;
        }


        public String getDirectory() {
            return directory;
        }

        public void setDirectory(String directory) {
            this.directory = directory;
        }

        public String getBucketUrl() {
            return bucketUrl;
        }

        public void setBucketUrl(String bucketUrl) {
            this.bucketUrl = bucketUrl;
        }

    }

}
