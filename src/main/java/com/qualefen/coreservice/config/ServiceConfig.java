/*
 * Describes one service's settings, which Gson loads from JSON and which pass between processes as
 * a Parcelable. Three fields are read from differently named JSON keys through @SerializedName.
 * The three JsonObject fields travel through the parcel as JSON text, because a Parcel cannot hold
 * them directly, and the private constructor parses that text back. Identity rests on serviceName
 * alone, so equals and hashCode treat two configs with the same name as the same entry.
 */
package com.qualefen.coreservice.config;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class ServiceConfig implements Parcelable {
    private String serviceName;
    @SerializedName("是否启用")
    private boolean enable;
    private String service;
    @SerializedName("配置项")
    private JsonObject config;
    @SerializedName("自检项")
    private JsonObject inspection;
    private JsonObject publicConfig;

    public JsonObject getPublicConfig() {
        return publicConfig;
    }

    public void setPublicConfig(JsonObject publicConfig) {
        this.publicConfig = publicConfig;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public boolean isEnable() {
        return enable;
    }

    /**
     * True only when an inspection object exists and has at least one key; an empty object {}
     * counts as false.
     */
    public boolean isInspection() {
        return inspection != null && !inspection.keySet().isEmpty();
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public JsonObject getConfig() {
        return config;
    }

    public void setConfig(JsonObject config) {
        this.config = config;
    }

    public JsonObject getInspection() {
        return inspection;
    }

    public void setInspection(JsonObject inspection) {
        this.inspection = inspection;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ServiceConfig)) {
            return false;
        }
        ServiceConfig other = (ServiceConfig) obj;
        // Other fields such as enable or config are ignored, and TextUtils.equals also treats two
        // null names as equal.
        return TextUtils.equals(serviceName, other.getServiceName());
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Agrees with equals because the hash depends only on serviceName; for example, a null
        // name gives 31 + -1 = 30.
        return prime + ((serviceName == null) ? -1 : serviceName.hashCode());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serviceName);
        dest.writeByte((byte) (enable ? 1 : 0));
        dest.writeString(service);
        // A null object is written as an empty string, which the reader turns back into null
        // instead of parsing it.
        dest.writeString(config == null ? "" : config.toString());
        dest.writeString(inspection == null ? "" : inspection.toString());
        dest.writeString(publicConfig == null ? "" : publicConfig.toString());
    }

    /**
     * Reads the fields in the exact order writeToParcel wrote them: name, enable byte, service,
     * then the config, inspection and publicConfig text.
     */
    private ServiceConfig(Parcel in) {
        Gson gson = new Gson();
        serviceName = in.readString();
        enable = in.readByte() != 0;
        service = in.readString();
        String config = in.readString();
        if (!TextUtils.isEmpty(config)) {
            this.config = gson.fromJson(config, JsonObject.class);
        }
        String inspection = in.readString();
        if (!TextUtils.isEmpty(inspection)) {
            this.inspection = gson.fromJson(inspection, JsonObject.class);
        }
        String publicConfig = in.readString();
        if (!TextUtils.isEmpty(publicConfig)) {
            this.publicConfig = gson.fromJson(publicConfig, JsonObject.class);
        }
    }

    public static final Parcelable.Creator<ServiceConfig> CREATOR = new Parcelable.Creator<ServiceConfig>() {
        @Override
        public ServiceConfig createFromParcel(Parcel in) {
            return new ServiceConfig(in);
        }

        @Override
        public ServiceConfig[] newArray(int size) {
            return new ServiceConfig[size];
        }
    };

    @Override
    public String toString() {
        return "ServiceConfig{" +
                "serviceName='" + serviceName + '\'' +
                ", enable=" + enable +
                ", service='" + service + '\'' +
                ", config=" + config +
                ", inspection=" + inspection +
                '}';
    }
}
