/*
 * Holds the names and prefixes that PrettyModelRewriter joins into regular expressions and tests
 * with startsWith or equals. The class is final with a private constructor, so it is used only
 * through static imports.
 */
package com.ixvitix.api.server.model.control.rewrite;

public final class ServerControlModelConstants {

  // object prefixes
  public static final String OBJECT_DESCRIPTION_CONTROL_NAME = "object";
  /**
   * Compared with startsWith, so any first element beginning with canvas1 is routed to the canvas
   * rewrite.
   */
  public static final String CANVAS_OBJECT_NAME = "canvas1";
  public static final String EFFECT_INFO_NAME = "fx_info";
  public static final String EFFECT_INFO_FX_LIBRARY_PREFIX = "fx_library";
  public static final String EFFECT_INFO_FX_PREFIX = "fx";
  public static final String CUE_PLAYBACK_PREFIX = "cue";
  public static final String CUESTACK_PLAYBACK_PREFIX = "stack";
  public static final String SOURCE_PREFIX = "source";
  public static final String LAYER_PREFIX = "layer";
  public static final String LAYER_EFFECT_PREFIX = "fx_l";
  public static final String LAYER_EFFECT_FX_INFIX = "fx";
  public static final String AUDIO_PREFIX = "audio";
  public static final String AUDIO_MIXER_NAME = "mixer";

  // gpu objects
  public static final String GPU_PREFIX = "gpu";
  public static final String GPU_DISPLAY_PREFIX = "display";
  /**
   * Same text as LAYER_PREFIX, but applied only to the second element of a canvas path.
   */
  public static final String DISPLAY_LAYER_PREFIX = "layer";
  public static final String DISPLAY_COLOR_PREFIX = "color";
  public static final String DISPLAY_WARP_PREFIX = "warp";
  public static final String DISPLAY_BLENDING_PREFIX = "blending";
  public static final String DISPLAY_KEYSTONE_PREFIX = "keystone";
  public static final String DISPLAY_POSITION_PREFIX = "position";
  public static final String DISPLAY_PROJECTION_PREFIX = "projection";
  public static final String DISPLAY_GROUPING_PREFIX = "grouping";
  public static final String DISPLAY_CROPPING_PREFIX = "cropping";
  public static final String DISPLAY_RESOLUTION_PREFIX = "resolution";
  public static final String DISPLAY_INFO_PREFIX = "info";
  public static final String DISPLAY_VIOSO_PREFIX = "vioso";
  /**
   * Joined with _(.+) to form the test image pattern, while TEST_IMAGE_PREFIX below, which already
   * includes the underscore, gates that branch.
   */
  public static final String DISPLAY_TEST_IMAGE_PREFIX= "test";

  public static final String LAYER_EFFECT_FX_NAME = "fx";
  public static final String TEST_IMAGE_PREFIX = "test_";

  public static final String CITP_NAME = "citp";

  // Netgroups
  public static final String NETGROUP_PREFIX = "netgroup";

  public static final String LTC_PREFIX = "ltc";
  public static final String TIMECODE_GENERATOR_PREFIX = "tcg";
  /**
   * netgroup also starts with this text, which is why the netgroup test comes first in the
   * rewriter.
   */
  public static final String NET_PREFIX = "net";
  /**
   * Starts with AUDIO_PREFIX, so it must be tested before that prefix.
   */
  public static final String AUDIO_DRIVER_PREFIX = "audio_driver";
  public static final String CHANNEL_PREFIX = "channel";

  private ServerControlModelConstants() {}
}
