/*
 * An empty interface with no members, so implementing it requires no methods.
 */
package com.tencent.hybrid.base;

public interface HybridMarker {

}
