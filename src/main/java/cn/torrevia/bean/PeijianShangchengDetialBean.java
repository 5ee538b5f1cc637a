/*
 * Reply model for one item in detail: a status code, a message and a result. The result holds
 * seven string fields and xqlbtp, a list whose entries each hold one image string.
 */
package cn.torrevia.bean;

import java.io.Serializable;
import java.util.List;

public class PeijianShangchengDetialBean {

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

        private String pjmc;
        private String pp;
        private String sycx;
        private String csjg;
        private String pjjj;
        private String teleno;
        /**
         * Unlike the other fields, issc has a setter, so it can be changed after parsing.
         */
        private String issc;
        /**
         * Stays null rather than empty when the reply has no xqlbtp key.
         */
        private List<XqlbtpEntity> xqlbtp;

        public String getPjmc() {
            return pjmc;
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

        public String getPjjj() {
            return pjjj;
        }

        public String getTeleno() {
            return teleno;
        }

        public String getIssc() {
            return issc;
        }

        public void setIssc(String issc) {
            this.issc = issc;
        }

        public List<XqlbtpEntity> getXqlbtp() {
            return xqlbtp;
        }

        /**
         * Serializable while its parent is not, so the image entries can be put into an Intent or
         * a Bundle on their own; it is the only use of the Serializable import in this file.
         */
        public static class XqlbtpEntity implements Serializable {

            private String image;

            public String getImage() {
                return image;
            }
        }
    }
}
