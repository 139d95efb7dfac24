/*
 * Console entry point that runs an encoding round trip on a fixed string: its UTF-8 bytes are read
 * as ISO-8859-1, and that result's GBK bytes are read as ISO-8859-1 again. Nothing is printed or
 * returned.
 */
package com.pellabex.phonerepair.controls;

import java.io.UnsupportedEncodingException;

public class Test
{
	public static void main(String[] args)
	{
		Test test = new Test();
		test.testZhuanChar();
	}
	
	
	public void testAWNetInterfaces()
	{
		String[] keys = new String[] {
				"province",
				"city"
		};
		String[] values = new String[] {
				"福建", "福州"
				};
	}
	
	public void testZhuanChar()
	{
		String aaa="\ufffd\ufffd\u0361\ufffd\u0639\u0173\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
		try {
			String zhuanString = new String(aaa.getBytes("utf-8"), "iso-8859-1") ;
			String chinesString = new String(zhuanString.getBytes("gbk"), "iso-8859-1") ;
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}
	
}
