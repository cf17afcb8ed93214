package com.galsaza.utils;

public class DeviceFirmwareCheker {

	/**
	 * 校验固件版本号(格式为x.x.x.日期，如0.8.2.00000221无效)
	 */
	public static boolean isValidFirmware(String firmware){
		// Needs exactly four dot-separated parts, and the middle two must be one character each,
		// so only single characters are read as digits.
		String[] firms = firmware.split("\\.");
		if(firms.length != 4){
			return false;
		}else{
			String s1 = firms[0].trim();
			String s2 = firms[1].trim();
			String s3 = firms[2].trim();
			String s4 = firms[3].trim();
			
			if(s2.length() != 1){
				return false;
			}
			
			if(s3.length() != 1){
				return false;
			}
			
			int  int2 = Character.digit(s2.charAt(0), 10);
			int int3 =  Character.digit(s3.charAt(0), 10);
			
			// A second part of 0 is rejected whatever the rest says.
			if(int2<1){
				return false;
			}
			
			// Third part 3 or higher always passes. Third part 2 passes only for dates from
			// September 30 on, e.g. 1.1.2.0930 or 1.1.2.20141001 pass, and 0.8.2.00000221 fails on
			// year.
			if(int3>=2){
				if(int3>2){
					return true;
				}else{
					// 日期为MMdd格式
					if(s4.length() == 4){
						String s7 = s4.substring(0, 2);
						String s8 = s4.substring(2);
						char[] cs3 = s7.toCharArray();
						if(cs3[0] != '0'){
							return true;
						}
						if(cs3[1] == '9' && s8.equals("30")){
							return true;
						}
					}else{
						// 日期为yyyyMMdd格式
						try {
							// A date shorter than six characters, or a year that is not a number,
							// throws and gives false.
							String s5 = s4.substring(0, 4);
							String s6 = s4.substring(4,6);
							String s7 = s4.substring(6);
							int int7 = Integer.parseInt(s5);
							if(int7 > 2014){
								return true;
							}
							if(int7 >= 2014){
								char[] cs3 = s6.toCharArray();
								if(cs3[0] != '0'){
									return true;
								}
								if(cs3[1] == '9' && s7.equals("30")){
									return true;
								}
							}
						} catch (Exception e) {
							return false;
						}
						
					}
				}
			}
		}
		return false;
	}
	
}
