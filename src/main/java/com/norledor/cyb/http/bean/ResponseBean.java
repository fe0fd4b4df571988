/*
 * Response envelope holding a numeric code, a message and an untyped Gson JSON payload.
 */
package com.norledor.cyb.http.bean;

import com.google.gson.JsonElement;

public class ResponseBean {

    public  int code;
    public JsonElement data;
    public String message;



}
