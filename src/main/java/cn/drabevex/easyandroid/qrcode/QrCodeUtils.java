/*
 * Draws a share image with ZXing: a strip filled with the background colour, the QR code of a URL
 * as a square, and wrapped text beside it. createQrCodeBitmap sizes everything from the width, has
 * createQrCode encode the URL, copies that square in and recycles it, then lays the text out with
 * StaticLayout.
 */
package cn.drabevex.easyandroid.qrcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import cn.drabevex.easyandroid.helper.AppLog;
import cn.drabevex.easyandroid.util.res.ColorHexUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码工具类, on ZXing's QR encoder.
 */
public class QrCodeUtils {

    /**
     * A strip width pixels wide and 5/18 of that high (300 px for 1080) on bgcolor: the QR code of
     * url as a square at the right, and text, wrapped, in the space on its left. With empty text
     * the QR code sits in the middle. A url that can't be encoded leaves the QR place empty.
     */
    public static Bitmap createQrCodeBitmap(Context context, String text, String url, int width, int textSize, int bgcolor, Typeface typeface) {
        // The QR side and the strip height are both width*5/18 in integer division: width 720
        // gives 200. Math.max keeps the result at least 1, since widths under 4 would give 0 and
        // createBitmap rejects a zero height.
        int qrSize = Math.max(1, width * 5 / 18);
        // One tenth of the QR side, 30 px for a 300 px code; it is used as the text margin on both
        // sides.
        int padding = qrSize / 10;
        Bitmap bitmap = Bitmap.createBitmap(width, qrSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(bgcolor);

        // With text the code sits flush right; without text it is centred: width 1080 and qrSize
        // 300 give a left edge of 390.
        int qrLeft = TextUtils.isEmpty(text) ? (width - qrSize) / 2 : width - qrSize;
        Bitmap qrBitmap = createQrCode(url, qrSize, bgcolor);
        if (qrBitmap != null) {
            canvas.drawBitmap(qrBitmap, qrLeft, 0, null);
            // The code bitmap is no longer needed once drawn into the strip, so its memory is
            // released at once.
            qrBitmap.recycle();
        }

        if (!TextUtils.isEmpty(text)) {
            TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
            // The text colour contrasts with the background: black on light colours, white on dark
            // ones.
            paint.setColor(ColorHexUtils.isLight(bgcolor) ? Color.BLACK : Color.WHITE);
            paint.setTextSize(textSize);
            paint.setTypeface(typeface != null ? typeface : Typeface.DEFAULT);
            // The text column is what the code and both margins leave: 1080 - 300 - 2*30 = 720.
            // Clamped at 1 because StaticLayout can't lay out text in a zero or negative width.
            int textWidth = Math.max(1, width - qrSize - padding * 2);
            // Spacing multiplier 1.0 and extra 0 give plain line spacing; lines wrap at textWidth,
            // and text taller than the strip is cut off at its bottom edge.
            StaticLayout layout = new StaticLayout(text, paint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            canvas.save();
            // Centres the block vertically: qrSize 300 and a layout 100 px high start at y 100;
            // taller layouts start at 0.
            canvas.translate(padding, Math.max(0, (qrSize - layout.getHeight()) / 2f));
            layout.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }

    /**
     * The QR code of content as a size x size bitmap, black on bgcolor, with a one-module quiet
     * zone. Null when content is empty or can't be encoded.
     */
    private static Bitmap createQrCode(String content, int size, int bgcolor) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            // UTF-8 lets non-ASCII content such as Chinese text be encoded as bytes.
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            int[] pixels = new int[size * size];
            // The loop reads size by size cells and copies them into one pixel array written in a
            // single setPixels call.
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // Dark modules become black and light ones the background colour, so the code
                    // blends into the strip.
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : bgcolor;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            // Both kinds of failure are logged and turned into null, which leaves the QR area
            // showing only the background.
            AppLog.logError(e, e.getMessage());
            return null;
        }
    }
}
