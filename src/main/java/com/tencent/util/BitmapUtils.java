/*
 * Bitmap helpers for scaling into a new bitmap, allocating with OutOfMemoryError turned into null,
 * compressing to a file, rendering a View into a saved image, cropping from the top, recycling
 * bitmaps behind views and drawables, and building a blurred quarter-size snapshot of a view
 * region. Methods that recycle take ownership of the bitmap they free, so callers must not use it
 * afterwards.
 */
package com.tencent.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import com.tencent.common.log.Logger;
import com.tencent.kapu.R;
import com.tencent.kapu.dialog.BlurDialog.RenderScriptBlur;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 操作`Bitmap`的工具类，处理图片压缩等
 */

public class BitmapUtils {

  /**
   * 缩放图片
   *
   * @param bitmap   原始图
   * @param scale    缩放比例
   * @param recycled 是否回收原始图
   */
  public static Bitmap scaleBitmap(Bitmap bitmap, float scale, boolean recycled) {
    if (null == bitmap) {
      return null;
    }
    // Sizes are rounded; for example 200x100 at 0.5 gives 100x50, and a width of 101 at 0.5 rounds
    // to 51.
    int width = Math.round(bitmap.getWidth() * scale);
    int height = Math.round(bitmap.getHeight() * scale);
    // When rounding keeps the size, the input is returned as is and is not recycled, even with
    // recycled true.
    if ((width == bitmap.getWidth() && height == bitmap.getHeight())) {
      return bitmap;
    }
    //产生一个缩放后大小的图片
    Bitmap targetBitmap = createBitmapSafely(width, height, getConfigOrDefault(bitmap), false);
    // Null means allocation ran out of memory; the source is then left unrecycled.
    if (null == targetBitmap) {
      return null;
    }

    Canvas canvas = new Canvas(targetBitmap);
    //将原始图象按照一定的比例绘制到画布上
    canvas.scale(scale, scale);
    // The canvas scale makes drawing at the origin fill the target, and the filter flag smooths
    // the scaled pixels.
    canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
    if (recycled) {
      recycleBitmap(bitmap);
    }
    return targetBitmap;
  }

  /**
   * 创建`Bitmap`
   *
   * @param width     目标宽
   * @param height    目标高
   * @param config    目标色彩信息
   * @param needFixed 未使用
   */
  public static Bitmap createBitmapSafely(int width, int height, Bitmap.Config config,
                                          boolean needFixed) {
    Bitmap newBitmap = null;
    try {
      // Only OutOfMemoryError is caught; a zero or negative size still throws
      // IllegalArgumentException to the caller, which a very small scale in scaleBitmap can
      // produce.
      newBitmap = Bitmap.createBitmap(width, height, config);
    } catch (OutOfMemoryError e) {
      Logger.exception("BitmapUtils", 3, "OutOfMemoryError", e);
    }
    return newBitmap;
  }

  /**
   * 回收图片
   *
   * @param bitmap 所要回收的图片
   */
  public static void recycleBitmap(Bitmap bitmap) {
    if (null == bitmap) {
      return;
    }
    // After this the bitmap must not be drawn or read.
    bitmap.recycle();
  }

  /**
   * 保存图片为JPEG
   *
   * @param bitmap   原始图片
   * @param destPath 目标路径
   */
  public static boolean saveAsJpeg(Bitmap bitmap, Bitmap.CompressFormat compressFormat,int compressQuality, String destPath) {
    // Writes in whatever format is passed, so the file is JPEG only if compressFormat says so.
    return compressToFile(bitmap, compressFormat, compressQuality, new File(destPath));
  }

  /**
   * 压缩图片并存储
   *
   * @param bitmap 压缩图片
   * @param file   压缩图片存放的文件
   */
  public static boolean compressToFile(Bitmap bitmap, Bitmap.CompressFormat compressFormat,
      int compressQuality, File file) {
    long t = SystemClock.uptimeMillis();
    boolean succeed = false;
    BufferedOutputStream bos = null;
    try {
      // A missing file is created first; an existing one is reused and truncated by the
      // FileOutputStream.
      if (!file.exists() && !file.createNewFile()) {
        Logger.log("BitmapUtils", 3, "createNewFile() failed.");
        return false;
      }
      bos = new BufferedOutputStream(new FileOutputStream(file), 8 * 1024);
      succeed = bitmap.compress(compressFormat, compressQuality, bos);
      if (!succeed) {
        Logger.log("BitmapUtils", 3, "bitmap compress failed.");
        return false;
      }
      return true;
    } catch (FileNotFoundException e) {
      Logger.log("BitmapUtils", 3, e.getMessage());
    } catch (IOException e) {
      Logger.log("BitmapUtils", 3, e.getMessage());
    } finally {
      // Closes the stream on every path, including the early returns; close errors are ignored.
      if (bos != null) {
        try {
          bos.close();
        } catch (Exception e) {
        }
      }
    }
    return false;
  }

