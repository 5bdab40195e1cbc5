/*
 * Turns text into a black-and-white QR code bitmap using the shared hints: UTF-8, the lowest error
 * correction level and no margin. When a square fit is requested, fitDimension first rounds the
 * size to a whole multiple of the code's module count; QRCodeWriter then renders the matrix,
 * cropMatrix trims the blank border, and each set bit becomes an opaque black pixel and each clear
 * bit opaque white. Any exception, including empty content, results in null.
 */
package com.tencent.util;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import java.util.Hashtable;
import java.util.Map;

/**
 * 二维码工具
 */

public class QrCodeUtil {

    /**
     * Public and mutable, so a change here affects every later call in the process.
     */
    public static final Map<EncodeHintType, Object> hints = new Hashtable<>();

    static{
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
        hints.put(EncodeHintType.MARGIN, 0);
    }

    public static Bitmap createQrBitmap(String content, int bitmapWidth,int bitmapHeight,boolean isFit){
        try{
            // Non-square sizes, or isFit false, reach the writer unchanged.
            if (isFit && bitmapWidth==bitmapHeight){ // 调整为适合二维码模块宽度的尺寸
                bitmapWidth = fitDimension(content,hints,bitmapWidth);
                bitmapHeight = bitmapWidth;
            }
            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, bitmapWidth, bitmapHeight, hints);
            bitMatrix = cropMatrix(bitMatrix);
            if ( bitMatrix == null){
                return null;
            }
            // The pixel size comes from the cropped matrix, so the bitmap can be smaller than
            // requested.
            bitmapWidth = bitMatrix.getWidth();
            bitmapHeight = bitMatrix.getHeight();
            int[] pixels = new int[bitmapWidth * bitmapHeight];
            for (int y = 0; y < bitmapHeight; y++) {
                for (int x = 0; x < bitmapWidth; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * bitmapWidth + x] = 0xff000000;
                    } else {
                        pixels[y * bitmapWidth + x] = 0xffffffff;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    public static int fitDimension(String contents,
                                   Map<EncodeHintType, ?> hints, int dimension)throws WriterException {
        // Encodes contents once to learn the module count, then picks the nearest whole multiple
        // of it.
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }

        if (dimension < 0) {
            throw new IllegalArgumentException("Requested dimensions are too small: " + dimension);
        }

        ErrorCorrectionLevel errorCorrectionLevel = ErrorCorrectionLevel.L;

        if (hints != null) {
            ErrorCorrectionLevel requestedECLevel = (ErrorCorrectionLevel) hints.get(EncodeHintType.ERROR_CORRECTION);
            if (requestedECLevel != null) {
                errorCorrectionLevel = requestedECLevel;
            }
        }
        QRCode code = Encoder.encode(contents, errorCorrectionLevel, hints);
        ByteMatrix input = code.getMatrix();
        if (input == null) {
            throw new IllegalStateException();
        }
        int inputWidth = input.getWidth();
        // For example with 25 modules: 20 gives 25, 100 gives 100, 110 gives 100 because remainder
        // 10 beats the 15 up to 125, and 120 gives 125 because 5 beats remainder 20.
        if(dimension<=inputWidth){
            return inputWidth;
        }else if(dimension%inputWidth ==0){
            return dimension;
        }
        int factorOfDimension =  dimension / inputWidth;
        int next = inputWidth * (factorOfDimension+1);
        // 取最接近的模块宽度整数倍
        if ((next -dimension) < (dimension % inputWidth )){
            return next;
        }
        return dimension - (dimension % inputWidth );
    }

    /**
     * 裁剪空白区域
     */
    private static BitMatrix cropMatrix(BitMatrix originalMatrix) {
        if (originalMatrix == null) {
            return null;
        }
        // getEnclosingRectangle returns null when no bit is set.
        int[] ltbr = originalMatrix.getEnclosingRectangle();
        if (ltbr == null) {
            return null;
        }
        // Entries 2 and 3 give the crop size, and entries 0 and 1 offset the reads from
        // the source. A null array gives null, which createQrBitmap returns as a null bitmap.
        int cropWidth = ltbr[2];
        int cropHeight = ltbr[3];
        BitMatrix bitMatrix = new BitMatrix(cropWidth, cropHeight);
        bitMatrix.clear();
        // y walks columns up to cropWidth and x rows up to cropHeight, so set(y, x) copies each
        // bit to the same column and row, shifted by the rectangle's left and top.
        for (int y = 0; y < cropWidth; y++) {
            for (int x = 0; x < cropHeight; x++) {
                if (originalMatrix.get(ltbr[0] + y, ltbr[1] + x)) {
                    bitMatrix.set(y, x);
                }
            }
        }
        return bitMatrix;
    }
}
