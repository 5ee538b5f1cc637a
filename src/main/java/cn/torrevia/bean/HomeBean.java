/*
 * Reply model for a home page: a status code, a message and one result object. That object groups
 * a single mtjImg string with four lists: ads, icons, news and pjs. All fields are private and
 * have only getters, so values reach them only by reflection, as a JSON parser such as Gson does;
 * each field name must then match its JSON key.
 */
package cn.torrevia.bean;

import java.util.List;

public class HomeBean {

    private int code;
    private String msg;
    /**
     * Null when the reply omits result, so it has to be checked before any of the four lists is
     * read.
     */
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
         * A single string, not a list like the other four fields of this result.
         */
        private String mtjImg;
        private List<AdsEntity> ads;
        private List<IconsEntity> icons;
        private List<NewsEntity> news;
        private List<PjsEntity> pjs;

        public String getMtjImg() {
            return mtjImg;
        }

        public List<AdsEntity> getAds() {
            return ads;
        }

        public List<IconsEntity> getIcons() {
            return icons;
        }

        public List<NewsEntity> getNews() {
            return news;
        }

        public List<PjsEntity> getPjs() {
            return pjs;
        }

        /**
         * Each ad pairs an image string with the url it belongs to.
         */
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
         * An icon entry holds just one imageurl string.
         */
        public static class IconsEntity {

            private String imageurl;

            public String getImageurl() {
                return imageurl;
            }
        }

        public static class NewsEntity {

            private String nid;
            private String title;
            private String url;

            public String getNid() {
                return nid;
            }

            public String getTitle() {
                return title;
            }

            public String getUrl() {
                return url;
            }
        }

        /**
         * pjs entries hold only a pjid and a tjtp string; there is no name or price field here.
         */
        public static class PjsEntity {

            private String pjid;
            private String tjtp;

            public String getPjid() {
                return pjid;
            }

            public String getTjtp() {
                return tjtp;
            }
        }
    }
}
