/*
 * Row model for the device settings adapter. It holds a label, the row's content text, visibility
 * and enabled flags, and option_Type, which says which setting the row is as one of the OPTION_
 * codes.
 */
package com.galsaza.model;

/**
 * 
 * 设备设置界面的adapter的数据模型
 *
 */

public class DeviceSettingItem {

	public String strName = "";
	public String strContent = "";

	public boolean bVisible = false;
	public boolean bEnable = true;
	/**
	 * Declared int though the codes are bytes; the default OPTION_NONE (-1) matches none of the
	 * codes 0 to 12.
	 */
	public int option_Type = OPTION_NONE;
	public static final byte OPTION_DEVICE_NAME = 0;
	public static final byte OPTION_SSID = 1;
	public static final byte OPTION_HARDWARE_VER = 2;
	public static final byte OPTION_FIREWARE_VER = 3;
	public static final byte OPTION_UUID = 4;
	public static final byte OPTION_LOC_IP = 5;
	public static final byte OPTION_INTERNET_IP = 6;
	public static final byte OPTION_TIME = 7;
	public static final byte OPTION_ROUTER=8;  //ROUTER
	public static final byte OPTION_LAN=9;  //LAN
	public static final byte OPTION_PASSWORD = 10;// PASSWORD
	public static final byte OPTION_REFACTORY = 11;// 恢复出厂设置
	public static final byte OPTION_UPGRADE = 12;// 升级

	public static final byte OPTION_NONE = -1;

	public int iMoreStatus = 0;


}
