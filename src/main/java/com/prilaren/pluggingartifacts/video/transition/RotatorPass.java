package com.prilaren.pluggingartifacts.video.transition;

import com.prilaren.pluggingartifacts.video.filter.GlFilter;

/**
 * RotateTransition's last pass: draws its input on the quad turned by the vertex matrix.
 */
public class RotatorPass extends GlFilter {
}
