package com.tencent.vas.component.webview;

import com.tencent.smtt.sdk.QbSdk;

/**
 * Both pre-init callbacks do nothing, so finishing X5 core or view initialization triggers no work
 * here.
 */
class SonicEngine$1
  implements QbSdk.PreInitCallback
{
  @Override
  public void onCoreInitFinished()
  {
  }

  @Override
  public void onViewInitFinished(boolean paramBoolean)
  {
  }
}
