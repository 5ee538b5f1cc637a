/*
 * Reply model that MZshenqingActivity parses with Gson for its queryMZSQPjApplys request. A code
 * of 0 means success and msg is shown otherwise. result splits the items into two lists, fxys and
 * ydjs, which go to two separate adapters.
 */
package cn.torrevia.bean;

import java.util.List;

public class MZshenqingShebeiBean {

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

        /**
         * Either list stays null when its key is absent; the activity passes each one to its
         * adapter as it is.
         */
        private List<FxysEntity> fxys;
        private List<YdjsEntity> ydjs;

        public List<FxysEntity> getFxys() {
            return fxys;
        }

        public List<YdjsEntity> getYdjs() {
            return ydjs;
        }

        /**
         * Has the same fields as YdjsEntity, but the two are distinct types, so a list of one
         * cannot be passed where a list of the other is expected.
         */
        public static class FxysEntity {

            private String pjid;
            private String xh;
            private String pp;
            private String sycx;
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

            public String getLbtp() {
                return lbtp;
            }
        }

        /**
         * Kept apart from FxysEntity only by its type; each field is still a plain string.
         */
        public static class YdjsEntity {

            private String pjid;
            private String xh;
            private String pp;
            private String sycx;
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

            public String getLbtp() {
                return lbtp;
            }
        }
    }
}
