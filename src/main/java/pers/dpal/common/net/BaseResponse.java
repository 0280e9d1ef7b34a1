package pers.dpal.common.net;

/**
 * The server's answer to every call: whether it succeeded, its message and code, and the payload.
 * A Java class, so that callers can read both {@code response.success} and {@code response.getSuccess()}.
 */
public class BaseResponse<T> {

    private boolean success;
    private String msg;
    private String msgCode;
    private T dataObject;

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsgCode() {
        return msgCode;
    }

    public void setMsgCode(String msgCode) {
        this.msgCode = msgCode;
    }

    public T getDataObject() {
        return dataObject;
    }

    public void setDataObject(T dataObject) {
        this.dataObject = dataObject;
    }
}
