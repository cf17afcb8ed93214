/*
 * Widens Java's signed values by masking; getUnsignedByte and getUnsignedShort map negatives into
 * 0..255 and 0..65535, e.g. (byte)-1 gives 255.
 */
package com.galsaza.utils.easylink;

public class UnsignedUtils {
	public static int getUnsignedByte(byte data){
		return data&0x0FF;
	}
	
	public static int getUnsignedChar(byte data){
		return data&0x0FF;
	}
	
	public static int getUnsignedShort(short data){
		return data&0x0FFFF;
	}
	
	public static long getUnsignedInt(int data){
		return data&0x0FFFFFFFF;
	}
	
	public static long getUnsignedLong(int data){
		return data&0xffffffffffffffffl;
	}
}
