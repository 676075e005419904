package com.ixvitix.api.version;

/**
 * A NetBeans IDE compatible version number.
 * <p>
 * A NetBeans compatible version consists only of five numeric components: major, minor, patch,
 * hotfix and build, e.g. "2.0.3.4.1220". This version number is NetBeans compatible by providing
 * the following special support:
 * <ul>
 * <li>Identification of snapshot versions</li>
 * <li>Special handling of the build component to describe a main and a secondary build type,
 * e.g. beta3 (main build type) with FINAL (secondary build type) becomes build number 403800.</li>
 * </ul>
 */
public class NbiVersionNumber extends BaseNumericVersionNumber {

  /**
   * The build component packs two build types as main * 1000 + secondary, and each type value is
   * quality * 100 + iteration. For example, beta3 with FINAL gives (4 * 100 + 3) * 1000 + (8 * 100
   * + 0) = 403800.
   */
  private static final int MAIN_BUILD_TYPE_MULTIPLIER = 1000;
  private static final int SECONDARY_BUILD_TYPE_MULTIPLIER = 1;
  private static final int NUMERIC_QUALITY_MULTIPLIER = 100;
  /**
   * Iterations above 99 are rejected, so an iteration stays inside the hundred reserved for its
   * quality code.
   */
  private static final int MAX_CONVERTIBLE_ITERATION = 99;
  /**
   * A higher quality code gives a larger build number for the same iteration.
   */
  private static final int NUMERIC_QUALITY_VALUE_ALPHA = 2;
  private static final int NUMERIC_QUALITY_VALUE_BETA = 4;
  private static final int NUMERIC_QUALITY_VALUE_MILESTONE = 5;
  private static final int NUMERIC_QUALITY_VALUE_RC = 6;
  private static final int NUMERIC_QUALITY_VALUE_SNAPSHOT = 7;
  private static final int NUMERIC_QUALITY_VALUE_RELEASE = 8;
  private static final int NUMERIC_QUALITY_VALUE_DEBUG = 9;
  private static final int NUMERIC_QUALITY_VALUE_HOTFIX = 10;
  private static final int NUMERIC_VALUE_OTHER = 0;

  /** The Java serialization version unique identifier for this class. */
  private static final long serialVersionUID = 1L;

  /**
   * Instances come from the create factories, which check or build the five components.
   */
  protected NbiVersionNumber(BaseNumericVersionNumber base) {
    super(base);
  }

  /**
   * Create a new NbiVersionNumber from a version string.
   *
   * @param string the NBI compatible version string
   * @return the NbiVersionNumber instance, never {@code null}
   * @throws IllegalArgumentException if {@code string} does not have exactly 5 components
   */
  public static NbiVersionNumber create(String string) {
    BaseNumericVersionNumber base = BaseNumericVersionNumber.defaultParseVersionString(string);
    // Any count other than five is rejected, including four-part versions.
    if (base.getComponentCount() != 5) {
      throw new IllegalArgumentException("Invalid GUI version [" + string + "] - 5 components required");
    }
    return new NbiVersionNumber(base);
  }

  /**
   * Create a new NbiVersionNumber from a VersionNumber standard type.
   *
   * @param standardVersionNumber the standard version number type, used as the source when
   *     calculating the NBI type version.
   * @return the NbiVersionNumber instance, never {@code null}
   */
  public static NbiVersionNumber create(VersionNumber standardVersionNumber) {
    // The snapshot flag is carried over, and the build component is derived from the build types.
    BaseNumericVersionNumber base = new BaseNumericVersionNumber(createVersionComponents(standardVersionNumber), standardVersionNumber.isSnapshot(), null);
    return new NbiVersionNumber(base);
  }

  /**
   * Creates a new {@link NbiVersionNumber} with forced non-snapshot status.
   *
   * @param standardVersionNumber the standard version number type, never {@code null}
   * @return the {@link NbiVersionNumber} instance, never {@code null}
   */
  public static NbiVersionNumber createWithoutSnapshot(VersionNumber standardVersionNumber) {
    // Same components as create(VersionNumber), but the snapshot flag is always false.
    BaseNumericVersionNumber base = new BaseNumericVersionNumber(createVersionComponents(standardVersionNumber), false, null);
    return new NbiVersionNumber(base);
  }

