/*
 * Base of the parsed server replies: parse creates the given subclass, fills its Header from the
 * reply's Header object and passes the Body object to the subclass's parseBody.
 */
package com.fentenix.cardpay.net.model.response;

import com.fentenix.cardpay.network.protocol.ProtocolKeys;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 响应：Header(Code, Message) 与 Body
 */
public class BaseResponse implements Serializable {

    public static class Header implements Serializable {
        /**
         * Stays -1 when the reply has no Header or no Code.
         */
        public int code = -1;
        public String message;
    }

    private Header header = new Header();

    public Header getHeader() {
        return header;
    }

    protected void parseBody(JSONObject body) throws JSONException {
    }

    public static <T extends BaseResponse> T parse(Class<T> cls, JSONObject json) {
        try {
            // cls needs a public no-argument constructor. Any failure, including a JSONException
            // from parseBody, is rethrown as a RuntimeException.
            T response = cls.newInstance();
            JSONObject header = json.optJSONObject(ProtocolKeys.HEADER);
            if (header != null) {
                response.getHeader().code = header.optInt(ProtocolKeys.CODE, -1);
                // optString gives an empty string when Message is missing.
                response.getHeader().message = header.optString(ProtocolKeys.MESSAGE);
            }
            JSONObject body = json.optJSONObject(ProtocolKeys.BODY);
            if (body != null) {
                response.parseBody(body);
            }
            return response;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
