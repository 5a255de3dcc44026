/*
 * A Glide transformation that crops loaded bitmaps to a circle sized to the target's width and
 * height. equals, hashCode and the disk cache key all derive from one constant, so every instance
 * counts as the same transformation. Glide can therefore reuse cached circles between them.
 */
package cn.lansabex.hyt_android.util

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/**
 * Crops an avatar to a circle.
 */
class AvatarTransform : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        return TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The key has to change whenever the output changes, or circles cached earlier keep being
        // served.
        messageDigest.update(ID_BYTES)
    }

    override fun equals(other: Any?): Boolean = other is AvatarTransform

    override fun hashCode(): Int = ID.hashCode()

    companion object {
        private const val ID = "cn.lansabex.hyt_android.util.AvatarTransform"
        private val ID_BYTES = ID.toByteArray(Charsets.UTF_8)
    }
}
