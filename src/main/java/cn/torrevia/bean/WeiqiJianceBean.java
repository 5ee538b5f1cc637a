/*
 * Reply model with a status code, a message and a list of entries holding pjid, xh, pp, sycx, csjg
 * and lbtp. These are the fields of MZshenqingShebeiBean's two entry types plus csjg, kept in one
 * flat result list instead of two grouped lists.
 */
package cn.torrevia.bean;

import java.util.List;

public class WeiqiJianceBean {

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
        private String xh;
        private String pp;
        private String sycx;
        private String csjg;
        private String lbtp;

        public String getPjid() {
            return pjid;
        }

        public String getXh() {
            return xh;
        }

        public String getPp() {
            return pp;
        }

        public String getSycx() {
            return sycx;
        }

        public String getCsjg() {
            return csjg;
        }

        public String getLbtp() {
            return lbtp;
        }
    }
}
