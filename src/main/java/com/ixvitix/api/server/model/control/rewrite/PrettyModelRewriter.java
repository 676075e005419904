/*
 * Turns flat control paths whose first element is a numbered object name, such as layer3 or gpu2,
 * into nested paths built from named collections with zero-based indexes. rewrite can swap the
 * incoming root element for a fixed model element. It then picks a helper from the first element's
 * prefix, and each helper appends to one shared output list and returns whether it recognised the
 * path. When a helper returns false, rewrite copies the remaining elements unchanged, so a failing
 * helper must leave the list as it found it. Prefixes are tested in a fixed order, and longer
 * names that share a start with a shorter one (audio_driver, netgroup) come first.
 */
package com.ixvitix.api.server.model.control.rewrite;

import static com.ixvitix.api.server.model.control.rewrite.ServerControlModelConstants.*;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElement;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.ControlPathImpl;
import com.ixvitix.api.model.control.path.IndexedControlPathElementImpl;
import com.ixvitix.api.model.control.path.rewrite.ControlPathRewriteRule;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The only mutable state is rooted; the patterns and rewriteRoot are set at construction, and each
 * call builds its own output list.
 */
public class PrettyModelRewriter implements ControlPathRewriteRule {
  private static final Logger log = LoggerFactory.getLogger(PrettyModelRewriter.class);

  /**
   * One capture group of decimal digits. Every pattern is used with Matcher.matches(), so the
   * whole name must fit: layer12 gives group 12, but layer12a fails. A digit run beyond int range
   * makes Integer.parseInt throw NumberFormatException out of rewrite.
   */
  private static final String NUMERALS_REGEX = "([0-9]+)";

  private final Pattern gllObjectPattern = Pattern
      .compile(LAYER_PREFIX + NUMERALS_REGEX);

  private final Pattern sObjectPattern = Pattern.compile(SOURCE_PREFIX + NUMERALS_REGEX);

  private final Pattern audioObjectPattern = Pattern.compile(AUDIO_PREFIX + NUMERALS_REGEX);

  private final Pattern gpuObjectPattern = Pattern.compile(GPU_PREFIX + NUMERALS_REGEX);
  /**
   * Applied to the second element under a gpu, as in display1.
   */
  private final Pattern gpuDisplayObjectPattern = Pattern.compile(GPU_DISPLAY_PREFIX
      + NUMERALS_REGEX);

  /**
   * Expands to fx_l, digits, _fx, digits. For fx_l2_fx3, group 1 is the layer number 2 and group 2
   * is the effect slot 3.
   */
  private final Pattern fxObjectPattern = Pattern.compile(LAYER_EFFECT_PREFIX + NUMERALS_REGEX
      + "_" + LAYER_EFFECT_FX_INFIX + NUMERALS_REGEX);

  // fx_library_xx and fx_xx_yy should only appear within fx_info stack
  private final Pattern fxLibraryControlPattern = Pattern.compile(EFFECT_INFO_FX_LIBRARY_PREFIX
      + "_" + NUMERALS_REGEX);
  /**
   * Matches names like fx_3_5, with group 1 as the library (3) and group 2 as the slot (5).
   * fx_library_3 cannot match here because digits must follow the first underscore.
   */
  private final Pattern fxControlPattern = Pattern.compile(EFFECT_INFO_FX_PREFIX + "_"
      + NUMERALS_REGEX + "_" + NUMERALS_REGEX);

