package com.galsaza.utils;

/**
 * <b>IPCheckerUtil.java</b><br/>
 * <br/>
 * <b>功能：</b>合法性校验<br/>
 * 1:除第一段外，如果是多位数，前位不能为"0",例如: "01", "02" 等不合法；另外"00"也不合法<br/>
 * 2:只能输入数字和"."<br/>
 * 3:最多为"xxx.xxx.xxx.xxx"的模式<br/>
 * 4:单个数字不能大于255<br/>
 * <br/>
 * <b>特点：</b><br/>
 * "01.02.03.04.05" 不合法<br/>
 * "0.23.001,002.01.02" 不合法<br/>
 * "+a.+b.-c.d" 不合法<br/>
 * "未知0.23.00100.002.020.0~" 不合法<br/>
 * <br/>
 * 
 */
public class IPCheckerUtil {

	final static int MAXLEN = 3;// IP段最大长度是3
	final static int MINLEN = 1;// IP段最小长度是1

	/**
	 * 判断是否有非数字<br/>
	 * 
	 * @param chs
	 * @return 是否有非数字
	 */
	private static boolean hasNoneDigit(char[] chs) {
		boolean None = false;
		for (char c : chs) {
			// Stops at the first non-digit. An empty array gives false.
			None = !Character.isDigit(c);
			if (None == true) {
				break;
			}
		}
		return None;
	}

	/**
	 * 是否不大于255<br/>
	 * 
	 * @param ipSlices
	 * 
	 * @return 是否不大于255
	 */
	private static boolean Min255(String ipSlices) {
		boolean result = false;
		int IPLen = ipSlices.length();
		// Parts must be 1 to 3 characters and all digits, so "" and "+1" fail before parsing.
		if (IPLen <= MAXLEN && IPLen >= MINLEN) {
			char[] chs = ipSlices.toCharArray();
			if (hasNoneDigit(chs) == false) {
				// 排除非数字
				try {
					if (Integer.parseInt(ipSlices) <= 255) {
						// 不大于255
						result = true;
					}
				} catch (Exception none) {
				}
			}
		}

		return result;
	}

	/**
	 * 判断输入的IP是否合法<br/>
	 * 
	 * @param IP
	 * 
	 * @return 检测结果
	 */
	public static boolean isValidIP(String IP) {
		boolean result = false;
		// split drops trailing empty strings, so "1.2." counts as two parts. Fewer than four parts
		// are accepted, e.g. "12.0" passes.
		String[] ipSlices = IP.split("\\.");
		int IPLen = ipSlices.length;
		if (IPLen <= 4 && IPLen != 0) {
			for (int i = 0; i < IPLen; i++) {
				String ipslice = ipSlices[i];
				// 非第一段以0开头且长度不为1则不合法
				if (i != 0&& ipslice.startsWith("0") && ipslice.length() != MINLEN) {
					return result;
				}
			}
			// 所有段都不能大于255
			for (String ipSlice : ipSlices) {
				if (!Min255(ipSlice)) {
					return result;
				}
			}
			result = true;
		}
		return result;
	}
	/**
	 * 检测端口有效性
	 * @param port
	 * @return
	 */
	public static boolean isValidPort(String port){
		boolean result = false;
		try {
			char[] ports = port.toCharArray();
			// Empty input throws on ports[0] and returns false. "0" alone passes, and any other
			// leading zero fails.
			if(ports[0] == '0'){
				if(ports.length != 1){
					return result;
				}
			}else{
				if(Character.isDigit(ports[0]) == false){
					return result;
				}
				// Digit strings of up to ten characters are parsed; the value is then
				// checked against 65535.
				if(ports.length > 10){// 超过10位不合法
					return result;
				}
			}
			// The parse rejects non-digits after the first character by throwing. Values above
			// 65535 are not valid ports.
			if (Long.parseLong(port) > 65535) {
				return result;
			}
			result = true;
		} catch (Exception e) {
			return result;
		}
		return result;
	}
	public static void main(String[] args) {
		String[] ipStr = { "ok","a.0","0.023.00.0", "a,b,c,d", "890.0.0.0", "890.0.0.0.0", "我.你.他.它", "+.-.x.*", "127.0.0.127" ,"12.0.0.0"};
		for (String ip : ipStr) {
			System.out.println(isValidIP(ip));
		}
		String[] portList = { "abc","909090","a9090", "9090a" , "--:90"};
		System.out.println("port---validate---");
		for (String port : portList) {
			System.out.println(isValidPort(port));
		}
	}

}
