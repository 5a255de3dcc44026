/*
 * A single object serves both app screens and the photo album. The album receives it as its
 * ImageEngine through getInstance, while screens call loadImage and loadImageWithPlaceholder
 * directly. Every method starts a new Glide request tied to the lifecycle of the given context.
 */
package cn.lansabex.hyt_android.util

import android.content.Context
import android.net.Uri
import android.widget.ImageView
import cn.lansabex.hyt_android.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.huantansheng.easyphotos.engine.ImageEngine

/**
 * Loads images into views with Glide, from URLs or local paths; it is also the album's ImageEngine.
 */
object ImageLoader : ImageEngine {

    fun getInstance(): ImageEngine = this

    fun loadImage(context: Context, urlOrPath: String?, imageView: ImageView) {
        // Glide resolves the string itself, whether it is a URL or a local path, so one call
        // serves both.
        Glide.with(context).load(urlOrPath).into(imageView)
    }

    /**
     * Shows the default avatar until the image has loaded (and in its place if it fails).
     */
    fun loadImageWithPlaceholder(context: Context, url: String?, imageView: ImageView) {
        Glide.with(context).load(url)
            .apply(RequestOptions().placeholder(R.mipmap.ic_default_me))
            .into(imageView)
    }

    override fun loadPhoto(context: Context, uri: Uri, imageView: ImageView) {
        Glide.with(context).load(uri).into(imageView)
    }

    override fun loadGifAsBitmap(context: Context, gifUri: Uri, imageView: ImageView) {
        // asBitmap decodes only the first frame of the GIF, giving a still picture.
        Glide.with(context).asBitmap().load(gifUri).into(imageView)
    }

    override fun loadGif(context: Context, gifUri: Uri, imageView: ImageView) {
        // asGif keeps the animation playing in the view.
        Glide.with(context).asGif().load(gifUri).into(imageView)
    }
}
