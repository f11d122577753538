/*
 * Gson request body describing the device: identifiers, hardware, screen, locale and distribution
 * fields. Each field is written under the key in its SerializedName annotation rather than under
 * the Java field name. Callers fill it through the setters and then serialize it; nothing here
 * checks or formats the values.
 */
package com.ucweb.net.device;

import com.google.gson.annotations.SerializedName;

public final class DeviceInfoRequest {
    @SerializedName("android_id")
    private String android_id;

    @SerializedName("baseband")
    private String baseband;

    @SerializedName("bseq")
    private String bseq;

    @SerializedName("channel")
    private String channel;

    @SerializedName("cpu")
    private String cpu;

    @SerializedName("imei")
    private String imei;

    @SerializedName("imsi")
    private String imsi;

    @SerializedName("language")
    private String language;

    @SerializedName("model")
    private String model;

    /**
     * Primitive fields such as this one, ram_size and the two screen sides are always written out,
     * as 0 when never set.
     */
    @SerializedName("os_sdk_level")
    private int os_sdk_level;

    @SerializedName("publish")
    private String publish;

    @SerializedName("ram_size")
    private long ram_size;

    /**
     * Being a boxed Boolean, this key can be absent: a null value is left out under Gson's default
     * settings, unlike a primitive false.
     */
    @SerializedName("rooted")
    private Boolean rooted;

    /**
     * Screen size travels as a string, while the pixel side lengths are ints.
     */
    @SerializedName("screen_inch")
    private String screen_inch;

    @SerializedName("screen_longside")
    private int screen_longside;

    @SerializedName("screen_shortside")
    private int screen_shortside;

    @SerializedName("serial")
    private String serial;

    @SerializedName("timezone")
    private String timezone;

    @SerializedName("user_token")
    private String user_token;
    
    @SerializedName("wifi_mac")
    private String wifi_mac;
    
    
    public DeviceInfoRequest() {
    }

    /**
     * Setter names are camel case but write the snake-case fields; only the SerializedName keys
     * decide what appears in the JSON.
     */
    public final void setUserToken(String s) {
        user_token = s;
    }

    public final void setAndroidId(String s) {
        android_id = s;
    }

    public final void setImei(String s) {
        imei = s;
    }

    public final void setImsi(String s) {
        imsi = s;
    }

    public final void setWifiMac(String s) {
        wifi_mac = s;
    }
    
    public final void setCpu(String s) {
        cpu = s;
    }

    /**
     * Takes a long, so RAM sizes beyond the int range are kept whole.
     */
    public final void setRamSize(long l) {
        ram_size = l;
    }

    public final void setOsSdkLevel(int i) {
        os_sdk_level = i;
    }

    public final void setModel(String s) {
        model = s;
    }

    public final void setScreenInch(String s) {
        screen_inch = s;
    }

    public final void setScreenShortside(int i) {
        screen_shortside = i;
    }

    public final void setScreenLongside(int i) {
        screen_longside = i;
    }

    public final void setBaseband(String s) {
        baseband = s;
    }

    public final void setSerial(String s) {
        serial = s;
    }

    public final void setPublish(String s) {
        publish = s;
    }

    public final void setChannel(String s) {
        channel = s;
    }

    public final void setLanguage(String s) {
        language = s;
    }

    public final void setTimezone(String s) {
        timezone = s;
    }

    public final void setBseq(String s) {
        bseq = s;
    }

}
