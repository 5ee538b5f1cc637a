/*
 * Reply model with a status code and one result that holds a version string and a url. Unlike
 * every other reply model here, it has no msg field.
 */
package cn.torrevia.bean;

public class UpdateVersion {

    private int code;
    private ResultEntity result;

    public int getCode() {
        return code;
    }

    public ResultEntity getResult() {
        return result;
    }

    public static class ResultEntity {

        private String version;
        private String url;

        public String getVersion() {
            return version;
        }

        public String getUrl() {
            return url;
        }
    }
}
