package com.pellabex.phonerepair.models;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 工具类（java实现的接口）
 */
public class PellaBexToolsJava {
	
	/**
	 *	e-mail地址正则表达式判断
	 *@param  emailAddr String eaddress 判断e-mail地址
	 *@return Boolean   flag  返回是否是e-mail地址的结果
	 */
	public static boolean emailFormat( String emailAddr ) {
		boolean flag = true ;
		// A name of letters, digits, _ and dots, then dot-separated domain labels (letters, digits,
		// hyphens) that end in a top-level domain of two or more letters.
		String regex = "[0-9a-zA-Z_]{1}[a-z0-9A-Z_.]{0,}@([a-z0-9A-Z-]{1,}\\.){1,}[a-zA-Z]{2,}";
		Pattern pattern = Pattern.compile (regex);
		Matcher mat = pattern.matcher(emailAddr) ;
		if (!mat.matches()) {
			flag = false;
		}
		return flag;
	}
}
