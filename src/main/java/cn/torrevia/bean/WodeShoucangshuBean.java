/*
 * Reply model with a status code, a message and one result of four fields: pjNum, pjsNum, newNum
 * and commNum. All four are strings, so a caller must parse them before doing arithmetic and must
 * handle null when a key is absent.
 */
package cn.torrevia.bean;

public class WodeShoucangshuBean {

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

        private String pjNum;
        private String pjsNum;
        private String newNum;
        private String commNum;

        public String getPjNum() {
            return pjNum;
        }

        public String getPjsNum() {
            return pjsNum;
        }

        public String getNewNum() {
            return newNum;
        }

        public String getCommNum() {
            return commNum;
        }
    }
}
