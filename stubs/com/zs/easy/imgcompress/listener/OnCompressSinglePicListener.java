// Stand-in for EasyImgCompress' OnCompressSinglePicListener: told when a compression starts, and of
// its result file or its error (on the main thread).
package com.zs.easy.imgcompress.listener;

import java.io.File;

public interface OnCompressSinglePicListener {
    void onStart();

    void onSuccess(File file);

    void onError(String error);
}
