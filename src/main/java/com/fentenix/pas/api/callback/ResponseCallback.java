/*
 * Receives either the decoded response object or the failed request with its IOException.
 */
package com.fentenix.pas.api.callback;

import com.squareup.okhttp.Request;

import java.io.IOException;

/**
 * 统一回调接口
 *
 */
public interface ResponseCallback<T>  {

    public void onSuccess(T m);
    public void onFailure(Request request, IOException e);

}
