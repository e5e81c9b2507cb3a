/*
 * Holds the outcome of a log upload as a success flag, a numeric code, a message and an optional
 * payload. The factories set the conventions: success carries code 0, an empty message and the
 * data, while error carries the given code and message with null data. All fields are public and
 * can be changed.
 */
package com.brirolin.module.log.collection;

public class Resp<DataType> {
    static public <T> Resp<T> success(T data) {
        return new Resp<>(true, 0, "", data);
    }

    static public <T> Resp<T> error(int code, String message) {
        return new Resp<>(false, code, message, null);
    }

    public boolean success;
    public Integer code;
    public String message;
    public DataType data;

    public Resp(boolean success, Integer code, String message, DataType data) {
        this.success = success;
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public Integer getCode() {
        return code;
    }

    public DataType getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public void setData(DataType data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
