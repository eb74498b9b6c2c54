/*
 * Four rotation steps in quarter turns, from none to 270 degrees.
 */
package com.prilaren.pluggingartifacts.video.filter;

/**
 * 旋转角度。
 */
public enum Rotation {
  NORMAL,
  ROTATION_90,
  ROTATION_180,
  ROTATION_270,
}
