/*
 * Draws single strings into an offscreen ARGB bitmap, which the caller reads back with GetBitmap.
 * Initialise must run first because it creates the bitmap and canvas; until then, Clear and
 * RenderTextToBitmap draw nothing.
 */
package com.Valdador;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;

public class TextRender 
{	
    private Bitmap mBitmap = null;
    private Canvas mCanvas;
    private int mWidth = 0;
    private int mHeight = 0;

    public boolean Initialise(int width, int height)
    {
    	if (mBitmap != null)
    	{
    		Destroy();
    	}
    	mWidth = width;
    	mHeight = height;
		mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);
		// With SRC mode, colour 0 overwrites every pixel with fully transparent black instead of
		// blending.
		Clear(0);
		
    	return true;
    }
    public void Destroy()
    {
    	mBitmap = null;
    	mCanvas = null;
    }
    
    public Bitmap GetBitmap()
    {
    	return mBitmap;
    }
    
	public void Clear(int colour)
	{
		if (mCanvas != null)
		{
			mCanvas.drawColor(colour, PorterDuff.Mode.SRC);
		}
	}
	
	/**
	 * Measures the string at font_size, then draws it at 55% of that size, centred vertically in
	 * the full-size box, and returns the full-size bounds. For example, font_size 40 gives 22;
	 * full height 30 and drawn height 16 give text_y = y + 7. Subtracting the negative
	 * draw_bounds.top places the glyph top at text_y. The Rect is empty when there is no canvas.
	 */
	public Rect RenderTextToBitmap(String str, int x, int y, int font_size, int colour)
	{
		Rect expand_bounds = new Rect();
		Rect draw_bounds = new Rect();
		if (mCanvas != null)
		{
			Paint paint = new Paint();
			paint.setTextSize(font_size);
			paint.getTextBounds(str, 0, str.length(), expand_bounds);
				
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(colour);
			paint.setTextSize(font_size * 55 / 100);
			paint.getTextBounds(str, 0, str.length(), draw_bounds);
			int text_y = y + (expand_bounds.height() - draw_bounds.height()) / 2;
			mCanvas.drawText(str, x, text_y - draw_bounds.top, paint);
		}
		return expand_bounds;
	}

}