  /**
   * The display patterns from here on, and the info and vioso patterns, are matched against the
   * second element of a canvas path, not the first.
   */
  private final Pattern displayColorObjectPattern = Pattern.compile(DISPLAY_COLOR_PREFIX
      + NUMERALS_REGEX);
  private final Pattern displayWarpObjectPattern = Pattern.compile(DISPLAY_WARP_PREFIX
      + NUMERALS_REGEX);
  private final Pattern displayBlendingObjectPattern = Pattern.compile(DISPLAY_BLENDING_PREFIX
      + NUMERALS_REGEX);
  private final Pattern displayKeystoneObjectPattern = Pattern.compile(DISPLAY_KEYSTONE_PREFIX
      + NUMERALS_REGEX);
  private final Pattern displayLayerObjectPattern = Pattern.compile(DISPLAY_LAYER_PREFIX
      + NUMERALS_REGEX);
  private final Pattern displayPositioningObjectPattern = Pattern
      .compile(DISPLAY_POSITION_PREFIX + NUMERALS_REGEX);
  private final Pattern displayProjectionObjectPattern = Pattern
      .compile(DISPLAY_PROJECTION_PREFIX + NUMERALS_REGEX);
  private final Pattern displayGroupingObjectPattern = Pattern.compile(DISPLAY_GROUPING_PREFIX
      + NUMERALS_REGEX);
  private final Pattern displayCroppingObjectPattern = Pattern.compile(DISPLAY_CROPPING_PREFIX
      + NUMERALS_REGEX);
  private final Pattern displayResolutionObjectPattern = Pattern
      .compile(DISPLAY_RESOLUTION_PREFIX + NUMERALS_REGEX);
  /**
   * Unlike the numbered patterns, this captures any non-empty text after test_, so test_grid_red
   * yields the image name grid_red.
   */
  private final Pattern displayTestImageObjectPattern = Pattern
      .compile(DISPLAY_TEST_IMAGE_PREFIX + "_(.+)");
  private final Pattern cObjectPattern = Pattern.compile(CUE_PLAYBACK_PREFIX + NUMERALS_REGEX);

  private final Pattern pObjectPattern = Pattern.compile(CUESTACK_PLAYBACK_PREFIX + NUMERALS_REGEX);
  
  private final Pattern netgroupPattern = Pattern.compile(NETGROUP_PREFIX + NUMERALS_REGEX);

  private final Pattern displayInfoObjectPattern = Pattern.compile(DISPLAY_INFO_PREFIX
      + NUMERALS_REGEX);
  private final Pattern displayViosoObjectPattern = Pattern.compile(DISPLAY_VIOSO_PREFIX
      + NUMERALS_REGEX);

  /**
   * Used by rewriteGeneric and the audio driver branches. Each is matched against the whole first
   * element.
   */
  private final Pattern ltcPattern = Pattern.compile(LTC_PREFIX + NUMERALS_REGEX);
  private final Pattern tcgPattern = Pattern.compile(TIMECODE_GENERATOR_PREFIX + NUMERALS_REGEX);
  private final Pattern netPattern = Pattern.compile(NET_PREFIX + NUMERALS_REGEX);
  private final Pattern audioDriverPattern = Pattern.compile(AUDIO_DRIVER_PREFIX + NUMERALS_REGEX);
  /**
   * Matched against the second element of an audio_driver path, as in channel4.
   */
  private final Pattern channelPattern = Pattern.compile(CHANNEL_PREFIX + NUMERALS_REGEX);

  /**
   * One shared instance is placed at the front of every rooted result, in place of whatever root
   * the incoming path had.
   */
  private final ControlPathElementImpl rewriteRoot = new ControlPathElementImpl("model");

  /**
   * Read on each rewrite call. When true, the input's first element counts as a root and is
   * dropped, and the output begins with rewriteRoot.
   */
  private boolean rooted;

  public PrettyModelRewriter() {
    this(true);
  }

  public PrettyModelRewriter(final boolean rooted) {
    this.rooted = rooted;
  }

  public boolean isRooted() {
    return rooted;
  }

  public void setRooted(final boolean rooted) {
    this.rooted = rooted;
  }

