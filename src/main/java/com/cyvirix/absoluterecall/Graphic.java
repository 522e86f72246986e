package com.cyvirix.absoluterecall;

import android.graphics.Bitmap;

/** A bitmap drawn at locationX, locationY on the game screen. */
public class Graphic
{
	public Bitmap bitmap;
	public float locationX;
	public float locationY;

	public Graphic(Bitmap bitmap)
	{
		this.bitmap = bitmap;
	}
}
