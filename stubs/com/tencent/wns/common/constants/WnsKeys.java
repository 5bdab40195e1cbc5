/* Stand-in for the WNS SDK's key constants (SDK not served): the name of the file the WNS client keeps through a wipe of app data. */
package com.tencent.wns.common.constants;

public class WnsKeys {
    public static final String RESERVED_FILE_NAME = "wns_reserved";
}