  /**
   * Rooted example: elements [root, layer2, opacity] are trimmed to [layer2, opacity],
   * rewriteLayer turns layer2 into layers index 1, and the result is [model, layers[1], opacity].
   * A name that no branch claims comes out as model followed by the same elements.
   */
  @Override
  public ControlPath rewrite(final ControlPath original) {
    ControlPath path;
    if (rooted) {

      // trim the leading root element
      path = original.getSubpath(1);
    } else {
      path = original;
    }

    // Each helper appends here, and the fallback copy below relies on a helper adding nothing when
    // it returns false.
    final List<ControlPathElement> elements = new ArrayList<>(10);

    if (rooted) {

      // always add the root of the canonical model
      elements.add(rewriteRoot);
    }

    // This is the length after trimming, so in rooted mode it excludes the incoming root.
    final int length = path.getLength();

    boolean rewritten = false;

    // An empty path yields only the model root in rooted mode, or an empty path otherwise.
    if (length > 0) {
      // The branches below test this name in order. netgroup is tested before net, because
      // netgroup1 starts with net but fails net([0-9]+) and would then be copied unchanged.
      // canvas1 is tested with startsWith, so longer names that begin with canvas1 also go to
      // rewriteCanvas.
      final String objectElementString = path.getPathElement(0).getNodeName();

      // This is an exact comparison, so only fx_info itself takes this branch.
      if (EFFECT_INFO_NAME.equals(objectElementString)) {

        // rewriting for fx_info

        rewritten = rewriteEffectInfo(path, length, elements);
      } else

      // audio_drivers
      if (objectElementString.startsWith(AUDIO_DRIVER_PREFIX)) {

        // This branch sits ahead of the audio test, because audio_driver1 also starts with audio
        // but would not match audio([0-9]+). A lone driver element goes to the generic rewrite.
        if (length > 1) {
          final String subElementString = path.getPathElement(1).getNodeName();

          if (subElementString.startsWith(CHANNEL_PREFIX)) {
            // The branch is chosen by prefix only. If the second element starts with channel but
            // is not channel followed by digits, the helper returns false and the whole path is
            // copied unchanged, without the generic driver rewrite.
            rewritten = rewriteAudioDriverChannel(objectElementString, path, length, elements);
          } else {
            // For example, audio_driver2/settings becomes audio_drivers[1]/settings.
            rewritten = rewriteGeneric(audioDriverPattern, "audio_drivers", objectElementString,
                path, length, elements);
          }
        } else {
          rewritten = rewriteGeneric(audioDriverPattern, "audio_drivers", objectElementString,
              path, length, elements);
        }
      } else
      // gll objects
      if (objectElementString.startsWith(LAYER_PREFIX)) {

        // rewriting for gll objects
        rewritten = rewriteLayer(objectElementString, path, length, elements);
      } else
      // source objects
      if (objectElementString.startsWith(SOURCE_PREFIX)) {

        // rewriting for playback sources
        rewritten = rewritePlayback(objectElementString, path, length, elements);
      } else
      // FX
      if (objectElementString.startsWith(LAYER_EFFECT_PREFIX)) {

        // rewriting for effect control
        rewritten = rewriteFx(objectElementString, path, length, elements);
      } else
      // Audio
      if (objectElementString.startsWith(AUDIO_PREFIX)) {

        // rewriting for audio control
        rewritten = rewriteAudio(objectElementString, path, length, elements);
      } else
      // GPUs
      if (objectElementString.startsWith(GPU_PREFIX)) {

        // rewriting for gpu control
        rewritten = rewriteGpu(objectElementString, path, length, elements);
      } else
      // Canvas
      if (objectElementString.startsWith(CANVAS_OBJECT_NAME)) {

        // rewriting for canvas control
        rewritten = rewriteCanvas(path, length, elements);
      } else
      // cue playbacks
      if (objectElementString.startsWith(CUE_PLAYBACK_PREFIX)) {

        // rewriting for cue playback
        rewritten = rewriteCuePlayback(objectElementString, path, length, elements);
      } else
      // cuestack playbacks
      if (objectElementString.startsWith(CUESTACK_PLAYBACK_PREFIX)) {

        // rewriting for cuestack playback
        rewritten = rewriteStackPlayback(objectElementString, path, length, elements);
      } else
      // Netgroups
      if (objectElementString.startsWith(NETGROUP_PREFIX)) {

        // rewriting for netgroup control
        rewritten = rewriteGeneric(netgroupPattern, "netgroups", objectElementString, path, length, elements);
      } else

      // LTC
      if (objectElementString.startsWith(LTC_PREFIX)) {

        // rewriting for ltc
        rewritten = rewriteGeneric(ltcPattern, "ltcs", objectElementString, path, length, elements);
      } else

      // timecode generator
      if (objectElementString.startsWith(TIMECODE_GENERATOR_PREFIX)) {

        // rewriting for timecode generators
        rewritten = rewriteGeneric(tcgPattern, "timecode_generators", objectElementString, path,
            length, elements);
      } else
      // NET
      if (objectElementString.startsWith(NET_PREFIX)) {

        // rewriting for nets
        rewritten = rewriteGeneric(netPattern, "nets", objectElementString, path, length, elements);
      }

      // This is the fallback both for names no branch claims and for helpers that return false.
      // For example, rooted [root, citp, x] becomes [model, citp, x].
      if (!rewritten) {

        // add directly
        for (int i = 0; i < length; ++i) {
          elements.add(path.getPathElement(i));
        }
      }
    }

    // construct rewritten control path
    return new ControlPathImpl(elements);
  }

