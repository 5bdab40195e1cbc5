/*
 * An empty interface with no members, so implementers take on no methods.
 */
package com.tencent.hybrid.webview;

public interface WebExtra {

}
