/*
 * Reply model for one entry in detail: a status code, a message and a single result of eight
 * string fields. Compared with PeijianMallBean entries it has no sid or mtz, and it adds lxdh,
 * sqpp, pics and issc.
 */
package cn.torrevia.bean;

public class PeijianMallDetialBean {

    private int code;
    private String msg;
    private ResultEntity result;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public ResultEntity getResult() {
        return result;
    }

    public static class ResultEntity {

        private String dwmc;
        private String dwdz;
        private String lxdh;
        private String zycx;
        private String qscx;
        private String sqpp;
        private String pics;
        private String issc;

        public String getDwmc() {
            return dwmc;
        }

        public String getDwdz() {
            return dwdz;
        }

        public String getLxdh() {
            return lxdh;
        }

        public String getZycx() {
            return zycx;
        }

        public String getQscx() {
            return qscx;
        }

        public String getSqpp() {
            return sqpp;
        }

        public String getPics() {
            return pics;
        }

        public String getIssc() {
            return issc;
        }

        /**
         * issc is the only writable field, so a caller can change it on the parsed object without
         * parsing again.
         */
        public void setIssc(String issc) {
            this.issc = issc;
        }
    }
}