  /**
   * fx_info/fx_library_3/... becomes fx_info, libraries[2], ... and fx_info/fx_3_5/... becomes
   * fx_info, libraries[2], effects[4], .... A lone fx_info, or a control matching neither pattern,
   * returns false with nothing added.
   */
  private boolean rewriteEffectInfo(final ControlPath path, final int length,
      final List<ControlPathElement> elements) {
    boolean rewritten;
    rewritten = false;
    if (length > 1) {
      // fx info part
      final ControlPathElement controlElement = path.getPathElement(1);
      final String controlElementString = controlElement.getNodeName();

      Matcher matcher = fxLibraryControlPattern.matcher(controlElementString);

      if (matcher.matches()) {
        elements.add(new ControlPathElementImpl(EFFECT_INFO_NAME));

        // Names are one-based and indexes zero-based, hence the minus one. A number of 0 would
        // give index -1, and no range check is made here or in the other helpers.
        final int libNumber = Integer.parseInt(matcher.group(1));
        final IndexedControlPathElementImpl libElement = new IndexedControlPathElementImpl("libraries",
            libNumber - 1);
        elements.add(libElement);

        // Copying starts at 2 because both fx_info and the control name have been replaced by the
        // elements above.
        for (int i = 2; i < length; ++i) {
          elements.add(path.getPathElement(i));
        }

        rewritten = true;
      } else {
        matcher = fxControlPattern.matcher(controlElementString);

        if (matcher.matches()) {
          elements.add(new ControlPathElementImpl(EFFECT_INFO_NAME));

          final int libNumber = Integer.parseInt(matcher.group(1));
          final IndexedControlPathElementImpl libElement = new IndexedControlPathElementImpl(
              "libraries", libNumber - 1);
          elements.add(libElement);

          final int slotNumber = Integer.parseInt(matcher.group(2));
          final IndexedControlPathElementImpl fxElement = new IndexedControlPathElementImpl("effects",
              slotNumber - 1);
          elements.add(fxElement);

          for (int i = 2; i < length; ++i) {
            elements.add(path.getPathElement(i));
          }
          rewritten = true;
        }
      }
    }
    return rewritten;
  }

  /**
   * Only the first element is rewritten and the rest is copied from index 1: layer3/opacity
   * becomes layers[2]/opacity.
   */
  private boolean rewriteLayer(final String objectElementString, final ControlPath path,
      final int length, final List<ControlPathElement> elements) {

    final Matcher matcher = gllObjectPattern.matcher(objectElementString);

    boolean rewritten = false;

    if (matcher.matches()) {
      rewritten = true;

      final int layerNumber = Integer.parseInt(matcher.group(1));
      final IndexedControlPathElementImpl layerElement = new IndexedControlPathElementImpl("layers",
          layerNumber - 1);
      elements.add(layerElement);

      if (length > 1) {
        for (int i = 1; i < length; ++i) {
          elements.add(path.getPathElement(i));
        }
      }
    }
    return rewritten;
  }

  /**
   * A source object is addressed as the source child of the layer with the same number:
   * source4/file becomes layers[3]/source/file.
   */
  private boolean rewritePlayback(final String objectElementString, final ControlPath path,
      final int length, final List<ControlPathElement> elements) {
    final Matcher matcher = sObjectPattern.matcher(objectElementString);

    boolean rewritten = false;

    if (matcher.matches()) {
      rewritten = true;

      final int layerNumber = Integer.parseInt(matcher.group(1));
      final IndexedControlPathElementImpl layerElement = new IndexedControlPathElementImpl("layers",
          layerNumber - 1);
      elements.add(layerElement);

      elements.add(new ControlPathElementImpl("source"));

      if (length > 1) {
        for (int i = 1; i < length; ++i) {
          elements.add(path.getPathElement(i));
        }
      }
    }
    return rewritten;
  }

  /**
   * The AUDIO_PREFIX text itself becomes the child name: audio2/volume becomes
   * layers[1]/audio/volume.
   */
  private boolean rewriteAudio(final String objectElementString, final ControlPath path,
      final int length, final List<ControlPathElement> elements) {
    final Matcher matcher = audioObjectPattern.matcher(objectElementString);

    boolean rewritten = false;

    if (matcher.matches()) {
      rewritten = true;

      final int layerNumber = Integer.parseInt(matcher.group(1));
      final IndexedControlPathElementImpl layerElement = new IndexedControlPathElementImpl(
          "layers", layerNumber - 1);
      elements.add(layerElement);

      elements.add(new ControlPathElementImpl(AUDIO_PREFIX));

      if (length > 1) {
        for (int i = 1; i < length; ++i) {
          elements.add(path.getPathElement(i));
        }
      }
    }
    return rewritten;
  }

