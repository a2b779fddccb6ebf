/*
 * Holds one image's pan centre and zoom for the slide editor.
 */
package com.belroria.make;

/** One image's pan and zoom in the editor: its centre and its scale. */
public class ScalePos {
	int cx;
	int cy;
	float scale;

	public ScalePos() {
	}
}
