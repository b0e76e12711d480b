/*
 * Base Retrofit callback that sends a finished call either to onSuccess or to an error toast. It
 * checks the HTTP status first, then the dm_error code in the body. Subclasses supply only
 * onSuccess.
 */
package com.wellara.duidui.common;

import android.widget.Toast;

import com.wellara.duidui.DuiduiApplication;
import com.tencent.mm.opensdk.utils.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ApiCallback<T> implements Callback<T> {
    @Override
    public void onFailure(Call<T> call, Throwable t) {

        Toast.makeText(DuiduiApplication.getInstance(), "服务器错误", Toast.LENGTH_SHORT).show();


        Log.e("SSSSSSS", "error_failure");
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // Only a 200 body is read, and it is cast to BaseRes, so T must be BaseRes or a subclass.
        if (response.raw().code() == 200) {
            if (!CommonUtils.handleErrorCode(((BaseRes) response.body()).dm_error)) {
                // The null Throwable marks a rejected code. handleErrorCode has already shown its
                // own message, so the user sees it followed by the generic one.
                onFailure(call, null);

            } else {
                onSuccess(response);
            }
        } else if (response.raw().code() == 404) {
            Toast.makeText(DuiduiApplication.getInstance(), "服务器请求地址错误", Toast.LENGTH_SHORT).show();

        } else if (response.raw().code() == 500) {
            Toast.makeText(DuiduiApplication.getInstance(), "服务器错误", Toast.LENGTH_SHORT).show();

        } else {
            Toast.makeText(DuiduiApplication.getInstance(), "服务器错误", Toast.LENGTH_SHORT).show();

            Log.e("SSSSSSS", "error_other");
        }


    }


    public abstract void onSuccess(Response<T> response);
}