  /**
   * fx_l2_fx3 alone becomes layers[1]/effects[2]. A longer path is accepted only when its second
   * element is exactly fx, which is dropped: fx_l2_fx3/fx/mix becomes layers[1]/effects[2]/mix.
   */
  private boolean rewriteFx(final String objectElementString, final ControlPath path,
      final int length, final List<ControlPathElement> elements) {
    boolean rewritten;
    final Matcher matcher = fxObjectPattern.matcher(objectElementString);
    rewritten = false;

    if (matcher.matches()) {

      final int layerNumber = Integer.parseInt(matcher.group(1));
      final int effectSlotNumber = Integer.parseInt(matcher.group(2));

      final IndexedControlPathElementImpl layerElement = new IndexedControlPathElementImpl("layers",
          layerNumber - 1);
      elements.add(layerElement);

      final IndexedControlPathElementImpl effectSlotElement = new IndexedControlPathElementImpl(
          "effects", effectSlotNumber - 1);
      elements.add(effectSlotElement);

      if (length == 1) {
        rewritten = true;
      } else {
        final String fxPart = path.getPathElement(1).getNodeName();

        if (LAYER_EFFECT_FX_NAME.equals(fxPart)) {

          for (int i = 2; i < length; ++i) {
            elements.add(path.getPathElement(i));
          }
          rewritten = true;
        } else {
          // Removes the two elements added above, so that the fallback in rewrite copies onto the
          // list as it was before this call. For example, fx_l2_fx3/bypass comes out unchanged.
          elements.remove(elements.size() - 1);
          elements.remove(elements.size() - 1);
        }
      }
    }
    return rewritten;
  }

  /**
   * gpu2 becomes gpus[1], and a second element display1 is replaced by displays[0]:
   * gpu2/display1/gamma becomes gpus[1]/displays[0]/gamma. A second element that starts with
   * display but has no trailing number, or any other name, is copied as is. The method returns
   * true whenever the gpu name matches.
   */
  private boolean rewriteGpu(final String objectElementString, final ControlPath path,
      final int length, final List<ControlPathElement> elements) {
    boolean rewritten;
    final Matcher matcher = gpuObjectPattern.matcher(objectElementString);

    rewritten = false;

    if (matcher.matches()) {
      rewritten = true;

      final int gpuNumber = Integer.parseInt(matcher.group(1));
      final IndexedControlPathElementImpl gpuElement = new IndexedControlPathElementImpl("gpus",
          gpuNumber - 1);
      elements.add(gpuElement);

      if (length > 1) {
        final String gpuPart = path.getPathElement(1).getNodeName();

        if (gpuPart.startsWith("display")) {
          final Matcher displayMatcher = gpuDisplayObjectPattern.matcher(gpuPart);

          if (displayMatcher.matches()) {
            final int displayNumber = Integer.parseInt(displayMatcher.group(1));
            final IndexedControlPathElementImpl displayElement = new IndexedControlPathElementImpl(
                "displays", displayNumber - 1);
            elements.add(displayElement);

            for (int i = 2; i < length; ++i) {
              elements.add(path.getPathElement(i));
            }
          } else {
            for (int i = 1; i < length; ++i) {
              elements.add(path.getPathElement(i));
            }
          }
        } else {
          for (int i = 1; i < length; ++i) {
            elements.add(path.getPathElement(i));
          }
        }
      }
    }
    return rewritten;
  }

