// Stand-in for the Umeng share SDK's image, here made from an image URL.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    /**
     * The context and URL are dropped here; the SDK loads this URL as the image.
     */
    public UMImage(Context context, String url) {
    }
}
