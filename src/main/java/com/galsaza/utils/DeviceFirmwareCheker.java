/*
 * Decides whether a firmware version string of the form a.b.c.date is accepted. The minor digit
 * must be at least 1, a patch digit above 2 passes outright, and a patch digit of exactly 2 passes
 * only when its date part is late enough.
 */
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
			String minorPart = firms[1].trim();
			String patchPart = firms[2].trim();
			String datePart = firms[3].trim();
			
			if(minorPart.length() != 1){
				return false;
			}
			
			if(patchPart.length() != 1){
				return false;
			}
			
			// Character.digit returns -1 for a non-digit, so a letter in the minor place fails the
			// check below, and a letter in the patch place ends at the final false.
			int  minor = Character.digit(minorPart.charAt(0), 10);
			int patch =  Character.digit(patchPart.charAt(0), 10);
			
			if(minor<1){
				return false;
			}
			
			if(patch>=2){
				if(patch>2){
					return true;
				}else{
					// 日期为MMdd格式
					if(datePart.length() == 4){
						String monthPart = datePart.substring(0, 2);
						String dayPart = datePart.substring(2);
						char[] monthChars = monthPart.toCharArray();
						// With an MMdd date, any first month digit other than '0' passes, and so
						// does 0930. For example, 1015 and 0930 pass, while 0929 fails.
						if(monthChars[0] != '0'){
							return true;
						}
						if(monthChars[1] == '9' && dayPart.equals("30")){
							return true;
						}
					}else{
						// 日期为yyyyMMdd格式
						try {
							// substring throws when the date has fewer than six characters, and
							// parseInt throws for a non-numeric year; the catch turns both into
							// false.
							String yearPart = datePart.substring(0, 4);
							String monthPart = datePart.substring(4,6);
							String dayPart = datePart.substring(6);
							int year = Integer.parseInt(yearPart);
							// Years from 2015 on pass. Year 2014 gets the same month/day test as
							// the MMdd branch, so 20140930 passes and 20140815 fails.
							if(year > 2014){
								return true;
							}
							if(year >= 2014){
								char[] monthChars = monthPart.toCharArray();
								if(monthChars[0] != '0'){
									return true;
								}
								if(monthChars[1] == '9' && dayPart.equals("30")){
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
		// Reached for a patch digit below 2, and for patch 2 dates that fail the month/day test.
		return false;
	}
	
}
