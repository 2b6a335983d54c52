/*
 * Monthly parking payment upload with progress reporting, a way to cancel it, and a fetch of the
 * certificate list for a lot. The upload runs through a JsonHttpClient stored in the request
 * field, so cancelMonthlyPayment can later reach it. The certificate fetch uses its own local
 * client and the usual encrypt-then-post flow.
 */
package com.fentenix.pas.api;

import com.fentenix.pas.api.callback.FileRequestBody.ProgressListener;
import com.fentenix.pas.api.callback.JsonHttpClient;
import com.fentenix.pas.api.callback.RequestEncryptor;
import com.fentenix.pas.api.callback.ResponseCallback;
import com.fentenix.pas.api.model.BaseResponse;
import com.fentenix.pas.api.model.CertificateList;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ParkingPaymentApi {
    JsonHttpClient<BaseResponse> request;

    /**
     * Takes a parameter string that is already encoded and wraps it with buildPayload instead of
     * encryptParams. It returns the OkHttp Response directly rather than using a callback, and any
     * IOException from the transfer passes through to the caller.
     */
    public Response uploadMonthlyPayment(String encodeParams, File file, ProgressListener progressListener)
            throws IOException {
        encodeParams = new RequestEncryptor().buildPayload(encodeParams);
        // Each upload replaces the stored client, so a later cancel reaches only the most recent
        // upload.
        request = new JsonHttpClient<BaseResponse>(BaseResponse.class);
        return request.uploadFile("http://o2o.example:8986/o2o-server/parking/monthlyPayment", encodeParams, file, progressListener);
    }

    public void cancelMonthlyPayment() {
        // The field stays null until the first upload, so cancelling before any upload does
        // nothing. Cancellation is matched by the same endpoint string the upload used.
        if(request != null)
            request.cancel("http://o2o.example:8986/o2o-server/parking/monthlyPayment");
    }

    public void getCertificate(String parkingId, ResponseCallback<CertificateList> callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("parkingId", parkingId);

        String encodeParams = new RequestEncryptor().encryptParams(params);

        // This local variable hides the field, so certificate requests are never affected by
        // cancelMonthlyPayment.
        JsonHttpClient<CertificateList> request = new JsonHttpClient<CertificateList>(CertificateList.class);
        request.postRaw("http://o2o.example:8986/o2o-server/verify/package/getCertificate", encodeParams, callback);
    }

}
