/*
 * Reply model for one item in detail: a status code, a message and a single result. The result
 * holds the item's own string fields plus ansList, a nested list whose entries each have a name,
 * favicon, content and date. The top level carries one object while ansList carries many, and
 * either stays null when its key is missing. There are no setters, so the fields are filled only
 * by reflection.
 */
package cn.torrevia.bean;

import java.util.List;

public class JishujiaoliuDetialBean {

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

        private String aid;
        private String title;
        private String name;
        private String favicon;
        private String created_at;
        private String content;
        private String path;
        private String anum;
        /**
         * Holds many entries, unlike the single-valued fields above it; a reply without this key
         * leaves it null rather than empty.
         */
        private List<AnsListEntity> ansList;

        public String getAid() {
            return aid;
        }

        public String getTitle() {
            return title;
        }

        public String getName() {
            return name;
        }

        public String getFavicon() {
            return favicon;
        }

        public String getCreated_at() {
            return created_at;
        }

        public String getContent() {
            return content;
        }

        public String getPath() {
            return path;
        }

        public String getAnum() {
            return anum;
        }

        public List<AnsListEntity> getAnsList() {
            return ansList;
        }

        /**
         * Each entry has the same name, favicon and content fields as its parent, but a date
         * string in place of created_at and no ids of its own.
         */
        public static class AnsListEntity {

            private String name;
            private String favicon;
            private String content;
            private String date;

            public String getName() {
                return name;
            }

            public String getFavicon() {
                return favicon;
            }

            public String getContent() {
                return content;
            }

            public String getDate() {
                return date;
            }
        }
    }
}
