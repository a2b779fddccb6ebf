/*
 * Swaps the lowest and third bytes of a packed color int, so 0x112233 becomes 0x332211; the top
 * byte always comes out zero.
 */
package com.belroria.util.etc;

public class ColorUtil {
	public static int swapOrder(int colorToSwap) {
		
		int red = 0xff & colorToSwap;         // Keep the bits 0..7;
        int green = 0xff00 & (colorToSwap);
        green = (green) >>> 8;
        int blue = 0xff0000 & (colorToSwap);
        blue = (blue)>>>16;


        green = green<<8;
        red = red<<16;
        int swapped = blue | green | red;

		return swapped ;
	}
}
