/*
 * Two static scheme lists, filled once at class load. allowedSchemes can be read within this
 * package, and the public openSdkSchemes is a three-entry subset of it.
 */
package com.tencent.kapu.web.scheme;

import java.util.ArrayList;

public class AppSchemeWhitelist {

    public static ArrayList<String> openSdkSchemes = new ArrayList<>();

    static ArrayList<String> allowedSchemes = new ArrayList();
    static {
        allowedSchemes.add("mqq");
        allowedSchemes.add("mqqapi");
        allowedSchemes.add("mqqopensdkapi");
        allowedSchemes.add("weixin");
        allowedSchemes.add("wechat");
        allowedSchemes.add("tel");
        allowedSchemes.add("sms");

        openSdkSchemes.add("mqq");
        openSdkSchemes.add("mqqapi");
        openSdkSchemes.add("mqqopensdkapi");
    }

}
