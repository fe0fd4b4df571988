/*
 * Carries start and end coordinates as boxed Doubles, so a key missing from the JSON stays null,
 * not 0. naviActivity rejects a model with either end coordinate null and builds its geo URI from
 * the end pair only.
 */
package com.norledor.cyb.http.bean;

/**
 * 导航起止坐标。Field names match the page's JSON keys (start_lat, start_lng, end_lat, end_lng).
 */
public class NaviBean {

    private Double start_lat;
    private Double start_lng;
    private Double end_lat;
    private Double end_lng;

    public Double getStart_lat() {
        return start_lat;
    }

    public void setStart_lat(Double start_lat) {
        this.start_lat = start_lat;
    }

    public Double getStart_lng() {
        return start_lng;
    }

    public void setStart_lng(Double start_lng) {
        this.start_lng = start_lng;
    }

    public Double getEnd_lat() {
        return end_lat;
    }

    public void setEnd_lat(Double end_lat) {
        this.end_lat = end_lat;
    }

    public Double getEnd_lng() {
        return end_lng;
    }

    public void setEnd_lng(Double end_lng) {
        this.end_lng = end_lng;
    }
}
