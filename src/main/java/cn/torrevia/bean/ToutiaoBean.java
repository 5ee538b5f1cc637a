/*
 * Reply model with a status code, a message and a list of entries, each holding nid, title,
 * created_at, imageslt and url. HomeBean's NewsEntity also has nid, title and url, but this entry
 * adds created_at and imageslt, and the two remain distinct types.
 */
package cn.torrevia.bean;

import java.util.List;

public class ToutiaoBean {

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

        private String nid;
        private String title;
        private String created_at;
        private String imageslt;
        private String url;

        public String getNid() {
            return nid;
        }

        public String getTitle() {
            return title;
        }

        public String getCreated_at() {
            return created_at;
        }

        public String getImageslt() {
            return imageslt;
        }

        public String getUrl() {
            return url;
        }
    }
}
