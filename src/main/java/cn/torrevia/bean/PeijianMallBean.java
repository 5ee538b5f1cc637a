/*
 * Reply model for a list of entries, each keyed by sid and carrying dwmc, dwdz, zycx, qscx and
 * mtz; code and msg carry the status. All values are strings and only getters are exposed, so any
 * number in the reply stays text here.
 */
package cn.torrevia.bean;

import java.util.List;

public class PeijianMallBean {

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

        private String sid;
        private String dwmc;
        private String dwdz;
        private String zycx;
        private String qscx;
        private String mtz;

        public String getSid() {
            return sid;
        }

        public String getDwmc() {
            return dwmc;
        }

        public String getDwdz() {
            return dwdz;
        }

        public String getZycx() {
            return zycx;
        }

        public String getQscx() {
            return qscx;
        }

        public String getMtz() {
            return mtz;
        }
    }
}