  /**
   * The canvas element itself is dropped, and the second element picks the target. A numbered
   * display setting such as warp2 becomes displays[1]/warp, layer3 becomes layers[2]/timing, and
   * test_<image> stays under canvas1/test_images. Each branch returns as soon as it rewrites. A
   * name that starts with a prefix but fails its pattern moves on to the later tests.
   */
  private boolean rewriteCanvas(final ControlPath path, final int length,
      final List<ControlPathElement> elements) {
    if (length > 1) {
      final String part = path.getPathElement(1).getNodeName();

      if (part.startsWith(DISPLAY_COLOR_PREFIX)) {
        final Matcher matcher = displayColorObjectPattern.matcher(part);
        if (matcher.matches()) {
          final int displayNumber = Integer.parseInt(matcher.group(1));
          final IndexedControlPathElementImpl displayElement = new IndexedControlPathElementImpl(
              "displays", displayNumber - 1);
          elements.add(displayElement);

          // The child name reuses the prefix text: color2/gain becomes displays[1]/color/gain.
          final ControlPathElement color = new ControlPathElementImpl(DISPLAY_COLOR_PREFIX);
          elements.add(color);

          for (int i = 2; i < length; ++i) {
            elements.add(path.getPathElement(i));
          }

          return true;
        }
      }

      if (part.startsWith(DISPLAY_WARP_PREFIX)) {
        final Matcher matcher = displayWarpObjectPattern.matcher(part);
        if (matcher.matches()) {
          final int displayNumber = Integer.parseInt(matcher.group(1));
          final IndexedControlPathElementImpl displayElement = new IndexedControlPathElementImpl(
              "displays", displayNumber - 1);
          elements.add(displayElement);

          final ControlPathElement warping = new ControlPathElementImpl(DISPLAY_WARP_PREFIX);
          elements.add(warping);

          for (int i = 2; i < length; ++i) {
            elements.add(path.getPathElement(i));
          }

          return true;
        }
      }

      if (part.startsWith(DISPLAY_BLENDING_PREFIX)) {
        final Matcher matcher = displayBlendingObjectPattern.matcher(part);
        if (matcher.matches()) {
          final int displayNumber = Integer.parseInt(matcher.group(1));
          final IndexedControlPathElementImpl displayElement = new IndexedControlPathElementImpl(
              "displays", displayNumber - 1);
          elements.add(displayElement);

          final ControlPathElement blending = new ControlPathElementImpl(DISPLAY_BLENDING_PREFIX);
          elements.add(blending);

          for (int i = 2; i < length; ++i) {
            elements.add(path.getPathElement(i));
          }
          return true;
        }
      }

      if (part.startsWith(DISPLAY_KEYSTONE_PREFIX)) {
        final Matcher matcher = displayKeystoneObjectPattern.matcher(part);
        if (matcher.matches()) {
          final int displayNumber = Integer.parseInt(matcher.group(1));
          final IndexedControlPathElementImpl displayElement = new IndexedControlPathElementImpl(
              "displays", displayNumber - 1);
          elements.add(displayElement);

          final ControlPathElement keystone = new ControlPathElementImpl(DISPLAY_KEYSTONE_PREFIX);
          elements.add(keystone);

          for (int i = 2; i < length; ++i) {
            elements.add(path.getPathElement(i));
          }
          return true;
        }
      }

      if (part.startsWith(DISPLAY_LAYER_PREFIX)) {
        final Matcher matcher = displayLayerObjectPattern.matcher(part);
        if (matcher.matches()) {
          final int layerNumber = Integer.parseInt(matcher.group(1));
          final IndexedControlPathElementImpl layerElement = new IndexedControlPathElementImpl(
              "layers", layerNumber - 1);
          elements.add(layerElement);

          // Canvas layer entries map to a timing child of the layer, not to a display:
          // layer3/offset becomes layers[2]/timing/offset.
          final ControlPathElement layer = new ControlPathElementImpl("timing");
          elements.add(layer);

          for (int i = 2; i < length; ++i) {
            elements.add(path.getPathElement(i));
          }
          return true;
        }
      }

      if (part.startsWith(DISPLAY_POSITION_PREFIX)) {
        final Matcher matcher = displayPositioningObjectPattern.matcher(part);
        if (matcher.matches()) {
          final int displayNumber = Integer.parseInt(matcher.group(1));
          final IndexedControlPathElementImpl displayElement = new IndexedControlPathElementImpl(
              "displays", displayNumber - 1);
          elements.add(displayElement);

          final ControlPathElement positioning = new ControlPathElementImpl("position");
          elements.add(positioning);

          for (int i = 2; i < length; ++i) {
            elements.add(path.getPathElement(i));
          }
          return true;
        }
      }

      if (part.startsWith(DISPLAY_PROJECTION_PREFIX)) {
        final Matcher matcher = displayProjectionObjectPattern.matcher(part);
        if (matcher.matches()) {
          final int displayNumber = Integer.parseInt(matcher.group(1));
          final IndexedControlPathElementImpl displayElement = new IndexedControlPathElementImpl(
              "displays", displayNumber - 1);
          elements.add(displayElement);

          final ControlPathElement projection = new ControlPathElementImpl("projection");
          elements.add(projection);

          for (int i = 2; i < length; ++i) {
            elements.add(path.getPathElement(i));
          }
          return true;
        }
      }

      if (part.startsWith(DISPLAY_GROUPING_PREFIX)) {
        final Matcher matcher = displayGroupingObjectPattern.matcher(part);
        if (matcher.matches()) {
          final int displayNumber = Integer.parseInt(matcher.group(1));
          final IndexedControlPathElementImpl displayElement = new IndexedControlPathElementImpl(
              "displays", displayNumber - 1);
          elements.add(displayElement);

          final ControlPathElement grouping = new ControlPathElementImpl("grouping");
          elements.add(grouping);

          for (int i = 2; i < length; ++i) {
            elements.add(path.getPathElement(i));
          }
          return true;
        }
      }

      if (part.startsWith(DISPLAY_CROPPING_PREFIX)) {
        final Matcher matcher = displayCroppingObjectPattern.matcher(part);
        if (matcher.matches()) {
          final int displayNumber = Integer.parseInt(matcher.group(1));
          final IndexedControlPathElementImpl displayElement = new IndexedControlPathElementImpl(
              "displays", displayNumber - 1);
          elements.add(displayElement);

          final ControlPathElement cropping = new ControlPathElementImpl("cropping");
          elements.add(cropping);

          for (int i = 2; i < length; ++i) {
            elements.add(path.getPathElement(i));
          }
          return true;
        }
      }

      if (part.startsWith(DISPLAY_RESOLUTION_PREFIX)) {
        final Matcher matcher = displayResolutionObjectPattern.matcher(part);
        if (matcher.matches()) {
          final int displayNumber = Integer.parseInt(matcher.group(1));
          final IndexedControlPathElementImpl displayElement = new IndexedControlPathElementImpl(
              "displays", displayNumber - 1);
          elements.add(displayElement);

          final ControlPathElement resolution = new ControlPathElementImpl("resolution");
          elements.add(resolution);

          for (int i = 2; i < length; ++i) {
            elements.add(path.getPathElement(i));
          }
          return true;
        }
      }

      if (part.startsWith(DISPLAY_INFO_PREFIX)) {
        final Matcher matcher = displayInfoObjectPattern.matcher(part);
        if (matcher.matches()) {
          final int displayNumber = Integer.parseInt(matcher.group(1));
          final IndexedControlPathElementImpl displayElement = new IndexedControlPathElementImpl(
              "displays", displayNumber - 1);
          elements.add(displayElement);

          final ControlPathElement info = new ControlPathElementImpl(DISPLAY_INFO_PREFIX);
          elements.add(info);

          for (int i = 2; i < length; ++i) {
            elements.add(path.getPathElement(i));
          }
          return true;
        }
      }

      if (part.startsWith(DISPLAY_VIOSO_PREFIX)) {
        final Matcher matcher = displayViosoObjectPattern.matcher(part);
        if (matcher.matches()) {
          final int displayNumber = Integer.parseInt(matcher.group(1));
          final IndexedControlPathElementImpl displayElement = new IndexedControlPathElementImpl(
              "displays", displayNumber - 1);
          elements.add(displayElement);

          final ControlPathElement info = new ControlPathElementImpl(DISPLAY_VIOSO_PREFIX);
          elements.add(info);

          for (int i = 2; i < length; ++i) {
            elements.add(path.getPathElement(i));
          }
          return true;
        }
      }
      
      // The branch is gated on test_ while the pattern is test_(.+), so test_grid gives the image
      // name grid. This is the only branch that keeps a canvas element, and it writes
      // CANVAS_OBJECT_NAME instead of copying the input's name.
      if (part.startsWith(TEST_IMAGE_PREFIX)) {
        final Matcher matcher = displayTestImageObjectPattern.matcher(part);
        if (matcher.matches()) {
          final String imageName = matcher.group(1);
          
          final ControlPathElement canvasElement = new ControlPathElementImpl(CANVAS_OBJECT_NAME);
          elements.add(canvasElement);
          
          final ControlPathElement testImageElement = new ControlPathElementImpl("test_images");
          elements.add(testImageElement);
          
          // When the lookup returns null, the category level is left out, giving
          // canvas1/test_images/grid.
          final String categoryName = TestImageCategoryMap.getInstance().getCategoryForImage(imageName);
          
          if (categoryName != null) {
            elements.add(new ControlPathElementImpl(categoryName));
          }
          
          final ControlPathElement imageElement = new ControlPathElementImpl(imageName);
          elements.add(imageElement);

          for (int i = 2; i < length; ++i) {
            elements.add(path.getPathElement(i));
          }
        
          return true;
        }
      }
    }
    // Reached for a lone canvas element or an unrecognised second element, with nothing added to
    // the list.
    return false;
  }

