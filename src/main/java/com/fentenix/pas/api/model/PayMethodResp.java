/*
 * Payment method response that holds its own resultCode and message instead of extending
 * BaseResponse. Gson binds by field name, so payMehtodList must keep that exact spelling to match
 * its JSON key.
 */
package com.fentenix.pas.api.model;

import java.util.List;

public class PayMethodResp {
    /**
     * Stays null when the key is missing from the reply.
     */
    private List<PayMehtodListEntity> payMehtodList;
    private String resultCode;
    private String message;

    /**
     * The setters and getters only copy references; Gson writes the fields directly and does not
     * call them.
     */
    public void setPayMehtodList(List<PayMehtodListEntity> payMehtodList) {
        this.payMehtodList = payMehtodList;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<PayMehtodListEntity> getPayMehtodList() {
        return payMehtodList;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Inner entries bind the same way: the keys are fentenixPayType, id and payMethodDesc.
     */
    public class PayMehtodListEntity {
        private String fentenixPayType;
        /**
         * id is numeric, while fentenixPayType and payMethodDesc are strings.
         */
        private int id;
        private String payMethodDesc;

        public void setFentenixPayType(String fentenixPayType) {
            this.fentenixPayType = fentenixPayType;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setPayMethodDesc(String payMethodDesc) {
            this.payMethodDesc = payMethodDesc;
        }

        public String getFentenixPayType() {
            return fentenixPayType;
        }

        public int getId() {
            return id;
        }

        public String getPayMethodDesc() {
            return payMethodDesc;
        }
    }
}