  /**
   * Throws if there is no build type, if a FINAL main type has a secondary, or if an iteration
   * exceeds 99.
   */
  private static NumericVersionComponent[] createVersionComponents(VersionNumber standardVersionNumber) {
    int buildTypeCount = standardVersionNumber.getBuildTypeCount();
    if (buildTypeCount < 1) {
      throw new IllegalArgumentException("A version with at least one build type required");
    }
    BuildType mainBuildType = standardVersionNumber.getBuildTypeAt(0);
    BuildType secondaryBuildType;
    // Only the first two build types are used; any further ones are ignored.
    if (buildTypeCount > 1) {
      if (mainBuildType.getQuality() == BuildQuality.FINAL) {
        throw new IllegalArgumentException("A secondary build type is not allowed on a FINAL main type");
      }
      secondaryBuildType = standardVersionNumber.getBuildTypeAt(1);
    } else if (mainBuildType.getQuality() == BuildQuality.FINAL) {
      // A lone FINAL gives 800 * 1000 + 0 = 800000.
      secondaryBuildType = null;
    } else {
      secondaryBuildType = BuildType.FINAL;
    }
    int buildTypeNumericForm = buildTypeToNumericForm(mainBuildType, secondaryBuildType);
    return new NumericVersionComponent[] {
      new NumericVersionComponentImpl(NumericVersionComponentType.MAJOR, standardVersionNumber.getMajor()),
      new NumericVersionComponentImpl(NumericVersionComponentType.MINOR, standardVersionNumber.getMinor()),
      new NumericVersionComponentImpl(NumericVersionComponentType.PATCH, standardVersionNumber.getPatch()),
      new NumericVersionComponentImpl(NumericVersionComponentType.HOTFIX, standardVersionNumber.getHotfix()),
      new NumericVersionComponentImpl(NumericVersionComponentType.BUILD, buildTypeNumericForm)
    };
  }

  private static int buildTypeToNumericForm(BuildType mainType, BuildType secondaryType) {
    BuildQuality mainQuality = mainType.getQuality();
    BuildQuality secondaryQuality = secondaryType != null ? secondaryType.getQuality() : null;
    // A null secondary passes this test. If either type is OTHER, the whole build component is 0.
    if ((mainQuality != BuildQuality.OTHER) && (secondaryQuality != BuildQuality.OTHER)) {
      int mainIteration = mainType.getIteration();
      int mainTypeValue = calculateNumericBuildTypeValue(mainQuality, mainIteration);
      int secondaryTypeValue;
      if (secondaryType != null) {
        int secondaryIteration = secondaryType.getIteration();
        secondaryTypeValue = calculateNumericBuildTypeValue(secondaryQuality, secondaryIteration);
      } else {
        secondaryTypeValue = 0;
      }
      return (mainTypeValue * MAIN_BUILD_TYPE_MULTIPLIER) + (secondaryTypeValue * SECONDARY_BUILD_TYPE_MULTIPLIER);
    } else {
      // OTHER build types have no numeric representation
      return NUMERIC_VALUE_OTHER;
    }
  }

  private static int calculateNumericBuildTypeValue(BuildQuality quality, int iteration) {
    // Checked before the quality switch, so even a FINAL type with an iteration above 99 is
    // rejected.
    if (iteration > MAX_CONVERTIBLE_ITERATION) {
      throw new IllegalArgumentException("Inconvertible iteration " + iteration);
    }
    final int qualityValue;
    switch (quality) {
      case ALPHA:
        qualityValue = NUMERIC_QUALITY_VALUE_ALPHA;
        break;
      case BETA:
        qualityValue = NUMERIC_QUALITY_VALUE_BETA;
        break;
      case MILESTONE:
        qualityValue = NUMERIC_QUALITY_VALUE_MILESTONE;
        break;
      case RC:
        qualityValue = NUMERIC_QUALITY_VALUE_RC;
        break;
      case SNAPSHOT:
        qualityValue = NUMERIC_QUALITY_VALUE_SNAPSHOT;
        break;
      case FINAL:
        // A FINAL build type always has iteration zero in numeric form
        return calculateNumericBuildTypeValue(NUMERIC_QUALITY_VALUE_RELEASE, 0);
      case DEBUG:
        qualityValue = NUMERIC_QUALITY_VALUE_DEBUG;
        break;
      case HOTFIX:
        qualityValue = NUMERIC_QUALITY_VALUE_HOTFIX;
        break;
      case OTHER:
        throw new UnsupportedOperationException("OTHER quality is not supported by this method");
      default:
        throw new UnsupportedOperationException("Unsupported build quality [" + quality + "]");
    }
    return calculateNumericBuildTypeValue(qualityValue, iteration);
  }

  private static int calculateNumericBuildTypeValue(int qualityValue, int iteration) {
    return (qualityValue * NUMERIC_QUALITY_MULTIPLIER) + iteration;
  }

}
