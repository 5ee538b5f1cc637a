/*
 * Reply model with a status code, a message and a list of entries. Each entry holds cid, aid,
 * title, name, created_at and anum, all as strings.
 */
package cn.torrevia.bean;

import java.io.Serializable;
import java.util.List;

public class JishuJiaoliuBean {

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

    /**
     * Entries are Serializable, so one entry can be put into an Intent or a Bundle as a single
     * value. anum is the only field with a setter, so a caller can update it in place without
     * parsing the reply again.
     */
    public static class ResultEntity implements Serializable {

        private String cid;
        private String aid;
        private String title;
        private String name;
        private String created_at;
        private String anum;

        public String getCid() {
            return cid;
        }

        public String getAid() {
            return aid;
        }

        public String getTitle() {
            return title;
        }

        public String getName() {
            return name;
        }

        public String getCreated_at() {
            return created_at;
        }

        public String getAnum() {
            return anum;
        }

        public void setAnum(String anum) {
            this.anum = anum;
        }
    }
}
