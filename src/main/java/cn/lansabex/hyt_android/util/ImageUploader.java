package cn.lansabex.hyt_android.util;

import android.content.Context;

import c.a.a.a.a.l.b1;
import c.a.a.a.a.l.c1;

import cn.lansabex.hyt_android.base.MyApplication;
import cn.lansabex.hyt_android.config.ApiUrls;
import cn.lansabex.hyt_android.config.JsonCallback;

import io.paperdb.Paper;

import java.io.File;
import java.io.Serializable;

/**
 * Fetches upload settings from STS_TOKEN_URL, then uploads a file. Callbacks and loading changes
 * go through the activity on top when each event fires.
 */
public class ImageUploader {

    private Context context;

    public ImageUploader(Context context) {
        this.context = context;
    }

    private static String getFileExtension(File file) { //通过file获取文件后缀
        String filename = file.getName();
        return extractExtension(filename);
    }

    /**
     * Returns the text after the last dot, or "" if there is none. For example, "a.b.png" gives
     * "png". "name." also gives "", because split drops trailing empty strings.
     */
    private static String extractExtension(String filename) { //通过文件名获取文件后缀名
        String[] t_arr = filename.trim().split("\\.");
        int len = t_arr.length;
        if (len > 1) return t_arr[len - 1];
        return "";
    }

    public void uploadFile(final File file, final OssConfig config,final UploadCallback callback) {
        // The upload is set up on a new thread. The log lines at the end of this method may run
        // before the thread starts.
        new Thread(new Runnable() {
            @Override
            public void run() {
                c.a.a.a.a.i.i.h_2 credentialProvider;
                credentialProvider = new c.a.a.a.a.i.i.h_2(config.getAccessKeyId(), config.getAccessKeySecret(), config.getSecurityToken());
                // 客户端配置（此处未传入下面的客户端）
                final c.a.a.a.a.a_2 conf = new c.a.a.a.a.a_2();
                conf.n(15 * 1000);
                conf.v(15 * 1000);
                conf.q(5);
                conf.r(2);

                c.a.a.a.a.c_2 oss = new c.a.a.a.a.d_2(context.getApplicationContext(), config.getEndPoint(), credentialProvider);

                String IMAGE_PRE = config.getDirectory();
                String userId = (String) Paper.book().read("id");
                // Object key is directory + stored user id + "_" + millis + "_" + original name,
                // for example "img/42_1234567890123_a.jpg". A null id is written as the text
                // "null".
                String fileName = IMAGE_PRE + userId + "_" + System.currentTimeMillis() + "_" + file.getName();
                final b1 put = new b1(config.getBucket(), fileName, file.getPath());
                put.s(new c.a.a.a.a.h.b_2<b1>() {
                    @Override
                    public void a(b1 request, final long currentSize, final long totalSize) {
                        String info = "currentSize: " + currentSize + " totalSize: " + totalSize;
                        MyApplication.appHelper.getTopActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Multiplying before dividing keeps precision: 50,000 of 200,000
                                // bytes gives 25.
                                int progress = (int) (100 * currentSize / totalSize);
                                callback.onProgress(progress);
                            }
                        });
                    }
                });
                oss.g0(put, new c.a.a.a.a.h.a_2<b1, c1>() {
                    @Override
                    public void a(b1 request, c.a.a.a.a.b_2 clientExcepion, c.a.a.a.a.f_2 serviceException) {
                        // The caller always receives an empty message, whatever the cause.
                        // Exception details are only printed or read here.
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
                    public void b(b1 request, c1 result) {
                        String url = config.getBucketUrl() + "/" + put.i();
                        // onSuccess runs on the UI thread of whichever activity is on top when the
                        // upload finishes.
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
        com.apkfuns.logutils.c_2.c("upload-" + config.getBucket());
        com.apkfuns.logutils.c_2.c("upload-file" + file.getName());
    }

    /**
     * Shows loading at once and requests a fresh OssConfig for every call. The loading view is
     * hidden by the failure paths and by a finished upload.
     */
    public void compressAndUpload(String path, final UploadCallback callback) {
        MyApplication.appHelper.getTopActivity().showLoading();
        c.e.a.b_2.<OssConfig>w(ApiUrls.STS_TOKEN_URL)
                .execute(new JsonCallback<OssConfig>(context, false) {
                    @Override
                    public void c(c.e.a.m.f_2<OssConfig> response) {
                        super.c(response);

                        // Paths ending in "gif" (case-sensitive, no dot required) are uploaded
                        // uncompressed. All other files are compressed first and the compressed
                        // file is uploaded.
                        if (path.endsWith("gif")) {
                            ImageUploader.this.uploadFile(new File(path), response.a(), callback);
                        } else {
                            com.zs.easy.imgcompress.b_2.m(ImageUploader.this.context, path).s(1200).t(200).n(true).u(new com.zs.easy.imgcompress.d.b_2() {
                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void a(File file) {
                                    ImageUploader.this.uploadFile(file, response.a(), callback);
                                }

                                @Override
                                public void onError(String error) {

                                }
                            }).v();
                        }
                    }

                    @Override
                    public void b(@h.b.a.e_2 c.e.a.m.f_2<OssConfig> response) {
                        super.b(response);
                        // If the token request fails, no upload starts and the caller gets the
                        // response error's message.
                        MyApplication.appHelper.getTopActivity().hideLoading();
                        callback.onFailure(response.d().getMessage());
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }

    public interface UploadCallback {

        void onSuccess(String url);

        void onFailure(String error);

        void onProgress(int progress);

    }

    /**
     * Upload settings and temporary credentials from STS_TOKEN_URL. EndPoint, AccessKeyId,
     * AccessKeySecret and SecurityToken keep capitalised field names, while the others are lower
     * case.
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
