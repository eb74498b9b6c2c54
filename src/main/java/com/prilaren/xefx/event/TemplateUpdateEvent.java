package com.prilaren.xefx.event;

/** Posted when a newer template_config_v2.json was loaded. */
public class TemplateUpdateEvent {
}
