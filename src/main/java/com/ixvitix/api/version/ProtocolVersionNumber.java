package com.ixvitix.api.version;

/**
 * A numeric version with exactly three components.
 */
public class ProtocolVersionNumber extends BaseNumericVersionNumber {

  /** The Java serialization version unique identifier for this class. */
  private static final long serialVersionUID = 1L;

  /**
   * create rejects any parsed version whose component count differs from this.
   */
  public static final int PROTOCOL_VERSION_COMPONENT_COUNT = 3;

  protected ProtocolVersionNumber(BaseNumericVersionNumber other) {
    super(other);
  }

  public static ProtocolVersionNumber create(String string) {
    BaseNumericVersionNumber base = BaseNumericVersionNumber.defaultParseVersionString(string);
    if (base.getComponentCount() != PROTOCOL_VERSION_COMPONENT_COUNT) {
      throw new IllegalArgumentException("Invalid protocol version [" + string + "] - 3 components required");
    }
    return new ProtocolVersionNumber(base);
  }

}
