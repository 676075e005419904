/*
 * Builds a cue control tree from stored cue parameters and turns such a tree back into parameter
 * data. Each parameter's server path is rewritten into the model's path space and looked up in a
 * reference model. Known attributes are copied from the reference model, while unknown ones are
 * grown as synthetic attributes on the deepest control the reference model already has. Synthetic
 * attributes store their server path in a REWRITTEN_PATH property, which createParametersFromTree
 * reads back to form the map keys. Timing and transition type travel in both directions.
 */
package com.ixvitix.api.cue.converter;

import com.ixvitix.api.cue.CueParameter;
import com.ixvitix.api.cue.CueParameterData;
import com.ixvitix.api.cue.control.CueControlAttribute;
import com.ixvitix.api.cue.control.CueControlAttributeTiming;
import com.ixvitix.api.cue.control.CueControlTree;
import com.ixvitix.api.cue.immutable.ImmutableCueParameterData;
import com.ixvitix.api.cue.impl.CueParameterDataImpl;
import com.ixvitix.api.model.control.Control;
import com.ixvitix.api.model.control.ControlAttribute;
import com.ixvitix.api.model.control.ControlAttributeConstraint;
import com.ixvitix.api.model.control.ControlAttributeFlag;
import com.ixvitix.api.model.control.ControlTree;
import com.ixvitix.api.model.control.ControlTreeNode;
import com.ixvitix.api.model.control.ControlTreeNodeProcessor;
import com.ixvitix.api.model.control.ControlUtils;
import com.ixvitix.api.model.control.helper.ControlHelper;
import com.ixvitix.api.model.control.impl.ControlAttributeConstraintFactory;
import com.ixvitix.api.model.control.impl.SimpleControlAttributeConstraint;
import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.ControlPathImpl;
import com.ixvitix.api.model.control.path.rewrite.ControlPathRewriter;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleCueContentConverter implements CueContentConverter
{
    private static final Logger log = LoggerFactory.getLogger(SimpleCueContentConverter.class);

    /**
     * String-typed constraint with no flags for synthetic attributes, whose stored string is set
     * without conversion.
     */
    public static final ControlAttributeConstraint<String> syntheticAttributeConstraint = new SimpleControlAttributeConstraint<String>
        (String.class, null, null, "", EnumSet.noneOf(ControlAttributeFlag.class));
    /**
     * Double-typed constraint used instead for synthetic paths that start with
     * audio.mixer.channel, so their string values go through a numeric converter.
     */
    public static final ControlAttributeConstraint<Double> syntheticChannelAttributeConstraint =
        ControlAttributeConstraintFactory.getInstance().createDouble(32, 0.0, 1.0, 0.0);

    /**
     * Template tree: parameters whose paths resolve to an attribute here are copied with the
     * reference model's real constraints.
     */
    private final ControlTree referenceModel;
    /**
     * Maps server-side parameter paths into the reference model's path space.
     */
    private final ControlPathRewriter rewriter;

    public SimpleCueContentConverter(ControlTree referenceModel, ControlPathRewriter rewriter)
    {
        this.referenceModel = referenceModel;
        this.rewriter = rewriter;
    }

    @Override
    public CueControlTree createTreeFromParameters(Integer cueId, List<CueParameter> cueParameters)
    {
        final CueControlTree cueModel = new CueControlTree(cueId);

        for(CueParameter parameter: cueParameters)
        {
            // The fqpn string becomes the server path, which is kept for REWRITTEN_PATH; only the
            // rewritten path addresses the trees below.
            final ControlPath serverPath = new ControlPathImpl(parameter.getKey().getFqpn());
            final ControlPath path = rewriter.rewrite(serverPath);
            final CueParameterData data = parameter.getData();

            // if the path resolves to an attribute within the reference model, copy it;
            // otherwise grow a synthetic attribute for it
            final CueControlAttribute attribute;
            final ControlTreeNode referenceNode = ControlUtils.softResolve(referenceModel, path);

            if(referenceNode instanceof ControlAttribute<?>)
            {
                // known (hard or soft) attribute - copy it from reference model and update values and timing
                cueModel.copyFrom(referenceModel, path);

                // After the copy, the path is resolved in cueModel, and the raw cast relies on cue
                // controls creating CueControlAttribute instances.
                attribute = (CueControlAttribute) cueModel.resolveAttribute(path);
                // The stored value is a string, so the attribute's converter parses it into typed
                // values.
                attribute.setValues(attribute.getConverter().convertFromString(data.getValue()));
            }
            else
            {
                // attribute not present in the reference model
                final Control deepestExistingControl = ControlUtils.getDeepestExistingControl(referenceModel, path);
                // Drops the first element of the deepest control's path; an empty result means
                // growth has to start at the cue tree root.
                final ControlPath deepestRelativePath = deepestExistingControl.getPath().getSubpath(1);
                final Control growBase;
                final ControlPath growPath;

                // The whole rewritten path is grown from the cue tree root.
                if(deepestRelativePath.isEmpty())
                {
                    growBase = cueModel;
                    growPath = path;
                }
                else
                {
                    // grow on top of deepest control that exists within reference model

                    final ControlPath copyPath = new ControlPathImpl(deepestRelativePath, path.getPathElement(deepestRelativePath.getLength()));

                    // Copies the existing prefix plus the next requested element from the
                    // reference model. For path a.b.c.d with a relative deepest path a.b (length
                    // 2), copyPath is a.b.c, growBase is a.b in cueModel and growPath is c.d.
                    cueModel.copyFrom(referenceModel, copyPath);

                    growBase = cueModel.resolveControl(deepestRelativePath);
                    growPath = path.getSubpath(deepestRelativePath.getLength());
                }

                log.debug("Growing synthetic path [{}] on top of control [{}]", growPath, growBase.getPath());

                final ControlHelper growBaseHelper = new ControlHelper(growBase);
                final ControlAttribute controlAttribute;

                // The prefix test looks only at the part being grown, so it matches when growth
                // begins at audio.mixer.channel, as when growing from the root.
                if(growPath.getPathString().startsWith("audio.mixer.channel"))
                {
                    log.debug("audio.mixer.channel attribute workaround");

                    controlAttribute = growBaseHelper.growRelativeAttribute(growPath, syntheticChannelAttributeConstraint, null);

                    // Values are parsed by the Double constraint's converter rather than stored as
                    // raw text.
                    controlAttribute.setValues(controlAttribute.getConverter().convertFromString(data.getValue()));
                }
                else
                {
                    controlAttribute = growBaseHelper.growRelativeAttribute(growPath, syntheticAttributeConstraint, null);

                    // The String constraint takes the stored value unchanged.
                    controlAttribute.setValue(data.getValue());
                }

                // remember the server path so the cue parameter can be re-created from the tree
                final ControlPath fakeRewrittenPath = serverPath.appendTo(new ControlPathElementImpl("synthetic"));
                // createParametersFromTree reads this property and drops its first element to
                // build the parameter key.
                controlAttribute.setProperty("REWRITTEN_PATH", fakeRewrittenPath);
                controlAttribute.setProperty("SYNTHETIC", Boolean.TRUE);

                // The raw cast relies on attributes grown under a CueControl being
                // CueControlAttribute instances.
                attribute = (CueControlAttribute) controlAttribute;
            }

            // Both branches end here, so timing and transition type are applied to copied and
            // synthetic attributes alike.
            final CueControlAttributeTiming timing = attribute.getTiming();

            timing.setWaitTime(data.getWaitTime());
            timing.setFadeTime(data.getFadeTime());

            attribute.setTransitionTypeId(data.getTransitionTypeId());
        }

        return cueModel;
    }

    @Override
    public Map<String, ImmutableCueParameterData> createParametersFromTree(ControlTree tree)
    {
        // LinkedHashMap keeps traversal order; if two attributes produce the same key, the later
        // one replaces the earlier.
        final Map<String, ImmutableCueParameterData> parameters = new LinkedHashMap<String, ImmutableCueParameterData>();

        final ControlTreeNodeProcessor processor = new ControlTreeNodeProcessor()
        {
            @Override
            public boolean process(ControlTreeNode node, List<ControlTreeNode> path)
            {
                if(node instanceof ControlAttribute<?>)
                {
                    final ControlAttribute attribute = (ControlAttribute) node;
                    // Every attribute in the tree must carry REWRITTEN_PATH; without it serverPath
                    // is null and getSubpath throws NullPointerException.
                    final ControlPath serverPath = (ControlPath) attribute.getProperty("REWRITTEN_PATH");
                    // Drops the first element of the stored path to form the parameter key.
                    final String fqpn = serverPath.getSubpath(1).getPathString();
                    // Reverses the parsing done in createTreeFromParameters, turning typed values
                    // back into the stored string.
                    final String stringValue = attribute.getConverter().convertToString(attribute.getValues());

                    final CueParameterDataImpl data = new CueParameterDataImpl(stringValue);

                    // Plain attributes contribute only their value; timing and transition type
                    // come only from cue attributes.
                    if(node instanceof CueControlAttribute<?>)
                    {
                        final CueControlAttribute<?> cueAttribute = (CueControlAttribute<?>) attribute;
                        final CueControlAttributeTiming timing = cueAttribute.getTiming();

                        data.setWaitTime(timing.getWaitTime());
                        data.setFadeTime(timing.getFadeTime());
                        data.setTransitionTypeId(cueAttribute.getTransitionTypeId());
                    }

                    // Each entry is an immutable copy of the mutable builder.
                    parameters.put(fqpn, ImmutableCueParameterData.copyOf(data));

                    // Attributes answer false to the traversal and all other nodes answer true.
                    return false;
                }

                return true;
            }
        };

        ControlUtils.traverse(tree, processor, false);

        return parameters;
    }
}
