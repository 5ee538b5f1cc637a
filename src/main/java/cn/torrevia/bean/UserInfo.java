/*
 * Reply model with a status code, a message and one result holding token, name and favicon
 * strings. Every field is private and has only a getter, so a parsed object cannot be changed
 * through this class.
 */
package cn.torrevia.bean;

public class UserInfo {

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

        private String token;
        private String name;
        private String favicon;

        public String getToken() {
            return token;
        }

        public String getName() {
            return name;
        }

        public String getFavicon() {
            return favicon;
        }
    }
}
