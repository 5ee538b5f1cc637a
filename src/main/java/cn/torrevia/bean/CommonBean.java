/*
 * Generic reply whose result is a single string, held beside the status code and message;
 * setResult lets a caller overwrite that string after parsing.
 */
package cn.torrevia.bean;

public class CommonBean {

    private int code;
    private String msg;
    private String result;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
