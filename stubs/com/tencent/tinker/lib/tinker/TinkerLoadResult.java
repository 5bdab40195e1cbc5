/* Stand-in for Tinker's load result (Tinker lib not used here): the version of the loaded patch. */
package com.tencent.tinker.lib.tinker;

public class TinkerLoadResult {
    public String currentVersion;
}
