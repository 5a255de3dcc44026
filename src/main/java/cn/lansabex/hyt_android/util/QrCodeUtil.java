/*
 * Renders text as a QR code bitmap with ZXing, and includes helpers that copy a bitmap and save
 * one as a JPEG in the camera folder of external storage. encodeQrCode builds hints from the
 * non-empty option strings and asks QRCodeWriter for a module matrix at the requested pixel size.
 * It maps each cell to a colour, taking dark cells from a stretched logo when one is given, and
 * passes the result to overlayBitmap when an overlay is given. createQrCodeBitmap is a fixed-style
 * shortcut sized from 160 dp, and saveBitmapToAlbum finishes by calling notifyMediaScanner.
 */
package cn.lansabex.hyt_android.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

public class QrCodeUtil {


    /**
     * 图片叠加
     *
     * @param sourceBitmap  源图
     * @param overlayBitmap 叠加图
     * @param scale         叠加图在源图中的缩放比例，合法范围：0~1
     * @return 叠加后的图片
     */
    @Nullable
    private static Bitmap overlayBitmap(@Nullable Bitmap sourceBitmap, @Nullable Bitmap overlayBitmap, float scale) {
        Bitmap newBitmap;
        //源图为空，直接返回空
        if (sourceBitmap == null) {
            newBitmap = null;
        } else if (overlayBitmap == null) {
            //叠加图为空 直接返回源图
            newBitmap = sourceBitmap;
        } else {
            // Any scale outside 0 to 1 falls back to 0.2, so the overlay never spans more than the
            // source.
            if (scale < 0 || scale > 1) {
                scale = 0.2f;
            }
            int sourceWidth = sourceBitmap.getWidth();
            int sourceHeight = sourceBitmap.getHeight();
            int overlayWidth = overlayBitmap.getWidth();
            int overlayHeight = overlayBitmap.getHeight();
            newBitmap = Bitmap.createBitmap(sourceWidth, sourceHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBitmap);
            canvas.drawBitmap(sourceBitmap, 0, 0, null);
            // The canvas is scaled about the source centre and the overlay is drawn centred in
            // unscaled coordinates, so it stays centred and spans scale times the source on each
            // axis. For a 400x400 source, a 100x100 overlay and scale 0.2, the factor is 0.8 and
            // the overlay covers 160 to 240 on each axis. Each axis is scaled separately, so the
            // overlay takes the source's aspect ratio.
            canvas.scale(sourceWidth * scale / overlayWidth, sourceHeight * scale / overlayHeight, sourceWidth / 2, sourceHeight / 2);
            canvas.drawBitmap(overlayBitmap, sourceWidth / 2 - overlayWidth / 2, sourceHeight / 2 - overlayHeight / 2, null);
        }
        return newBitmap;
    }

    /**
     * Returns null for empty content, a negative size or a WriterException. An option string left
     * empty adds no hint, so ZXing's default for that option applies.
     */
    public static Bitmap encodeQrCode(
            String content,
            int widthPixels,
            int heightPixels,
            String characterSet,
            String errorCorrection,
            String margin,
            int foregroundColor,
            int backgroundColor,
            Bitmap overlay,
            float overlayScale,
            Bitmap logoBitmap
    ) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        if (widthPixels < 0 || heightPixels < 0) {
            return null;
        }
        try {
            Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
            if (!TextUtils.isEmpty(characterSet)) {
                hints.put(EncodeHintType.CHARACTER_SET, characterSet);
            }
            if (!TextUtils.isEmpty(errorCorrection)) {
                hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrection);
            }
            if (!TextUtils.isEmpty(margin)) {
                hints.put(EncodeHintType.MARGIN, margin);
            }
            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPixels, heightPixels, hints);
            if (logoBitmap != null) {
                // The logo is stretched to the full code size without filtering, so each dark
                // module takes the logo's colour at the same pixel while light modules always get
                // backgroundColor.
                logoBitmap = Bitmap.createScaledBitmap(logoBitmap, widthPixels, heightPixels, false);
            }
            int[] pixels = new int[widthPixels * heightPixels];
            for (int y = 0; y < heightPixels; y++) {
                for (int x = 0; x < widthPixels; x++) {
                    // The matrix is read as (x, y) into a row-major array at index y * width + x,
                    // which matches setPixels with stride widthPixels; with width 160, cell (3, 2)
                    // lands at 323.
                    if (bitMatrix.get(x, y)) {
                        if (logoBitmap != null) {
                            pixels[y * widthPixels + x] = logoBitmap.getPixel(x, y);
                        } else {
                            pixels[y * widthPixels + x] = foregroundColor;
                        }
                    } else {
                        pixels[y * widthPixels + x] = backgroundColor;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(widthPixels, heightPixels, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, widthPixels, 0, 0, widthPixels, heightPixels);
            // The overlay is applied after the pixels are set, and its result replaces the plain
            // code bitmap.
            if (overlay != null) {
                bitmap = overlayBitmap(bitmap, overlay, overlayScale);
            }
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap createQrCodeBitmap(Context context, String content) {
        int px = ScreenUtils.dp2px(context, 160.0f);
        // Uses UTF-8, error correction level H (the most damage-tolerant of ZXing's levels), no
        // quiet-zone margin, a fixed hex foreground on white, and no overlay or logo.
        Bitmap result = encodeQrCode(content, px, px, "utf-8", "H", "0", Color.parseColor("#333333"), Color.WHITE, null, 0, null);
        return result;
    }

    //复制bitmap
    public static Bitmap copyBitmap(Bitmap img) {
        // Draws the source onto a new mutable ARGB_8888 bitmap of the same size, so the copy is in
        // that config whatever the source's config was.
        if (img == null) {
            return null;
        }
        int width = img.getWidth();
        int height = img.getHeight();
        Bitmap newImg = null;
        newImg = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (newImg != null) {
            Canvas localCanvas = new Canvas(newImg);
            Rect src = new Rect(0, 0, width, height);
            Rect dst = new Rect(0, 0, width, height);
            localCanvas.drawBitmap(img, src, dst, null);

        }
        return newImg;
    }

    public static void saveBitmapToAlbum(Context context, Bitmap bitmap) {
        // Writes to DCIM/Camera on primary external storage. mkdir creates only that last folder,
        // so it fails quietly if a parent is missing.
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        String myDir = root + "/DCIM/Camera";
        File file = new File(myDir);
        if (!file.exists()) {
            file.mkdir();
        }
        // Names the file after the current millis, for example "1234.jpg".
        String s = myDir + "/" + System.currentTimeMillis() + ".jpg";
        try (FileOutputStream fileOutputStream = new FileOutputStream(s);
             BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream)) {
            // JPEG has no alpha channel, so transparent pixels are not kept. The media scanner is
            // notified only after the write succeeds; IOException is printed and swallowed, and
            // the streams are closed either way.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bufferedOutputStream);
            bufferedOutputStream.flush();
            bufferedOutputStream.close();
            notifyMediaScanner(context, s);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Broadcasts a scan request with a file URI built from the given path.
     */
    public static void notifyMediaScanner(Context context, String s) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        final Uri uri = Uri.fromFile(new File(s));
        intent.setData(uri);
        context.sendBroadcast(intent);
    }
}
