/* Stand-in for GCanvas (not served; a renderer): the canvas module and component register and create a plain view; nothing is drawn. */
package com.taobao.gcanvas.bridges.weex;

import com.taobao.weex.common.WXModule;

public class GCanvasWeexModule extends WXModule {
}
