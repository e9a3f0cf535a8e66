/*
 * Holds one package-wide static scale offset, mutable and set to -0.4.
 */
package com.baidu.simeji.widget.carousel;

class CarouselConstants {

	static float scaleOffset = -0.4f;
}
