/*
 * Runnable that SendRunnable posts to a handler. On the handler's thread it packs the service
 * request id and the raw response bytes into a JSON object and passes it to the owning request's
 * callback.
 */
package me.fenvimex.registration;

import org.json.JSONException;
import org.json.JSONObject;

class ResponseDelivery implements Runnable {

    final VerificationRequest.SendRunnable request;
    final byte[] resultBytes;

    ResponseDelivery(VerificationRequest.SendRunnable request, byte[] resultBytes) {
        this.request = request;
        this.resultBytes = resultBytes;
    }

    @Override
    public void run() {
        JSONObject result = new JSONObject();
        try {
            result.put("service_request_id", request.serviceRequestId);
            result.put("result", resultBytes);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A null resultBytes, left by a failed network call, reports success as false. Any byte
        // array, even an empty one, counts as success.
        if (request.owner.callback != null) {
            request.owner.callback.onResult(request.owner.requestType, resultBytes != null, result);
        }
    }

}
