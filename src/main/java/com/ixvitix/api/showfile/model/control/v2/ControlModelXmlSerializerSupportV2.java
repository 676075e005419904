/*
 * Converts a control tree to XML elements in the showfile v2 namespace and rebuilds one from such
 * elements. Writing starts at appendControlContent, which recurses through collections, child
 * controls and attributes. It drops branches that end up empty and attributes whose flags the
 * config excludes. appendAttributeContent writes each attribute's constraint, either as a single
 * entry or as run-length regions, and then its values. Reading starts at readControlContent, which
 * fills a target control and can follow a reference control matched by name at each level; the
 * reference supplies missing collection sizes and constraints, and node data is copied from it.
 * Attributes that have no constraint in the XML or the reference become synthetic string
 * attributes.
 */
package com.ixvitix.api.showfile.model.control.v2;

import com.ixvitix.api.cue.converter.SimpleCueContentConverter;
import com.ixvitix.api.error.ImplementationError;
import com.ixvitix.api.error.IxvitixApiCollectionIndexOutOfRangeXmlException;
import com.ixvitix.api.error.IxvitixApiXmlException;
import com.ixvitix.api.model.control.Control;
import com.ixvitix.api.model.control.ControlAttribute;
import com.ixvitix.api.model.control.ControlAttributeConstraint;
import com.ixvitix.api.model.control.ControlAttributeFlag;
import com.ixvitix.api.model.control.ControlCollection;
import com.ixvitix.api.model.control.converter.DefaultStringConverterRegistry;
import com.ixvitix.api.model.control.converter.StringConverter;
import com.ixvitix.api.model.control.converter.StringConverterException;
import com.ixvitix.api.model.control.impl.SimpleControlAttributeConstraint;
import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElement;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.server.model.control.rewrite.InversePathRewriter;
import com.ixvitix.api.showfile.model.control.ControlAttrtibuteFlagMap;
import com.ixvitix.api.showfile.model.control.ControlModelSerializationConfig;
import com.ixvitix.api.showfile.v2.ShowfileVersionDefinitionV2;
import com.ixvitix.api.util.ApiUtils;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.jdom2.Element;
import org.jdom2.Namespace;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ControlModelXmlSerializerSupportV2 {

    private final static Logger log = LoggerFactory.getLogger(ControlModelXmlSerializerSupportV2.class);

    /**
     * Every element is created and looked up in this namespace, so writer and reader must agree on
     * it; getChild and getChildren ignore elements in any other namespace.
     */
    private static final Namespace namespace = ShowfileVersionDefinitionV2.getInstance().getNamespace();

    /**
     * Shared by all instances and used only to build the path stored on synthetic attributes in
     * readControlContent.
     */
    private static final InversePathRewriter inversePathRewriter = new InversePathRewriter(false);

    private final boolean createSyntheticAttributes = true;

    /**
     * Returns true only if at least one of the collections, controls or attributes wrapper
     * elements was appended to controlElement. Callers use this result to prune empty branches.
     * For example, a child whose only attribute is READ_ONLY, with read-only output disabled,
     * returns false and its control element is dropped unless empty branches are enabled.
     */
    protected boolean appendControlContent(Control control, Element controlElement, ControlModelSerializationConfig config) {
        boolean collectionAdded = false;
        boolean childAdded = false;
        boolean attributeAdded = false;

        final boolean enableEmptyBranches = config.isEnableEmptyBranches();
        final boolean enableCollectionSizes = config.isEnableCollectionSizes();

        // Collections
        if (control.hasCollections()) {
            final Element collectionsElement = new Element("collections", namespace);
            final int collectionCount = control.getCollectionCount();
            for (int i = 0; i < collectionCount; i++) {
                boolean collectionItemAdded = false;
                final ControlCollection collection = control.getCollectionAt(i);
                final int collectionSize = collection.getSize();
                final Element collectionElement = new Element("collection", namespace);
                collectionElement.setAttribute("name", collection.getName());
                // The size is optional here; on read, a missing size must come from a reference
                // collection, otherwise readControlContent throws.
                if (enableCollectionSizes)
                    collectionElement.setAttribute("size", Integer.toString(collectionSize));
                for (int j = 0; j < collectionSize; j++) {
                    // Uninitialized items are never written, even when empty branches are enabled.
                    // Each written item carries its index, so the reader can place it in the right
                    // slot despite the gaps.
                    if (collection.isItemInitialized(j)) {
                        final Element itemElement = new Element("item", namespace);
                        itemElement.setAttribute("index", Integer.toString(j));

                        final boolean somethingAdded = appendControlContent(collection.getItem(j), itemElement, config);
                        if (enableEmptyBranches || somethingAdded) {
                            collectionElement.addContent(itemElement);
                            collectionItemAdded = true;
                        }
                    }
                }
                // With empty branches enabled, every collection is kept; otherwise a collection is
                // kept only when at least one of its items produced content.
                if (enableEmptyBranches || collectionItemAdded) {
                    collectionsElement.addContent(collectionElement);
                    collectionAdded = true;
                }
            }
            // A wrapper is attached only when it holds at least one entry, so a control whose
            // collections were all pruned gets no collections element.
            if (collectionAdded) controlElement.addContent(collectionsElement);
        }

        // Controls
        if (control.hasChildren()) {
            final Element childrenElement = new Element("controls", namespace);
            final int childCount = control.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final Control child = control.getChildAt(i);
                final Element childElement = new Element("control", namespace);
                childElement.setAttribute("name", child.getName());
                final boolean somethingAdded = appendControlContent(child, childElement, config);
                if (enableEmptyBranches || somethingAdded) {
                    childrenElement.addContent(childElement);
                    childAdded = true;
                }
            }
            if (childAdded) controlElement.addContent(childrenElement);
        }

        // Attributes
        if (control.hasAttributes()) {
            final Element attributesElement = new Element("attributes", namespace);
            final Set<String> attributeNames = control.getAttributeNames();
            // Attributes are written in the iteration order of getAttributeNames.
            for (final String attributeName : attributeNames) {
                final ControlAttribute<?> attribute = control.getAttribute(attributeName);
                final Element attributeElement = new Element("attribute", namespace);
                attributeElement.setAttribute("name", attribute.getName());
                // enableEmptyBranches does not apply to attributes; only the flag filter in
                // appendAttributeContent decides whether one is kept.
                final boolean added = appendAttributeContent(attribute, attributeElement, config);
                if (added) {
                    attributesElement.addContent(attributeElement);
                    attributeAdded = true;
                }
            }
            if (attributeAdded) controlElement.addContent(attributesElement);
        }

        return collectionAdded || childAdded || attributeAdded;
    }

    /**
     * Returns false only when a flag excludes the attribute, and any one excluded flag is enough.
     * For example, an attribute flagged READ_ONLY and TRIGGER is skipped if read-only output is
     * off, even when trigger output is on. If both constraints and values are disabled, the result
     * is still true and the attribute element carries only its name.
     */
    protected <X extends Serializable> boolean appendAttributeContent(ControlAttribute<X> attribute, Element attributeElement, ControlModelSerializationConfig config) {
        final ControlAttributeConstraint<X> constraint = attribute.getConstraint();
        final Set<ControlAttributeFlag> flags = constraint.getFlags();

        // Decide whether to write attribute based on configuration...
        if (flags.contains(ControlAttributeFlag.READ_ONLY) && !config.isEnableReadOnlyAttributes()) return false;
        if (flags.contains(ControlAttributeFlag.TRIGGER) && !config.isEnableTriggerAttributes()) return false;

        if (flags.contains(ControlAttributeFlag.NON_PERMANENT) && !config.isEnableNonPermanentAttributes())
            return false;

        // Seems like we'll write, let's get on with it...
        final int length = constraint.getLength();
        final StringConverter<X> converter = constraint.getConverter();

        if (config.isEnableConstraints()) {
            final Element constraintElement = new Element("constraint", namespace);
            // Only the simple class name is written; readAttributeConstraint prefixes it with
            // "java.lang.", so a round trip works only for value classes in that package.
            constraintElement.setAttribute("type", constraint.getValueClass().getSimpleName());
            // Lengths above one use the region encoding; a length of one uses the single encoding,
            // which reads index 0 of each array.
            if (length > 1)
                appendFixedLengthValueConstraint(constraintElement, constraint);
            else
                appendSingleValueConstraint(constraintElement, constraint);

            // Flags
            if (!flags.isEmpty()) {
                final Element flagsElement = new Element("flags", namespace);
                final ControlAttrtibuteFlagMap flagMap = ControlAttrtibuteFlagMap.getInstance();
                for (final ControlAttributeFlag flag : flags) {
                    final Element flagElement = new Element("flag", namespace);
                    // Flags are written as names from the shared flag map; the reader maps each
                    // name back with getFlag.
                    flagElement.setText(flagMap.getName(flag));
                    flagsElement.addContent(flagElement);
                }
                constraintElement.addContent(flagsElement);
            }

            attributeElement.addContent(constraintElement);
        }

        // Current values
        if (config.isEnableValues()) {
            final Element valuesElement = new Element("values", namespace);
            final X[] values = attribute.getValues();
            // Exactly the constraint length is written, taken from the start of getValues.
            // readAttributeValues rejects any list whose count differs from the length.
            for (int i = 0; i < length; i++) {
                final Element valueElement = new Element("value", namespace);
                valueElement.setText(converter.convertOneToString(values[i]));
                valuesElement.addContent(valueElement);
            }
            attributeElement.addContent(valuesElement);
        }

        return true;
    }


    /**
     * Writes index 0 of each array. A null minimum or maximum array means no bound and is left out
     * of the XML; the default array is dereferenced without a null check.
     */
    protected <X extends Serializable> void appendSingleValueConstraint(final Element constraintElement, final ControlAttributeConstraint<X> constraint) {
        final StringConverter<X> converter = constraint.getConverter();
        final Element singleElement = new Element("single", namespace);

        // Minimum, maximum and default values.
        final X[] minimumValues = constraint.getMinimumValues();
        final X[] maximumValues = constraint.getMaximumValues();
        final X[] defaultValues = constraint.getDefaultValues();
        final X minimumValue = minimumValues != null ? minimumValues[0] : null;
        final X maximumValue = maximumValues != null ? maximumValues[0] : null;
        final X defaultValue = defaultValues[0];
        appendValueContraint(singleElement, converter, minimumValue, maximumValue, defaultValue);

        constraintElement.addContent(singleElement);
    }

    /**
     * Compresses the per-index minimum, maximum and default arrays into regions of consecutive
     * equal triples. For example, length 5 with defaults [0,0,0,1,1] and constant bounds gives a
     * region of length 3 with default 0 and a region of length 2 with default 1.
     * readTypedAttributeConstraint expands the regions back with Arrays.fill.
     */
    protected <X extends Serializable> void appendFixedLengthValueConstraint(final Element constraintElement, final ControlAttributeConstraint<X> constraint) {
        final int length = constraint.getLength();
        final StringConverter<X> converter = constraint.getConverter();

        final Element fixedLengthElement = new Element("fixedLength", namespace);

        // Group runs of equal values into regions...
        final X[] minimumValues = constraint.getMinimumValues();
        final X[] maximumValues = constraint.getMaximumValues();
        final X[] defaultValues = constraint.getDefaultValues();
        X lastMinimumValue = minimumValues != null ? minimumValues[0] : null;
        X lastMaximumValue = maximumValues != null ? maximumValues[0] : null;
        X lastDefaultValue = defaultValues[0];
        // The run begins with index 0, so the loop compares indices from 1 onward against the last
        // seen triple.
        int runLength = 1;
        for (int i = 1; i < length; i++) {
            final X minimumValue = minimumValues != null ? minimumValues[i] : null;
            final X maximumValue = maximumValues != null ? maximumValues[i] : null;
            final X defaultValue = defaultValues[i];
            // Equality is decided by ApiUtils.nnEquals on all three values; a change in any one of
            // them ends the current run.
            if (ApiUtils.nnEquals(minimumValue, lastMinimumValue) &&
                    ApiUtils.nnEquals(maximumValue, lastMaximumValue) &&
                    ApiUtils.nnEquals(defaultValue, lastDefaultValue))
                runLength += 1;
            else {
                // Writes the finished run, then starts a new run of length 1 with the current
                // index's values.
                appendFixedLenghtValueConstraintRegion(fixedLengthElement, runLength, lastMinimumValue,
                        lastMaximumValue, lastDefaultValue, converter);
                lastMinimumValue = minimumValue;
                lastMaximumValue = maximumValue;
                lastDefaultValue = defaultValue;
                runLength = 1;
            }
        }
        // The loop writes a run only when it is broken, so the final run is always written here.
        appendFixedLenghtValueConstraintRegion(fixedLengthElement, runLength, lastMinimumValue, lastMaximumValue, lastDefaultValue, converter);
        constraintElement.addContent(fixedLengthElement);
    }

    protected <X extends Serializable> void appendFixedLenghtValueConstraintRegion(final Element fixedLengthElement, final int regionLength,
            final X minimumValue, final X maximumValue, final X defaultValue, final StringConverter<X> converter) {
        final Element regionElement = new Element("region", namespace);
        regionElement.setAttribute("length", Integer.toString(regionLength));
        appendValueContraint(regionElement, converter, minimumValue, maximumValue, defaultValue);
        fixedLengthElement.addContent(regionElement);
    }


    /**
     * Writes minimum and maximum only when non-null, so an absent bound stays absent on read. The
     * default is always written. The reader finds these children by name.
     */
    protected <X extends Serializable> void appendValueContraint(final Element element, final StringConverter<X> converter,
            final X minimumValue, final X maximumValue, final X defaultValue) {
        if (minimumValue != null) {
            final String minimumString = converter.convertOneToString(minimumValue);
            final Element minimumElement = new Element("minimum", namespace);
            minimumElement.setText(minimumString);
            element.addContent(minimumElement);
        }
        if (maximumValue != null) {
            final String maximumString = converter.convertOneToString(maximumValue);
            final Element maximumElement = new Element("maximum", namespace);
            maximumElement.setText(maximumString);
            element.addContent(maximumElement);
        }
        final String defaultString = converter.convertOneToString(defaultValue);
        final Element defaultElement = new Element("default", namespace);
        defaultElement.setText(defaultString);
        element.addContent(defaultElement);
    }

    /**
     * Rebuilds collections, then child controls, then attributes into control, the same order the
     * writer uses. constraintReference may be null; otherwise each node is matched by name within
     * it, and the match, possibly null, is passed down the recursion.
     */
    protected void readControlContent(Element controlElement, Control control, Control constraintReference) {

        // Collections
        final Element collectionsElement = controlElement.getChild("collections", namespace);
        if (collectionsElement != null) {
            final List<Element> collectionChildren = collectionsElement.getChildren("collection", namespace);
            for (final Element collectionElement : collectionChildren) {
                final String collectionName = collectionElement.getAttributeValue("name");

                ControlCollection referenceCollection = null;
                if (constraintReference != null) referenceCollection = constraintReference.getCollection(collectionName);
                final String collectionSizeString = collectionElement.getAttributeValue("size");

                // Size precedence: an explicit size attribute wins, then the reference
                // collection's size, otherwise an exception. For example, size="4" with a
                // reference of size 8 gives 4.
                final int collectionSize;
                if (collectionSizeString != null)
                    collectionSize = Integer.parseInt(collectionSizeString);
                else if (referenceCollection == null)
                    throw new IxvitixApiXmlException("Unknown collection size for collection named ["
                            + collectionName + "] in control [" + control.getPath() + "]");
                else
                    collectionSize = referenceCollection.getSize();

                if (collectionSize < 0)
                    throw new IxvitixApiXmlException("Invalid collection size " + collectionSize
                            + " for collection named [" + collectionName + "] in control [" + control.getPath() + "]");

                // Reference node data is copied only after the collection exists and before its
                // items are read, so item content from the XML is applied on top of the copied
                // data.
                final ControlCollection collection = control.addCollection(collectionName, collectionSize);

                // Copy over attributes from optional reference collection.
                if (referenceCollection != null) collection.copyNodeFrom(referenceCollection);

                // Collection items
                readCollectionContent(collectionElement, collection, referenceCollection);
            }
        }

        // Controls
        final Element childrenElement = controlElement.getChild("controls", namespace);
        if (childrenElement != null) {
            final List<Element> childChildren = childrenElement.getChildren("control", namespace);
            for (final Element childElement : childChildren) {
                final String childName = childElement.getAttributeValue("name");

                // Find child from optional reference control.
                Control referenceChild = null;
                if (constraintReference != null) referenceChild = constraintReference.getChild(childName);

                // A child is added even if the reference has no child of that name; it then has no
                // reference below this level.
                final Control child = control.addChild(childName);
                // Copy over attributes from optional reference child.
                if (referenceChild != null) child.copyNodeFrom(referenceChild);

                readControlContent(childElement, child, referenceChild);
            }
        }

        // Attributes
        final Element attributesElement = controlElement.getChild("attributes", namespace);
        if (attributesElement != null) {
            final List<Element> attributeChildren = attributesElement.getChildren("attribute", namespace);
            for (final Element attributeElement : attributeChildren) {
                final String attributeName = attributeElement.getAttributeValue("name");

                // Get provided constraint
                ControlAttributeConstraint<?> providedConstraint = null;
                final Element constraintElement = attributeElement.getChild("constraint", namespace);
                // The constraint given in the XML is parsed before the reference is consulted, so
                // it is available for the compatibility check below.
                if (constraintElement != null) providedConstraint = readAttributeConstraint(constraintElement);

                // Find attribute from optional reference control.
                ControlAttribute<?> referenceAttribute = null;
                ControlAttributeConstraint<?> referenceConstraint = null;
                if (constraintReference != null) {
                    referenceAttribute = constraintReference.getAttribute(attributeName);
                    if (referenceAttribute != null) referenceConstraint = referenceAttribute.getConstraint();
                }

                // Choice of constraint: provided only uses the provided one; reference only uses
                // the reference one; both use the provided one if the value classes match and
                // otherwise throw; neither leads to a synthetic attribute.
                ControlAttributeConstraint<?> constraintToUse = null;
                if (providedConstraint == null) {
                    if (referenceConstraint != null)
                        constraintToUse = referenceConstraint;
                } else {
                    // Only the value class is compared; length, bounds and flags all come from the
                    // provided constraint when it is used.
                    if (referenceConstraint != null
                            && !referenceConstraint.getValueClass().equals(providedConstraint.getValueClass()))
                        throw new IxvitixApiXmlException("Incompatible constraint for attribute named ["
                                + attributeName + "] in control [" + control.getPath()
                                + "] - wrong value class [" + providedConstraint.getValueClass().getName()
                                + "], expected [" + referenceConstraint.getValueClass().getName() + "]");
                    constraintToUse = providedConstraint;
                }

                if (constraintToUse != null) {
                    // The reference node is copied after adding and before values are read, so
                    // values from the XML are applied last.
                    final ControlAttribute<?> attribute = control.addAttribute(attributeName, constraintToUse);
                    // Copy over attributes from optional reference attribute.
                    if (referenceAttribute != null) attribute.copyNodeFrom(referenceAttribute);

                    // Attribute values
                    readAttributeValues(attributeElement, attribute);
                    // The subclass hook runs after values are set, for typed and synthetic
                    // attributes alike.
                    postprocessAttributeRead(attributeElement, attribute);

                } else {

                    // Create a synthetic string attribute.
                    final ControlAttribute<String> syntheticAttribute = control.addAttribute(attributeName, SimpleCueContentConverter.syntheticAttributeConstraint);
                    readSyntheticAttributeValues(attributeElement, syntheticAttribute);

                    // Rewrite relative to self.
                    final ControlPath serverPath = inversePathRewriter.rewrite(syntheticAttribute.getPath().getSubpath(1));
                    final ControlPath fakeRewrittenPath = serverPath.appendTo(new ControlPathElement[] { new ControlPathElementImpl("synthetic") });
                    syntheticAttribute.setProperty("REWRITTEN_PATH", fakeRewrittenPath);
                    syntheticAttribute.setProperty("SYNTHETIC", Boolean.TRUE);

                    postprocessAttributeRead(attributeElement, syntheticAttribute);
                }
            }
        }
    }

    /**
     * Items are addressed by their index attribute, so items not listed in the XML are left as the
     * collection holds them. Each index is checked against the target size, which can differ from
     * the reference size.
     */
    protected void readCollectionContent(Element collectionElement, ControlCollection collection, ControlCollection constraintReference) {
        final int collectionSize = collection.getSize();
        final List<Element> itemChildren = collectionElement.getChildren("item", namespace);
        for (final Element itemElement : itemChildren) {
            // A missing or non-numeric index makes parseInt throw NumberFormatException.
            final int index = Integer.parseInt(itemElement.getAttributeValue("index"));
            // For example, with size 3, index 3 or -1 throws the out-of-range exception with
            // index, size and path details.
            if (index < 0 || index >= collectionSize) {
                throw new IxvitixApiCollectionIndexOutOfRangeXmlException(
                        "Collection item index " + index + " out of range for collection [" + collection.getPath()
                                + "] - size is " + collectionSize,
                        index, collectionSize, collection.getPath().getPathString(),
                        collection.getPath().getLastPathElement().getStringPath());
            }
            // Find item from optional reference collection.
            Control referenceItem = null;
            // A reference item is used only if the index fits the reference collection. For
            // example, a target of size 4 and a reference of size 2 give item 3 no reference and
            // no copied data.
            if (constraintReference != null && index < constraintReference.getSize())
                referenceItem = constraintReference.getItem(index);


            final Control item = collection.getItem(index);
            if (referenceItem != null) item.copyNodeFrom(referenceItem);

            readControlContent(itemElement, item, referenceItem);
        }
    }

    /**
     * Resolves the type by prefixing the simple name with "java.lang.", so "Integer" loads
     * java.lang.Integer. An unknown name throws ImplementationError. The cast to a Serializable
     * class is unchecked.
     */
    @SuppressWarnings("unchecked")
    protected ControlAttributeConstraint<?> readAttributeConstraint(final Element constraintElement) {
        final String typeString = constraintElement.getAttributeValue("type");

        Class<? extends Serializable> valueClass;
        try {
            valueClass = (Class<? extends Serializable>) Class.forName("java.lang." + typeString);
        } catch (final ClassNotFoundException ex) {
            throw new ImplementationError("Should not happen", ex);
        }
        return readTypedAttributeConstraint(constraintElement, valueClass);
    }

    /**
     * Holds one parsed single entry or one region: its bounds and default, plus the region length,
     * which is used only for fixedLength.
     */
    private static class ValueConstraintHelper<T extends Serializable> {
        private int length;
        private T minimumValue;
        private T maximumValue;
        private T defaultValue;
    }

    /**
     * Builds a SimpleControlAttributeConstraint from either a single child or a fixedLength child,
     * then reads the flags. The converter for valueClass is taken from the default registry and
     * used for every value.
     */
    private <T extends Serializable> ControlAttributeConstraint<?> readTypedAttributeConstraint(final Element constraintElement, final Class<T> valueClass) {
        final StringConverter<T> converter = DefaultStringConverterRegistry.getInstance().getConverter(valueClass);
        int length;
        T[] minimumValues = null;
        T[] maximumValues = null;
        T[] defaultValues;

        final Element singleElement = constraintElement.getChild("single", namespace);
        if (singleElement != null) {
            length = 1;
            final ValueConstraintHelper<T> helper = new ValueConstraintHelper<T>();
            readValueConstraint(singleElement, helper, converter);
            // Bound arrays are allocated only when a bound is present, keeping null as the
            // no-bound marker that the writer produces.
            if (helper.minimumValue != null) {
                minimumValues = (T[]) Array.newInstance(valueClass, 1);
                minimumValues[0] = helper.minimumValue;
            }
            if (helper.maximumValue != null) {
                maximumValues = (T[]) Array.newInstance(valueClass, 1);
                maximumValues[0] = helper.maximumValue;
            }
            defaultValues = (T[]) Array.newInstance(valueClass, 1);
            defaultValues[0] = helper.defaultValue;
        } else {
            // If neither single nor fixedLength is present, an exception is thrown.
            final Element fixedLengthElement = constraintElement.getChild("fixedLength", namespace);
            if (fixedLengthElement == null)
                throw new IxvitixApiXmlException("No value constraint (this should not pass validation)");

            length = 0;
            boolean hasAnyMinimum = false;
            boolean hasAnyMaximum = false;

            // Load regions and see if min/max value arrays are needed (saves memory allocation)
            final List<Element> regionChildren = fixedLengthElement.getChildren("region", namespace);
            final List<ValueConstraintHelper<T>> helpers = new ArrayList<ValueConstraintHelper<T>>(regionChildren.size());
            for (final Element regionElement : regionChildren) {
                final int regionLength = Integer.parseInt(regionElement.getAttributeValue("length"));
                // Rejects negative lengths and any length that would push the running total past
                // Integer.MAX_VALUE. The subtraction form avoids the overflow itself; for example,
                // a running total of 2147483000 plus a region of 1000 is rejected.
                if (regionLength < 0 || regionLength > Integer.MAX_VALUE - length)
                    throw new IxvitixApiXmlException("Invalid region length " + regionLength + " in fixed length constraint");
                final ValueConstraintHelper<T> helper = new ValueConstraintHelper<T>();
                helper.length = regionLength;
                readValueConstraint(regionElement, helper, converter);
                if (helper.minimumValue != null) hasAnyMinimum = true;
                if (helper.maximumValue != null) hasAnyMaximum = true;
                helpers.add(helper);
                length += helper.length;
            }
            // Allocate arrays and copy values from regions.
            if (hasAnyMinimum) minimumValues = (T[]) Array.newInstance(valueClass, length);
            if (hasAnyMaximum) maximumValues = (T[]) Array.newInstance(valueClass, length);
            defaultValues = (T[]) Array.newInstance(valueClass, length);
            // Running offset of the next region start; each region fills the half-open range
            // [nextRegion, afterRegion).
            int nextRegion = 0;
            for (final ValueConstraintHelper<T> helper : helpers) {
                final int afterRegion = nextRegion + helper.length;
                if (hasAnyMinimum && helper.minimumValue != null)
                    Arrays.fill(minimumValues, nextRegion, afterRegion, helper.minimumValue);
                if (hasAnyMaximum && helper.maximumValue != null)
                    Arrays.fill(maximumValues, nextRegion, afterRegion, helper.maximumValue);
                Arrays.fill(defaultValues, nextRegion, afterRegion, helper.defaultValue);
                nextRegion = afterRegion;
            }
        }

        // Starts from an empty set, so a missing flags element yields a constraint with no flags.
        final Set<ControlAttributeFlag> flags = EnumSet.noneOf(ControlAttributeFlag.class);
        final Element flagsElement = constraintElement.getChild("flags", namespace);
        if (flagsElement != null) {
            final ControlAttrtibuteFlagMap flagMap = ControlAttrtibuteFlagMap.getInstance();
            final List<Element> flagChildren = flagsElement.getChildren("flag", namespace);
            for (final Element flagElement : flagChildren) {
                final String flagText = flagElement.getText();
                final ControlAttributeFlag flag = flagMap.getFlag(flagText);
                flags.add(flag);
            }
        }

        final ControlAttributeConstraint<T> constraint = new SimpleControlAttributeConstraint<T>(valueClass, length,
                minimumValues, maximumValues, defaultValues, flags);
        return constraint;
    }

    /**
     * getChildText returns null for an absent child, so the minimum and maximum stay null. The
     * default is converted unconditionally, and converter exceptions propagate from here
     * unwrapped.
     */
    private <T extends Serializable> void readValueConstraint(final Element element, final ValueConstraintHelper<T> helper,
            final StringConverter<T> converter) {
        final String minimumString = element.getChildText("minimum", namespace);
        if (minimumString != null) helper.minimumValue = converter.convertOneFromString(minimumString);
        final String maximumString = element.getChildText("maximum", namespace);
        if (maximumString != null) helper.maximumValue = converter.convertOneFromString(maximumString);
        final String defaultString = element.getChildText("default", namespace);
        helper.defaultValue = converter.convertOneFromString(defaultString);
    }

    /**
     * A missing values element returns early, leaving whatever addAttribute and copyNodeFrom set.
     * Otherwise the value count must equal the constraint length exactly. Conversion failures and
     * values that forceValues rejects are rethrown as XML exceptions with the attribute path.
     */
    protected <T extends Serializable> void readAttributeValues(final Element attributeElement, final ControlAttribute<T> attribute) {
        final Element valuesElement = attributeElement.getChild("values", namespace);
        if (valuesElement == null) return;
        final List<Element> valueChildren = valuesElement.getChildren("value", namespace);
        final int attributeLength = attribute.getConstraint().getLength();
        final int valueCount = valueChildren.size();
        if (valueCount != attributeLength)
            throw new IxvitixApiXmlException("Wrong value list length " + valueCount
                    + " for attribute [" + attribute.getPath() + "] - attribute length is " + attributeLength);
        final StringConverter<T> converter = attribute.getConverter();
        final Class<T> valueClass = attribute.getValueClass();
        // Created reflectively so the array's runtime type is the attribute's value class rather
        // than Object[].
        final T[] values = (T[]) Array.newInstance(valueClass, attributeLength);
        int index = 0;
        for (final Element valueElement : valueChildren) {
            final String valueString = valueElement.getText();
            try {
                values[index] = converter.convertOneFromString(valueString);
                // The index advances only after a successful conversion; a failure throws
                // immediately, so no slot is left unset.
                index += 1;
            } catch (final StringConverterException ex) {
                throw new IxvitixApiXmlException(
                        "Failed to convert string value [" + valueString + "] to type [" + valueClass.getName()
                                + "] using converter [" + converter.getClass().getName() + "] for attribute [" + attribute.getPath() + "]", ex);
            }
        }

        try {
            attribute.forceValues(values, true, false);
        } catch (final IllegalArgumentException ex) {
            throw new IxvitixApiXmlException("Rejected values " + Arrays.toString(values) + " for attribute ["
                    + attribute.getPath() + "]", ex);
        }
    }

    /**
     * Joins all value texts with ';' into one string, stored as the single value. For example,
     * values "a" and "b" become "a;b". A missing values element leaves the attribute untouched.
     */
    protected void readSyntheticAttributeValues(final Element attributeElement, final ControlAttribute<String> attribute) {
        // All value texts are joined with ';' into a single string value.
        final Element valuesElement = attributeElement.getChild("values", namespace);
        if (valuesElement == null) return;
        final List<Element> valueChildren = valuesElement.getChildren("value", namespace);
        final StringBuilder builder = new StringBuilder();
        int count = 0;
        for (final Element valueElement : valueChildren) {
            // The separator goes before every value except the first, so n values produce n-1
            // separators.
            if (count > 0) builder.append(';');
            builder.append(valueElement.getText());
            count += 1;
        }
        final String valueString = builder.toString();
        try {
            attribute.forceValues(new String[] { valueString }, true, false);
        } catch (final IllegalArgumentException ex) {
            throw new IxvitixApiXmlException("Synthetic attribute rejected string value [" + valueString + "] for attribute ["
                    + attribute.getPath() + "] (BUG: this should never happen)", ex);
        }
    }


    /**
     * Called once per read attribute, after node copy and values, for typed and synthetic
     * attributes. It is empty here, so overriding is the only way to add post-read work.
     */
    protected <X extends Serializable> void postprocessAttributeRead(Element attributeElement,
                                                                     ControlAttribute<X> attribute) {
        // Hook for subclasses; does nothing by default.
    }

}
