/*
 * Holds one constant, the default user name string.
 */
package com.zallelin.nologin.utils;

public class DeviceConstant {
	public static final String DEFUALT_USER_NAME = "Zallelin";
}