  private static Bitmap.Config getConfigOrDefault(Bitmap bitmap) {
    Bitmap.Config config = bitmap.getConfig();
    // Falls back to ARGB_8888 when getConfig returns null.
    if (null == config) {
      config = Bitmap.Config.ARGB_8888;
    }
    return config;
  }
  /**
   * 生成一个View对应的图片并保存到文件
   */
  public static Bitmap saveViewAsPng(View v, String destPath) {
    Bitmap b = null;
    try {
      int w = v.getWidth();
      int h = v.getHeight();

      // A view not yet laid out has zero width or height, so createBitmap throws and the catch
      // returns null.
      b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
      Canvas c = new Canvas(b);
      v.draw(c);

      // On a failed save the bitmap is recycled and null returned; on success the caller owns the
      // returned bitmap.
      if (!BitmapUtils.saveAsJpeg(b, Bitmap.CompressFormat.PNG, 100, destPath)) {
        if (null != b && !b.isRecycled()) {
          b.recycle();
        }
        return null;
      }

      return b;
    } catch (OutOfMemoryError e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }

  /**
   * 从顶部裁剪图片到指定高度
   * @param srcBmp 原始图片
   * @param cropHeight 裁剪的高度，从左上角
   */
  public static Bitmap cropToHeight(Bitmap srcBmp, int cropHeight){
    // A cropHeight larger than the source returns the source itself; a zero or negative height
    // makes createBitmap throw.
    if(srcBmp == null || cropHeight > srcBmp.getHeight()){
      return srcBmp;
    }
    // 竖向裁剪
    Bitmap bmp = Bitmap.createBitmap(srcBmp, 0, 0, srcBmp.getWidth(), cropHeight);
    return bmp;
  }
  /**
   * 回收传入view所占内存的图片
   */
  public static void recycleViewBitmaps(View view) {
    if (view == null) {
      return;
    }
    try {
      Drawable bg = view.getBackground();
      if (bg != null) {
        // Each drawable is detached before its bitmap is recycled so the view never draws a
        // recycled bitmap; any other holder of the same bitmap loses it too.
        view.setBackground(null);
        recycleDrawable(bg);
      }
      if (view instanceof ImageView) {
        Drawable drawable = ((ImageView) view).getDrawable();
        if (drawable != null) {
          ((ImageView) view).setImageDrawable(null);
          recycleDrawable(drawable);
        }
      }
    } catch (Throwable e) {
      Logger.exception("BitmapUtils", 1, "recycleBitmapFromView", e);
    }
  }

  /**
   * 回收传入drawable相关的内存
   */
  public static void recycleDrawable(Drawable drawable) {
    if (drawable == null) {
      return;
    }
    try {
      if (drawable instanceof BitmapDrawable) {
        // Only BitmapDrawable bitmaps are freed; clearing the callback stops the drawable from
        // invalidating its former view.
        drawable.setCallback(null);
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        if (bitmap != null && !bitmap.isRecycled()) {
          bitmap.recycle();
        }
      }
    } catch (Throwable e) {
      Logger.exception("BitmapUtils", 1, "destroyDrawable", e);
    }
  }
  /**
   * 生成虚化图片
   * @param view 需要截图的view
   * @param left view left 位置
   * @param top view top 位置
   * @param width view 宽
   * @param height view 高
   */
  public static Bitmap createBlurredBitmapFromView(View view,int left,int top, int width,int height){
    // Bad region arguments give null, as do Android versions below 5.0.
    if( view == null ||
        left < 0 ||
        top < 0 ||
        width <=0 ||
        height <=0){
      return null;
    }
    Bitmap blurredBg = null;
    try {
      // 限制只在5.0以上进行
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // 创建bitmap，画布等
        blurredBg = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        if (blurredBg != null) {
          Canvas canvas = new Canvas(blurredBg);
          canvas.save();
          // Shifting by (-left, -top) puts the view's point (left, top) at the bitmap origin, so
          // only the requested region is captured.
          canvas.translate(-1 * left, -1 * top);
          // White goes down first so transparent parts of the view come out white, not
          // transparent, before blurring.
          canvas.drawColor(Color.WHITE);
          view.draw(canvas);
          canvas.restore();
          int coverColor = view.getContext().getResources().getColor(R.color.color_white_30);
          canvas.drawColor(coverColor);


          // Downscales each side by four, e.g. 400x200 to 100x50, to cut blur work; a side under 4
          // pixels becomes 0, which throws and is caught, giving null.
          Bitmap scaledBg = Bitmap.createScaledBitmap(blurredBg, width/4, height/4, false);
          if (blurredBg != null) {
            if(!blurredBg.isRecycled()){
              blurredBg.recycle();
            }
          }
          // The result stays quarter size; callers that need the full region must scale it up.
          blurredBg = RenderScriptBlur.blur(scaledBg, 15, true, view.getContext());

        }
      }
    }catch (Throwable e){
      Logger.exception("BitmapUtils",1,"createBlurBitmapFromView err:",e);
      blurredBg = null;
    }

    return blurredBg;
  }

}
