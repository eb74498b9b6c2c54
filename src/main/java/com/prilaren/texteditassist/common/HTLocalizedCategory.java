package com.prilaren.texteditassist.common;

/** A name in each language the configs carry. */
public class HTLocalizedCategory {
    public String en;
    public String zh;
    public String zhHans;
    public String zhHant;
    public String ja;
    public String ms;
    public String es;
    public String ru;
    public String in;
}
