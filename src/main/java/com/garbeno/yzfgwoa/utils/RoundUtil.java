/*
 * Reports whether point (x, y) lies strictly inside the circle of radius R around the centre.
 */
package com.garbeno.yzfgwoa.utils;

/**自定义view的圆圈区域
 */
public class RoundUtil {
	public static boolean checkInRound(float x,float y,float R,float centerX,float centerY){
		double v = Math.sqrt((x - centerX) * (x - centerX) + (y - centerY) * (y - centerY));
		return v<R;
	}

}
