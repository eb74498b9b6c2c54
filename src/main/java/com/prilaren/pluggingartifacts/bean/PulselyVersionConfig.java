package com.prilaren.pluggingartifacts.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * gp_pulsely_version.json: the versions of the template configs.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PulselyVersionConfig {
    public int templateVersion;
    public int ugcTemplateVersion;
}
