/*
 * Maps progress x to an eased value with an exponential curve: while x*scale is below 1 it follows
 * t − (1 − e^−t), beyond that an exponential rising toward a limit, both multiplied by
 * normalization. The static block also fills a 101-entry table from a cubic Bézier with control
 * values controlStart and controlEnd.
 */
package com.tencent.util;

/**
 * 用来描述三阶贝塞尔曲线模式ease函数
 */
public final class BezierEaseCurve {
  private static float scale;
  private static float normalization;
  private static float controlStart = 0.4f;
  private static float controlEnd = 1.0f - controlStart;
  private static final float lookupTable[] = new float[101];

  public static float ease(float x) {
    float expectedX = x * scale;
    if (expectedX < 1.0) {
      return normalization * (expectedX - (1.0f - (float) Math.exp(-expectedX)));
    }
    return normalization * (0.36787945f + (1.0f - (float) Math.exp(1.0f - expectedX)) * 0.63212055f);
  }

  static {
    scale = 8.0f;
    normalization = 1.0f;
    float start = 0.0f;
    for (int i = 0; i <= 100; i++) {
      float x = i / 100.0f;
      float end = 1.0f;
      // 二分查找曲线上x对应的参数
      while (true) {
        // Halves [start, end] until the curve's x at guess is within 0.00001 of the target; start
        // carries over from the previous i because targets increase.
        float guess = (end - start) / 2.0f + start;
        float xGuess = calcBezier(guess);
        if (Math.abs(xGuess - x) < 0.00001) {
          lookupTable[i] = 3.0f * guess * (1.0f - guess) + guess * guess * guess;
          break;
        }
        if (xGuess > x) {
          end = guess;
        } else {
          start = guess;
        }
      }
    }
    lookupTable[100] = 1.0f;

    normalization = 1.0f;
    // normalization is set to 1 first so ease(1) returns the raw value at scale 8; dividing by it
    // makes ease(1) equal 1, while ease(0) stays 0.
    normalization = 1.0f / ease(1.0f);
  }

  private static float calcBezier(float time) {
    return 3.0f * time * (1.0f - time) * ((1.0f - time) * controlStart + time * controlEnd)
        + time * time * time;
  }
}
