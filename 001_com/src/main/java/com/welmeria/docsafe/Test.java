/*
 * Prints a fixed string several times after round trips through UTF-8, GBK and ISO-8859-1
 * conversions, showing how each re-decoding changes the text.
 */
package com.welmeria.docsafe;

public class Test {

	public static void main(String[] args) {
		try {
			String request = "'\ufffd\ufffd\ufffd\ufffd\ufffd\u047e\ufffd\ufffd\u0279\ufffd\ufffd\ufffd\ufffd\ufffd'";
			System.out.println(new String(request.getBytes("utf-8")));
			// Decoding UTF-8 bytes as GBK changes any non-ASCII characters.
			request = new String(request.getBytes("utf-8"),"gbk");
			System.out.println(new String(request.getBytes("iso8859-1"),"utf-8"));
			request = new String(request.getBytes("utf-8"),"gbk");
			System.out.println(new String(request.getBytes("iso8859-1"),"iso8859-1"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
