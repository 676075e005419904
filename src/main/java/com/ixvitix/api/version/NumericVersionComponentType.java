package com.ixvitix.api.version;

/**
 * Every type except OTHER may occur at most once in a version. OTHER components may repeat.
 */
public enum NumericVersionComponentType {

  /** Major version - must be unique. */
  MAJOR(true),

  /** Minor version - must be unique. */
  MINOR(true),

  /** Patch version - must be unique. */
  PATCH(true),

  /** Hotfix version - must be unique. */
  HOTFIX(true),

  /** Build version - must be unique. */
  BUILD(true),

  /** Other version component type - need not be unique. */
  OTHER(false),
  /**
   * The trailing comma lets constants be added without editing the line before.
   */
  ;

  private final boolean unique;

  private NumericVersionComponentType(boolean unique) {
    this.unique = unique;
  }

  /**
   * Returns whether or not at most one component with this type may exist in the same version.
   *
   * @return {@code true} if a type component must be unique in a version, and {@code false} if not
   */
  public boolean isUnique() {
    return unique;
  }

}
