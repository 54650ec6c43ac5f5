/*
 * Carries the parameters of a map download: the map's name, URL, UUID, MD5 and support type, an
 * update time, an extra item with its own id, URL and MD5, and flags for overwriting the local
 * place, old-map status and local-map presence.
 */
package com.qualefen.coreservice.client.actionbean;

public class DownloadMapBean extends BaseBean {

    private String mapName;
    private String mapUrl;
    private String mapUuid;
    private String mapMd5;
    private String mapSupportType;
    private int updateTime;
    private boolean overwriteLocalPlace;
    private String extraId;
    private String extraUrl;
    private String extraMd5;
    private boolean isOldMap;
    private boolean hasLocalMap;

    public String getMapName() {
        return mapName;
    }

    public String getMapUrl() {
        return mapUrl;
    }

    public String getMapUuid() {
        return mapUuid;
    }

    public String getMapMd5() {
        return mapMd5;
    }

    public int getUpdateTime() {
        return updateTime;
    }

    public boolean isOverwriteLocalPlace() {
        return overwriteLocalPlace;
    }

    public String getExtraMd5() {
        return extraMd5;
    }

    public String getExtraId() {
        return extraId;
    }

    public String getExtraUrl() {
        return extraUrl;
    }

    public boolean isOldMap() {
        return isOldMap;
    }

    /**
     * isOldMap is the only field with a setter in this class; the rest keep their Java defaults
     * (null, 0, false) unless assigned by other means.
     */
    public void setOldMap(boolean oldMap) {
        isOldMap = oldMap;
    }

    public String getMapSupportType() {
        return mapSupportType;
    }

    public boolean hasLocalMap() {
        return hasLocalMap;
    }
}