  /**
   * Cue playbacks are nested under a fixed cue_system element: cue2/go becomes
   * cue_system/cue_playbacks[1]/go.
   */
  private boolean rewriteCuePlayback(final String objectElementString, final ControlPath path,
      final int length, final List<ControlPathElement> elements) {
    final Matcher matcher = cObjectPattern.matcher(objectElementString);

    boolean rewritten = false;

    if (matcher.matches()) {
      rewritten = true;
      final int layerNumber = Integer.parseInt(matcher.group(1));

      final ControlPathElement cueSystem = new ControlPathElementImpl("cue_system");
      elements.add(cueSystem);

      final IndexedControlPathElementImpl cuePlaybackElement = new IndexedControlPathElementImpl(
          "cue_playbacks", layerNumber - 1);
      elements.add(cuePlaybackElement);

      if (length > 1) {
        for (int i = 1; i < length; ++i) {
          elements.add(path.getPathElement(i));
        }
      }
    }
    return rewritten;
  }

  /**
   * Same shape as rewriteCuePlayback, but into stack_playbacks: stack3/go becomes
   * cue_system/stack_playbacks[2]/go.
   */
  private boolean rewriteStackPlayback(final String objectElementString, final ControlPath path,
      final int length, final List<ControlPathElement> elements) {
    final Matcher matcher = pObjectPattern.matcher(objectElementString);

    boolean rewritten = false;

    if (matcher.matches()) {
      rewritten = true;
      final int layerNumber = Integer.parseInt(matcher.group(1));

      final ControlPathElement cueSystem = new ControlPathElementImpl("cue_system");
      elements.add(cueSystem);

      final IndexedControlPathElementImpl cuePlaybackElement = new IndexedControlPathElementImpl(
          "stack_playbacks", layerNumber - 1);
      elements.add(cuePlaybackElement);

      if (length > 1) {
        for (int i = 1; i < length; ++i) {
          elements.add(path.getPathElement(i));
        }
      }
    }
    return rewritten;
  }

