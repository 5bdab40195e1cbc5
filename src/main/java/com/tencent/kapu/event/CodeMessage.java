/*
 * Event value carrying an integer code and a message; level stays 0 unless the three-argument
 * constructor sets it.
 */
package com.tencent.kapu.event;

public class CodeMessage {
    public int code;
    
    public int level;
    
    public String message;
    
    public CodeMessage(int code, String msg) {
        this.code = code;
        this.message = msg;
    }

    public CodeMessage(int code, String msg, int level) {
        this.code = code;
        this.message = msg;
        this.level = level;
    }

}
