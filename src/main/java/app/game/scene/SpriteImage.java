/*
 * Holds a bitmap with three matrices for placing it on screen, and can encode it as
 * length-prefixed JPEG. fitToScreen() records the size, writes a centre-and-fit transform, clears
 * the other two matrices and sets state to 1. updateMatrix() then stores transform concatenated
 * with tempMatrix in finalMatrix.
 */
package app.game.scene;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

import lib.util.bytes.ByteCodec;
import app.config.Screen;

public class SpriteImage {
	public Bitmap bitmap;
	public int width;
	public int height;
	public int state;
	public int zoomSteps = 0;
	public float scale;
	public float panX;
	public float panY;
	public double pinchDistance;
	public AffineMatrix finalMatrix = new AffineMatrix();
	public AffineMatrix transform = new AffineMatrix();
	public AffineMatrix tempMatrix = new AffineMatrix();
	public byte[] jpegBytes;
	
	// JPEG data prefixed with its 4-byte length
	public byte[] toJpegBytes()
	{
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, buffer);
		byte[] rawData = buffer.toByteArray();
		int imageSize = rawData.length;
		// The buffer holds ByteCodec's length bytes, then the JPEG data, so a 1000-byte JPEG gives
		// 1004 bytes. The result is also kept in jpegBytes.
		jpegBytes = new byte[4 + imageSize];
		byte[] intBuffer =  ByteCodec.intToBytes(imageSize);
		System.arraycopy(intBuffer, 0, jpegBytes, 0, intBuffer.length);
		System.arraycopy(rawData, 0, jpegBytes, 4, rawData.length);
		return jpegBytes;
	}
	
	public void fitToScreen()
	{
		// With a null bitmap, size, matrices and state are left unchanged.
		if(bitmap != null)
		{
			width = bitmap.getWidth();
			height = bitmap.getHeight();
			float x = Screen.width / (width * 1.0f);
			float y = Screen.height / (height * 1.0f);
			// The smaller ratio makes the whole image fit: a 200x100 bitmap on an 800x600 screen
			// gives x 4, y 6, scale 4.
			scale = y > x ? x : y;
			finalMatrix.reset();
			tempMatrix.reset();
			transform.reset();
			// The image centre moves to the origin, is scaled, then moves to the screen centre.
			// width / 2 is integer division, so odd sizes lose half a pixel.
			transform.postTranslate(- width / 2, - height / 2);
			transform.postScale(scale, scale);
			transform.postTranslate(Screen.width / 2, Screen.height / 2);
			state = 1;
		}
	}
	
	public void updateMatrix()
	{
		finalMatrix.setConcat(transform, tempMatrix);
	}
	
}
