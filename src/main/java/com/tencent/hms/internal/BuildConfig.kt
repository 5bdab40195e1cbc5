/*
 * Fixed build version values; the name joins the four parts with dots, giving 1.0.3.125.
 */
package com.tencent.hms.internal

internal object BuildConfig {
  const val VERSION_BUILD = 125L
  const val VERSION_REVISION = 3L
  const val VERSION_MINOR = 0L
  const val VERSION_MAJOR = 1L
  /**
   * Packs the parts into 16-bit fields: 1 shl 48, plus 3 shl 16, plus 125 gives 281474976907389.
   */
  const val VERSION_CODE = (1L shl 48) + (0L shl 32) + (3L shl 16) + 125L
  const val VERSION_NAME = "$VERSION_MAJOR.$VERSION_MINOR.$VERSION_REVISION.$VERSION_BUILD"
  const val DEBUG: Boolean = true
}
