/*
 * Reply model for a two-level list. Each result entry has cpid and cpsname plus pls, a nested list
 * of plid and plname pairs. The status code and msg sit at the top level. pls has no initializer,
 * so an entry whose pls key is missing gets a null list rather than an empty one.
 */
package cn.torrevia.bean;

import java.util.List;

public class SanyuanShaixuanBean {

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

        private String cpid;
        private String cpsname;
        private List<PlsEntity> pls;

        public String getCpid() {
            return cpid;
        }

        public String getCpsname() {
            return cpsname;
        }

        public List<PlsEntity> getPls() {
            return pls;
        }

        public static class PlsEntity {

            private String plid;
            private String plname;

            public String getPlid() {
                return plid;
            }

            public String getPlname() {
                return plname;
            }
        }
    }
}
