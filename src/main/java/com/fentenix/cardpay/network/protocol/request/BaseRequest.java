/*
 * Builds the text of a request. toJsonString puts the command ID and token into Header and the
 * subclass's getBody into Body. It returns that JSON as it is, or, when both AppID and PubKey are
 * stored in the KeyConfig preferences, wraps it in an encrypted envelope. Subclasses fix the
 * command ID through the constructor and override getBody.
 */
package com.fentenix.cardpay.network.protocol.request;

import android.content.Context;
import android.content.SharedPreferences;

import com.fentenix.cardpay.PayContext;
import com.fentenix.cardpay.network.protocol.ProtocolKeys;
import com.fentenix.cardpay.network.protocol.common.KeyConfig;
import com.fentenix.cardpay.util.CodecUtil;
import com.fentenix.cardpay.util.CryptUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求：Header(CommandID, TokenID) 与 Body。已有服务器公钥时，报文为 encryptkey(应用ID + RSA加密的AES密钥)
 * 与 data(AES加密的 "md5#json")。
 */
public abstract class BaseRequest {
    private final String commandId;
    private String tokenId;

    protected BaseRequest(String commandId) {
        this.commandId = commandId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    protected JSONObject getBody() throws JSONException {
        return new JSONObject();
    }

    public String toJsonString() throws Exception {
        JSONObject header = new JSONObject();
        header.put(ProtocolKeys.COMMAND_ID, commandId);
        // A token that was never set leaves TokenID out, because JSONObject.put drops a null
        // value.
        header.put(ProtocolKeys.TOKEN_ID, tokenId);
        JSONObject json = new JSONObject();
        json.put(ProtocolKeys.HEADER, header);
        json.put(ProtocolKeys.BODY, getBody());
        String plain = json.toString();

        SharedPreferences prefs = PayContext.getInstance().getContext()
                .getSharedPreferences(KeyConfig.PREFS_NAME, Context.MODE_PRIVATE);
        String appId = prefs.getString(KeyConfig.APP_ID, null);
        String pubKey = prefs.getString(KeyConfig.PUB_KEY, null);
        // If either stored value is missing, the plain JSON is sent.
        if (appId == null || pubKey == null) {
            return plain;
        }
        // getKey keeps one random 16-character key for the process, so every request uses the same
        // AES key.
        String key = CryptUtil.getKey();
        JSONObject envelope = new JSONObject();
        // encryptkey is the app ID followed directly, with no separator, by the Base64 of the
        // RSA-encrypted key.
        envelope.put("encryptkey", appId + CryptUtil.rsaEncrypt(key, pubKey));
        // data is Base64 of AES over the UTF-8 bytes of the MD5 hex of the plain JSON, a '#', and
        // the JSON itself. The key is ASCII, so its bytes are its 16 characters, giving AES-128.
        envelope.put("data", CodecUtil.encode(CryptUtil.encrypt(
                (CodecUtil.digest(plain) + "#" + plain).getBytes("UTF-8"), key.getBytes())));
        return envelope.toString();
    }
}
