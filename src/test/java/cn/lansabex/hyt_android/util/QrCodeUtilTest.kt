/*
 * Checks QrCodeUtil's bitmaps under Robolectric's native graphics at xhdpi. Any content gives a
 * 320 pixel square code drawn only in #333333 and white. Empty or null content, or a negative
 * size, gives null.
 */
package cn.lansabex.hyt_android.util

import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xhdpi")
class QrCodeUtilTest {

    @Test
    fun codeIs160dpSquareDarkGreyOnWhiteAndNothingIsDrawnForNoContent() {
        val context = RuntimeEnvironment.getApplication()
        val bitmap = QrCodeUtil.createQrCodeBitmap(context, "https://example.com")
        // At xhdpi the density is 2, so the 160dp side becomes 160 × 2 = 320 pixels.
        assertEquals(320, bitmap.width)
        assertEquals(320, bitmap.height)
        val pixels = IntArray(320 * 320).also { bitmap.getPixels(it, 0, 320, 0, 0, 320, 320) }
        // The set of all pixel colours must be exactly the two colours. Any other shade, such as
        // anti-aliased edges, fails the check.
        assertEquals(setOf(Color.parseColor("#333333"), Color.WHITE), pixels.toSet())

        assertNull(QrCodeUtil.createQrCodeBitmap(context, ""))
        assertNull(QrCodeUtil.createQrCodeBitmap(context, null))
        // The second argument alone is negative here, and the call must give null.
        assertNull(QrCodeUtil.encodeQrCode("x", -1, 10, "utf-8", "H", "0", Color.BLACK, Color.WHITE, null, 0f, null))
    }
}
