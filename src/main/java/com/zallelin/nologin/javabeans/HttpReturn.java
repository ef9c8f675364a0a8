/*
 * Common reply fields with no setters, filled by the JSON parser that is given this class or a
 * subclass.
 */
package com.zallelin.nologin.javabeans;

import java.io.Serializable;

public class HttpReturn implements Serializable {
    private int msgCode;
    private int uid;

    public int getMsgCode() {
        return msgCode;
    }

    public int getUid() {
        return uid;
    }
}
