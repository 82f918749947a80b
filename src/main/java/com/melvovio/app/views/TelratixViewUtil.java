package com.melvovio.app.views;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class TelratixViewUtil {

	/**
	 * Returns the alpha value for the transparency.
	 * 
	 * @param alpha perceived color transparency
	 * @return Hex-decimal alpha value
	 */
	public static String getAlpha(int alpha) {
		String alphaValue = "FF";
		
		switch (alpha) {
			case 5:
				alphaValue = "0D";
				break;
				
			case 10:
				alphaValue = "1A";
				break;
				
			case 15:
				alphaValue = "26";
				break;
			
			case 20:
				alphaValue = "33";
				break;
		
			case 25:
				alphaValue = "40";
				break;
				
			case 30:
				alphaValue = "4D";
				break;
				
			case 35:
				alphaValue = "59";
				break;
			
			case 40:
				alphaValue = "66";
				break;
			
			case 45:
				alphaValue = "73";
				break;
				
			case 50:
				alphaValue = "80";
				break;
				
			case 55:
				alphaValue = "8C";
				break;
				
			case 60:
				alphaValue = "99";
				break;
			
			case 65:
				alphaValue = "A6";
				break;
			
			case 70:
				alphaValue = "B3";
				break;
				
			case 75:
				alphaValue = "BF";
				break;
				
			case 80:
				alphaValue = "CC";
				break;
				
			case 85:
				alphaValue = "D9";
				break;
				
			case 90:
				alphaValue = "E6";
				break;
				
			case 95:
				alphaValue = "F2";
				break;
				
			case 100:
				alphaValue = "FF";
				break;
		}
		
		return alphaValue;
	}
	/**
	 * Returns the corresponding color value for the given color and alpha values.
	 * 
	 * @param color color value
	 * @param alpha alpha percentage
	 * @return color value for the given color and alpha values
	 */
	public static int getColor(int color, int alpha) {
		
		// The color's hex form must have 8 digits, meaning its alpha byte is at least 0x10. The
		// first two digits (the old alpha) are dropped and replaced. For example, 0xFF336699 with
		// alpha 50 gives "#80336699".
		String alphaValue = getAlpha(alpha);
		
		return Color.parseColor("#"+ alphaValue + Integer.toHexString(color).substring(2));
	}
	
	/**
	 * Returns the drawable based on the given parameters.
	 * @param shape shape of the drawable
	 * @param drawableColor background color of the drawable
	 * @param cornerRadius drawable corner radius
	 * @param borderWidth drawable border width
	 * @param borderColor drawable border color
	 * @return customized drawable based on given parameters.
	 */
	public static Drawable getCustomDrawable(int shape, int drawableColor, int cornerRadius, int borderWidth, int borderColor){
		GradientDrawable drawable = new GradientDrawable();
	    drawable.setShape(shape);
	    drawable.setColor(drawableColor);
	    
	    // GradientDrawable takes eight values, an x and y radius for each corner. A radius of 0 or
	    // below leaves square corners.
	    if (cornerRadius > 0) {
	    	drawable.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius});
	    }
	    
	    // A border width of 0 or below draws no stroke, and borderColor is then ignored.
	    if (borderWidth > 0) {
	    	drawable.setStroke(borderWidth, borderColor);
	    }
	    
	    return drawable;	
	    
	}
	
	/**
	 * Returns the drawable based on given parameters.
	 * 
	 * @param shape shape of the drawable
	 * @param drawableColor background color of drawable
	 * @param cornerRadius drawable corner radius
	 * @param borderWidth drawable border width
	 * @param borderColor drawable border color
	 * @param width desired drawable width
	 * @param height desired drawable height 
	 * @return customized drawable based on given parameters.
	 */
	public static Drawable getCustomDrawable(int shape, int drawableColor, int cornerRadius, int borderWidth, int borderColor, int width, int height){
		GradientDrawable drawable = new GradientDrawable();
	    drawable.setShape(shape);
	    drawable.setColor(drawableColor);
	    
	    // Size is applied only when both dimensions are positive. Otherwise no size is set on the
	    // drawable.
	    if (width > 0 && height > 0) {
	    	drawable.setSize(width, height);
	    }
	    
	    if (cornerRadius > 0) {
	    	drawable.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius});
	    }
	    	    
	    if (borderWidth > 0) {
	    	drawable.setStroke(borderWidth, borderColor);
	    }
	    return drawable;	   	    
	}
}
