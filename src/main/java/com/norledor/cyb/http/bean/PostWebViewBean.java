/*
 * A message for the page with setters only; its values leave the object only by reflection, as a
 * JSON serializer reads them, under the keys type, success, msg and data.
 */
package com.norledor.cyb.http.bean;

import java.util.HashMap;

/**
 * 发送给H5的消息
 */
public class PostWebViewBean {
    private String type;
    private boolean success;
    private String msg;
    private HashMap<String, Object> data;

    public void setType(String type) {
        this.type = type;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(HashMap<String, Object> data) {
        this.data = data;
    }
}
