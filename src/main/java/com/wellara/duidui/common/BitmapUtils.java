/*
 * Turns a Bitmap into PNG-encoded bytes and can recycle the bitmap once it has been compressed.
 */
package com.wellara.duidui.common;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {


	private static final String TAG = "SDK_Sample.Util";
	private static final int MAX_DECODE_PICTURE_SIZE = 1920 * 1440;


	/**
	 * 通过Bitmap获取byte[]
	 * @param bmp				需要转换的Bitmap
	 * @param needRecycle		是否需要回收
	 */
	public static byte[] bitmapToBytes(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect on the output; the bitmap must
		// not already be recycled when this runs.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			// Recycling comes after compress has written the pixels into the stream, so the bytes
			// stay valid but the caller can no longer use the bitmap.
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
}
