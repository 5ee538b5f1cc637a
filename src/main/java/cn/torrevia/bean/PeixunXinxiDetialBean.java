/*
 * Reply model for one entry in detail: a status code, a message and a single result of nine string
 * fields. They are title, trasdt, address, price, detail, headpic, name, summary and teleno. price
 * and trasdt stay text with no numeric or date parsing, and a missing key leaves its field null.
 */
package cn.torrevia.bean;

public class PeixunXinxiDetialBean {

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

        private String title;
        private String trasdt;
        private String address;
        private String price;
        private String detail;
        private String headpic;
        private String name;
        private String summary;
        private String teleno;

        public String getTitle() {
            return title;
        }

        public String getTrasdt() {
            return trasdt;
        }

        public String getAddress() {
            return address;
        }

        public String getPrice() {
            return price;
        }

        public String getDetail() {
            return detail;
        }

        public String getHeadpic() {
            return headpic;
        }

        public String getName() {
            return name;
        }

        public String getSummary() {
            return summary;
        }

        public String getTeleno() {
            return teleno;
        }
    }
}
