/*
 * Reply model with a status code, a message and a list of entries holding pjid, pjmc, pjjj, csjg
 * and lbtp strings. The list field has no initializer, so a reply without result makes getResult
 * return null, not an empty list.
 */
package cn.torrevia.bean;

import java.util.List;

public class ShipinZhuapaiBean {

    private int code;
    private String msg;
    private List<ResultEntity> result;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<ResultEntity> getResult() {
        return result;
    }

    public static class ResultEntity {

        private String pjid;
        private String pjmc;
        private String pjjj;
        private String csjg;
        private String lbtp;

        public String getPjid() {
            return pjid;
        }

        public String getPjmc() {
            return pjmc;
        }

        public String getPjjj() {
            return pjjj;
        }

        public String getCsjg() {
            return csjg;
        }

        public String getLbtp() {
            return lbtp;
        }
    }
}
