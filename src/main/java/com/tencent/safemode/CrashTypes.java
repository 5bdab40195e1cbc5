/*
 * Lists crash and failure scenes. SafeModeManager.enterSafeMode records the chosen constant's name
 * under "scene" in the tag file.
 */
package com.tencent.safemode;

public final class CrashTypes {
    
    /** 
    * Java层启动奔溃<br>
    * Native层启动奔溃<br>
    * 登录失败<br>
    * 角色不符<br>
    * 运行时奔溃<br>
    * 数据库错误<br>
    * 未定义<br>
    */
    public static enum CrashType {
        START_CRASH_JAVA,
        START_CRASH_NATIVE,
        LOGIN_FAIL,
        UID_NOT_MATCH,
        NORMAL_CRASH,
        DB_FAIL,
        UNKNOWN,
    }
}
