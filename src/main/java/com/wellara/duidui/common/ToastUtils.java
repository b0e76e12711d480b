/*
 * Shows a toast, but a repeat of the previous message appears again only after more than 2000 ms
 * have passed since a toast was last shown.
 */
package com.wellara.duidui.common;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
	private static long time;
	private static String oldMsg;

	public static void showToast(Context context,String string,int duration){
		if(!string.equals(oldMsg)){
            Toast.makeText(context, string, duration).show();
			time = System.currentTimeMillis();
		}else{
			if(System.currentTimeMillis() - time >2000){
                Toast.makeText(context, string, duration).show();
				time = System.currentTimeMillis();
			}
		}
		oldMsg = string;
	}
}
