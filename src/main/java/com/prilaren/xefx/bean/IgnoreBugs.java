package com.prilaren.xefx.bean;

import java.util.List;

/** ignore_bugs.json: crash messages that are not reported. */
public class IgnoreBugs {
    public List<String> bugs;
}
