package com.cynora.core.content.obj;

/**
 * size is the screen size class (Configuration.SCREENLAYOUT_SIZE_*), version the SDK level.
 */
public class Device {
    public String udid;
    public Integer size;
    public String vendor;
    public String model;
    public Integer version;
}
