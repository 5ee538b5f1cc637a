/*
 * Reply model for a city list: a status code, a message and the cities, each with a cityid and a
 * display name.
 */
package cn.torrevia.bean;

import java.util.List;

public class CityBean {

    private int code;
    private String msg;
    /**
     * Stays null when the reply has no result key; CityAdapter checks for that before counting
     * rows.
     */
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

        private String cityid;
        private String name;

        public String getCityid() {
            return cityid;
        }

        public String getName() {
            return name;
        }
    }
}
