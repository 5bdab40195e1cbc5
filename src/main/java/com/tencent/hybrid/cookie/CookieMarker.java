/*
 * An empty interface with no members, so implementers take on no methods.
 */
package com.tencent.hybrid.cookie;

public interface CookieMarker {

}
