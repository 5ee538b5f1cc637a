/*
 * Reply model with a status code, a message and a list of entries. Each entry has tid, title,
 * trasdt and state, all as strings, so no number or date parsing happens here.
 */
package cn.torrevia.bean;

import java.util.List;

public class PeixunBean {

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

        private String tid;
        private String title;
        private String trasdt;
        private String state;

        public String getTid() {
            return tid;
        }

        public String getTitle() {
            return title;
        }

        public String getTrasdt() {
            return trasdt;
        }

        public String getState() {
            return state;
        }
    }
}
