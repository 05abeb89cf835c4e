/*
 * Replacement for AndroidJhlabs' OilFilter, which no registry serves: the members SelectStyle
 * calls, handing the work on to com.jhlabs:filters.
 */
package com.jabistudio.androidjhlabs.filter;

import java.awt.Rectangle;

public class OilFilter extends com.jhlabs.image.OilFilter {

	public int[] filter(int[] src, int w, int h) {
		return filterPixels(w, h, src, new Rectangle(0, 0, w, h));
	}
}
