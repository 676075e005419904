package com.ixvitix.api.showfile.model.control;

/**
 * Coniguration for {@link ControlModelXmlSerializer#serializeToDocument(com.ixvitix.api.model.control.ControlTree, ControlModelSerializationConfig)}.
 *
 */
public class ControlModelSerializationConfig {

	/**
	 * If true, collection sizes are transferred
	 */
	private boolean enableCollectionSizes;

	/**
	 * if true, constraints are transferred
	 */
	private boolean enableConstraints;

	/**
	 * if true, values are transferred
	 */
	private boolean enableValues;
	
	/**
	 * if true, read only attributes are transferred.
	 */
	private boolean enableReadOnlyAttributes;

	/**
	 * If true, trigger attributes are transferred.
	 */
	private boolean enableTriggerAttributes;
	
	/**
	 * If true, non permanent attributes are transferred.
	 */
	private boolean enableNonPermanentAttributes;

	/**
	 * If true, empty branches are transferred.
	 */
	private boolean enableEmptyBranches;

	/**
	 * Create configuration with all options enabled.
	 */
	public ControlModelSerializationConfig() {
		// Every option defaults to true, so a new instance transfers the full model. Callers
		// switch off the parts they do not want.
		this.enableCollectionSizes = true;
		this.enableConstraints = true;
		this.enableValues = true;
		this.enableReadOnlyAttributes = true;
		this.enableTriggerAttributes = true;
		this.enableNonPermanentAttributes = true;
		this.enableEmptyBranches = true;
	}
	
	/**
	 * Copy configuration.
	 * @param config Config to copy.
	 */
	public ControlModelSerializationConfig(ControlModelSerializationConfig config) {
		// Copies all seven flags. A flag added to this class must also be copied here; otherwise
		// the copy silently gets false for it. Passing null throws NullPointerException.
		this.enableCollectionSizes = config.enableCollectionSizes;
		this.enableConstraints = config.enableConstraints;
		this.enableValues = config.enableValues;
		this.enableReadOnlyAttributes = config.enableReadOnlyAttributes;
		this.enableTriggerAttributes = config.enableTriggerAttributes;
		this.enableNonPermanentAttributes = config.enableNonPermanentAttributes;
		this.enableEmptyBranches = config.enableEmptyBranches;
	}

	/**
	 * Get flag for enabling collection sizes.
	 * @return If true, collection sizes are transferred. Default true.
	 */
	public boolean isEnableCollectionSizes() {
		return enableCollectionSizes;
	}

	/**
	 * Set flag for enabling collection sizes.
	 * @param enableCollectionSizes If true, collection sizes are transferred. Default true.
	 */
	public void setEnableCollectionSizes(boolean enableCollectionSizes) {
		this.enableCollectionSizes = enableCollectionSizes;
	}

	/**
	 * Get flag for enabling constraints.
	 * @return If true, constraints are transferred. Default true.
	 */
	public boolean isEnableConstraints() {
		return enableConstraints;
	}

	/**
	 * Set flag for enabling constraints.
	 * @param enableConstraints If true, constraints are transferred. Default true.
	 */
	public void setEnableConstraints(boolean enableConstraints) {
		this.enableConstraints = enableConstraints;
	}

	/**
	 * Get flag for enabling values.
	 * @return If true, values are transferred. Default true.
	 */
	public boolean isEnableValues() {
		return enableValues;
	}

	/**
	 * Set flag for enabling values.
	 * @param enableValues If true, values are transferred. Default true.
	 */
	public void setEnableValues(boolean enableValues) {
		this.enableValues = enableValues;
	}

	/**
	 * Get flag for enabling read-only attriutes.
	 * @return If true, read-only are transferred. Default true.
	 */
	public boolean isEnableReadOnlyAttributes() {
		return enableReadOnlyAttributes;
	}

	/**
	 * Set flag for enabling read-only attributes.
	 * @param enableReadOnlyAttributes If true, read-only are transferred. Default true.
	 */
	public void setEnableReadOnlyAttributes(boolean enableReadOnlyAttributes) {
		this.enableReadOnlyAttributes = enableReadOnlyAttributes;
	}

	/**
	 * Get flag for enabling trigger attriutes.
	 * @return If true, trigger are transferred. Default true.
	 */
	public boolean isEnableTriggerAttributes() {
		return enableTriggerAttributes;
	}

	/**
	 * Set flag for enabling trigger attributes.
	 * @param enableTriggerAttributes If true, trigger are transferred. Default true.
	 */
	public void setEnableTriggerAttributes(boolean enableTriggerAttributes) {
		this.enableTriggerAttributes = enableTriggerAttributes;
	}

	/**
	 * Get flag for enabling non-permanent attriutes.
	 * @return If true, non-permanent are transferred. Default true.
	 */
	public boolean isEnableNonPermanentAttributes() {
		return enableNonPermanentAttributes;
	}

	/**
	 * Set flag for enabling non-permanent attributes.
	 * @param enableNonPermanent If true, non-permanent are transferred. Default true.
	 */
	public void setEnableNonPermanentAttributes(boolean enableNonPermanent) {
		this.enableNonPermanentAttributes = enableNonPermanent;
	}

	/**
	 * Get flag for enabling empty branches. "Empty" is empty according to this serialization configuration.
	 * @return If true, empty branches are transferred. Default true.
	 */
	public boolean isEnableEmptyBranches() {
		return enableEmptyBranches;
	}

	/**
	 * Set flag for enabling empty branches. "Empty" is empty according to this serialization configuration.
	 * @param enableEmptyBranches If true, empty branches are transferred. Default true.
	 */
	public void setEnableEmptyBranches(boolean enableEmptyBranches) {
		// Which branches count as empty depends on the other flags. For example, with values and
		// constraints disabled, a branch with only such content may be dropped when this is false.
		this.enableEmptyBranches = enableEmptyBranches;
	}
	
	/**
	 * Copy this config.
	 * @return Copy of this.
	 */
	public ControlModelSerializationConfig copy() {
		// Returns an independent instance; changing the copy does not change this config, so a
		// shared config can be copied before adjusting it.
		return new ControlModelSerializationConfig(this);
	}
}
