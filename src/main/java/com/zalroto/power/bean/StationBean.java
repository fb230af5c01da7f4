/*
 * Holds one station saved by the user, with its id, Chinese and English names, picture, status and
 * a selection flag. DatabaseHelper fills it from the stationBean table and writes it back, storing
 * every field except enabled, which stays in memory only.
 */
package com.zalroto.power.bean;

public class StationBean {
    /**
     * 电站id
     */
    private int stationId;
    /**
     * 电站名称
     */
    private String stationName;
    /**
     * 电站英文名称
     */
    private String englishName;
    /**
     * 图片
     */
    private String picture;
    /**
     * 是否选中
     */
    private boolean enabled;
    /**
     * 电站状态
     */
    private int status;


    public int getStationId() {
        return stationId;
    }

    public void setStationId(int stationId) {
        this.stationId = stationId;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getStationName() {

        return stationName;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setEnglishName(String englishName) {
        this.englishName = englishName;
    }

    public String getEnglishName() {
        return englishName;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getPicture() {
        return picture;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getStatus() {

        return status;
    }
}
