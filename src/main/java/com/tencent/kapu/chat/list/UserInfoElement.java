/*
 * Extension element carrying a user's id, nickname, avatar and gender flag.
 */
package com.tencent.kapu.chat.list;

public class UserInfoElement extends ExtensionElement {
    public String uid;
    public String nickName;
    public String avatar;
    public boolean gender;
}
