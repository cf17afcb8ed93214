/*
 * Validates user-entered text fields. IP, port and proxy IP are passed on to IPCheckerUtil. Search
 * keys, names, passwords and aliases are checked here by length, and by removing each allowed
 * character class and requiring nothing to remain.
 */
package com.galsaza.utils;

public class InputerChecker {

	public static boolean isValidIP(String ip) {
		return IPCheckerUtil.isValidIP(ip);
	}

	public static boolean isValidPort(String port) {
		return IPCheckerUtil.isValidPort(port);
	}

	public static boolean isValidSearchKey(String searchKey) {
		boolean result = true;
		// A key made only of whitespace is rejected. The length test below uses the untrimmed
		// string, so 1 to 79 characters pass.
		if (searchKey.trim().length() == 0) {
			return false;
		}
		if (searchKey.length() > 0 && searchKey.length() < 80) {

		} else {
			return false;
		}
		return result;

	}

	public static boolean isValidUsername(String username) {
		// Usernames follow exactly the same rules as aliases.
		return isValidAlias(username);
	}

	/**
	 * 校验豆瓣名字
	 * @param userName
	 * @return
	 */
	public static boolean isValidDoubanUserName(String userName) {
		boolean result = false;
		if (userName.length() > 0 && userName.length() < 30) {
			// 首位须为字母
			if ((userName.charAt(0) >= 'a' && userName.charAt(0) <= 'z')
					|| (userName.charAt(0) >= 'A' && userName.charAt(0) <= 'Z')) {
				// Each replaceAll removes one allowed class: the CJK range, digits, hyphen and
				// underscore, then ASCII letters. Unlike aliases, spaces are not removed, so a
				// name with a space or '@' fails.
				String alias_repalce = userName.replaceAll("[\u4e00-\u9fa5]",
						"");
				alias_repalce = alias_repalce.replaceAll("[0-9]", "");
				alias_repalce = alias_repalce.replaceAll("[-_]", "");
				alias_repalce = alias_repalce.replaceAll("[a-zA-Z]", "");
				if (alias_repalce.length() == 0) {
					result = true;
				}
			}
		}
		return result;
	}

	public static boolean isValidUserPwd(String userpwd) {
		int pwdLen = userpwd.length();
		// Returns false for lengths 0 to 5 and true for anything longer.
		if (pwdLen == 0 || pwdLen <= 5) {
			return false;
		}
		return true;
	}

	public static boolean isValidProxyIP(String proxyIP) {
		return IPCheckerUtil.isValidIP(proxyIP);
	}

	/**
	 * 
	 * 校验别名：只允许中文、数字、字母、"-"、"_"和空格
	 * 
	 * */
	public static boolean isValidAlias(String alias) {

		boolean result = false;
		// Length is measured after trimming, so outer spaces don't count, while inner spaces are
		// removed at the end and therefore allowed.
		String alias_trim = alias.trim();
		// 长度须在1到29之间
		if (alias_trim.length() > 0 && alias_trim.length() < 30) {
			String alias_repalce = alias_trim.replaceAll("[\u4e00-\u9fa5]", "");
			alias_repalce = alias_repalce.replaceAll("[0-9]", "");
			alias_repalce = alias_repalce.replaceAll("[-_]", "");
			alias_repalce = alias_repalce.replaceAll("[a-zA-Z]", "");
			alias_repalce = alias_repalce.replaceAll(" ", "");
			if (alias_repalce.length() == 0) {
				result = true;
			}
		}
		return result;
	}

	public static boolean isVliadRouterPwd(String routerPwd) {
		boolean result = false;
		// A null password, or one containing any space, is rejected before the length test.
		if (routerPwd == null || routerPwd.contains(" ")) {
			return result;
		}
		// 长度小于8大于32不合法
		if (routerPwd.length() < 8 || routerPwd.length() > 32) {
			return false;
		}
		// Only digits, letters, '-' and '_' may appear, so 'abc_1234' passes and 'abc@1234' fails.
		String alias_repalce = routerPwd.replaceAll("[0-9]", "");
		alias_repalce = alias_repalce.replaceAll("[-_]", "");
		alias_repalce = alias_repalce.replaceAll("[a-zA-Z]", "");
		if (alias_repalce.length() <= 0) {
			result = true;
		}
		return result;
	}

	public static boolean isDigit(char c) {
		return Character.isDigit(c);
	}

	public static boolean isAaZz(char c) {
		if ((c <= 'z' && c >= 'a') || (c <= 'Z' && c >= 'A')) {
			return true;
		}
		return false;
	}

	public static boolean isSpererator(char c) {
		if (c == '-' || c == '_') {
			return true;
		}
		return false;
	}

	public static void main(String[] args) {
		String[] aliasList = { "abc012", "@@#$%", "-_-", "我是好人", "我是好人%#",
				"我是好人我是好人我是好人我是好人我是好人我是好人" };
		for (String alias : aliasList) {
			System.out.println(isValidAlias(alias));
		}
	}

}
