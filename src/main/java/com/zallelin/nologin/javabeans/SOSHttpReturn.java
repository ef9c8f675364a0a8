/*
 * A reply whose data field carries SOS contacts beside HttpReturn's msgCode and uid.
 */
package com.zallelin.nologin.javabeans;

import com.zallelin.nologin.entity.SOSContacts;

public class SOSHttpReturn extends HttpReturn2 {
    private SOSContacts[] data;

    public SOSContacts[] getData() {
        return data;
    }
}
