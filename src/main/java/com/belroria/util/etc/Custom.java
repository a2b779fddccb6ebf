/*
 * Holds one or two strings for the getters; the one-argument constructor leaves the second text
 * null.
 */
package com.belroria.util.etc;

public class Custom {
	
	private String Text1;
	private String Text2;
	
	public Custom(String _Text1, String _Text2) {
		Text1 = _Text1;
		Text2 = _Text2;
	}
	
	public Custom(String _Text1) {
		Text1 = _Text1;
	}

	public String getText1() {
		return Text1;
	}

	public String getText2() {
		return Text2;
	}
}
