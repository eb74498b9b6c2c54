package com.prilaren.xefx.bean;

/** A sound file found on the phone. */
public class PhoneMedia {
    public String uri;
    public String title;
    public long duration;
}
