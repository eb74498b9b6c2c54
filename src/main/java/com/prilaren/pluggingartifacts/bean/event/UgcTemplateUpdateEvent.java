package com.prilaren.pluggingartifacts.bean.event;

/**
 * Posted on EventBus when a newer gp_ugc_templates.json has been loaded.
 */
public class UgcTemplateUpdateEvent {
}