  /**
   * Serves objects that need only a collection and an index. With ltcPattern and ltcs, ltc2/state
   * becomes ltcs[1]/state. It returns false with nothing added when the whole name does not match,
   * such as netgroup1 against the net pattern.
   */
  private boolean rewriteGeneric(final Pattern pattern, final String collectionName,
      final String objectElementString, final ControlPath path, final int length,
      final List<ControlPathElement> elements) {
    final Matcher matcher = pattern.matcher(objectElementString);

    boolean rewritten = false;

    if (matcher.matches()) {
      rewritten = true;

      final int number = Integer.parseInt(matcher.group(1));
      final IndexedControlPathElementImpl element = new IndexedControlPathElementImpl(collectionName,
          number - 1);
      elements.add(element);

      if (length > 1) {
        for (int i = 1; i < length; ++i) {
          elements.add(path.getPathElement(i));
        }
      }
    }
    return rewritten;
  }

  /**
   * Needs at least two elements, which the caller checks before choosing this method:
   * audio_driver1/channel4/gain becomes audio_drivers[0]/channels[3]/gain. Nothing is added if
   * either name fails its pattern.
   */
  private boolean rewriteAudioDriverChannel(final String objectElementString, final ControlPath path, final int length,
      final List<ControlPathElement> elements) {
    final Matcher matcher = audioDriverPattern.matcher(objectElementString);

    boolean rewritten = false;

    if (matcher.matches()) {
      final int driverNumber = Integer.parseInt(matcher.group(1));
      
      final String subElementString = path.getPathElement(1).getNodeName();
      final Matcher channelMatcher = channelPattern.matcher(subElementString);
      
      if (channelMatcher.matches()) {
        final int number = Integer.parseInt(channelMatcher.group(1));
        
        rewritten = true;

        final IndexedControlPathElementImpl element = new IndexedControlPathElementImpl("audio_drivers",
            driverNumber - 1);
        elements.add(element);

        final IndexedControlPathElementImpl channelElement = new IndexedControlPathElementImpl("channels",
            number - 1);
        elements.add(channelElement);
        
        // Always true when reached from rewrite. Copying starts at 2 because both the driver and
        // the channel names were replaced.
        if (length > 1) {
          for (int i = 2; i < length; ++i) {
            elements.add(path.getPathElement(i));
          }
        }
      }
    }
    return rewritten;
  }
}
