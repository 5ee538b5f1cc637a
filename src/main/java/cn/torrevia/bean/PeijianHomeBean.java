/*
 * Reply model with a status code, a message and a result holding two lists. ads entries each have
 * an image and a url. tjPjs entries each have pjid, pjmc, pjjj, csjg and lbtp strings. Fields have
 * only getters, so values come only from reflection-based parsing.
 */
package cn.torrevia.bean;

import java.util.List;

public class PeijianHomeBean {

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
         * This AdsEntity has the same fields as HomeBean's but is a separate nested type, so lists
         * of the two cannot be mixed.
         */
        private List<AdsEntity> ads;
        private List<TjPjsEntity> tjPjs;

        public List<AdsEntity> getAds() {
            return ads;
        }

        public List<TjPjsEntity> getTjPjs() {
            return tjPjs;
        }

        public static class AdsEntity {

            private String image;
            private String url;

            public String getImage() {
                return image;
            }

            public String getUrl() {
                return url;
            }
        }

        /**
         * Has the same five fields as QichebaoyangBean's entries, yet it is its own type.
         */
        public static class TjPjsEntity {

            private String pjid;
            private String pjmc;
            private String pjjj;
            private String csjg;
            private String lbtp;

            public String getPjid() {
                return pjid;
            }

            public String getPjmc() {
                return pjmc;
            }

            public String getPjjj() {
                return pjjj;
            }

            public String getCsjg() {
                return csjg;
            }

            public String getLbtp() {
                return lbtp;
            }
        }
    }
}
