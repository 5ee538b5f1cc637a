/*
 * Reply model with a status code, a message and a list of entries holding pjid, pjmc, csjg and
 * sytype strings. It shares pjid, pjmc and csjg with the other item lists, but it has no lbtp
 * field and adds sytype.
 */
package cn.torrevia.bean;

import java.util.List;

public class SanyuanCuihuaBean {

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
        private String csjg;
        private String sytype;

        public String getPjid() {
            return pjid;
        }

        public String getPjmc() {
            return pjmc;
        }

        public String getCsjg() {
            return csjg;
        }

        public String getSytype() {
            return sytype;
        }
    }
}
