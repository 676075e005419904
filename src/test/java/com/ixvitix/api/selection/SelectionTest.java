/*
 * Checks the choice lists. The fixed selections each hold items and look them up by id, by name or
 * by boolean, and duplicate names are refused. The second test grows a small control tree with
 * ControlHelper and resolves its libraries collection. It then wraps that collection in
 * StaticCollectionSelection, with and without converters, and pads the result with a range-filling
 * wrapper.
 */
package com.ixvitix.api.selection;

import static org.junit.jupiter.api.Assertions.*;

import com.ixvitix.api.model.control.ControlCollection;
import com.ixvitix.api.model.control.helper.ControlHelper;
import com.ixvitix.api.model.control.impl.SimpleControlAttributeConstraint;
import com.ixvitix.api.model.control.impl.SimpleControlTree;
import com.ixvitix.api.model.control.path.ControlPathImpl;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Choice lists: the fixed selections, and selections built from control collections. */
class SelectionTest {

    @Test
    void fixedSelections() {
        // YesNoSelection is looked up by a boolean further down, so it is not in this list of
        // Long-keyed selections.
        List<Selection<Long>> all = List.of(DrawModeSelection.getInstance(), FpsModeSelection.getInstance(),
                FrameBlendModeSelection.getInstance(), LayerCrossfadeTypeSelection.getInstance(), LayerFadeTypeSelection.getInstance(),
                LayerSamplerQualitySelection.getInstance(), MediaEndActionForLayerSelection.getInstance(),
                PlayStateReqSelection.getInstance(), PlayStateSelection.getInstance(), TcgEndActionSelection.getInstance(),
                DeinterlacingSelection.getInstance());
        all.forEach(selection -> assertFalse(selection.isEmpty()));
        // Play state id 5 maps to the item named PAUSE; getName gives the internal name, while
        // getDefaultDisplayName gives display text such as "Blending" for BLEND.
        assertEquals("PAUSE", PlayStateSelection.getInstance().getItem(5L).getName());
        assertEquals("Blending", DeinterlacingSelection.getInstance().getItemByName("BLEND").getDefaultDisplayName());
        assertEquals("No", YesNoSelection.getInstance().getItem(false).getDefaultDisplayName());
        // Two items with the same name "A" but different ids make the constructor throw, so names
        // must be unique within a selection.
        assertThrows(IllegalArgumentException.class, () -> new SimpleSelection<>(List.of(
                new SimpleSelectionItem<>(1L, "A"), new SimpleSelectionItem<>(2L, "A"))));
    }

    @Test
    void effectLibrariesAsChoices() {
        SimpleControlTree model = new SimpleControlTree("model");
        ControlHelper helper = new ControlHelper(model);
        SimpleControlAttributeConstraint<String> text = new SimpleControlAttributeConstraint<>(String.class, new String[] {""});
        // Growing this path creates the missing fx_info, libraries and slot nodes on the way; the
        // quotes inside "\"Blur\"" do not reach the display text, as "(2) Blur" below shows.
        helper.growAttribute(new ControlPathImpl("model.fx_info.libraries[1].name"), text).setValue("\"Blur\"");
        helper.growAttribute(new ControlPathImpl("model.fx_info.libraries[2].name"), text).setValue("Glow");
        helper.growAttribute(new ControlPathImpl("model.fx_info.libraries[2].effects[0].name"), text).setValue("Soft");
        // Only slots 1 and 2 were grown, yet the collection has three entries; slot 0 has no name
        // and is shown as "(1) <unused>".
        ControlCollection libraries = model.resolveCollection("fx_info.libraries");
        // Gives library 2 a second, unnamed effect slot, while the first slot keeps "Soft".
        libraries.getItem(2).getCollection("effects").ensureSize(2);

        // EffectLibraryConverter shows each library as its one-based number in parentheses
        // followed by its name.
        Selection<Long> choices = new StaticCollectionSelection(libraries, new EffectLibraryConverter());
        assertEquals(List.of("(1) <unused>", "(2) Blur", "(3) Glow"),
                choices.getItems().stream().map(SelectionItem::getDefaultDisplayName).toList());
        // Ids start at one: id 3 is the item at index 2 (Glow), whose item name is libraries_2.
        assertEquals("libraries_2", choices.getItem(3L).getName());
        Selection<Long> slots = new StaticCollectionSelection(libraries.getItem(2).getCollection("effects"), new EffectLibrarySlotConverter());
        assertEquals("(1) Soft", slots.getItem(1L).getDefaultDisplayName());
        // Without a converter the display text for id 1 is the collection name followed by "_1".
        assertEquals("effects_1", new StaticCollectionSelection(libraries.getItem(2).getCollection("effects")).getItem(1L).getDefaultDisplayName());

        // Covers ids 0 through 4: ids 1 to 3 come from choices and 0 and 4 are fillers, 5 items in
        // all.
        Selection<Long> filled = new LongRangeFillingSelectionWrapper(choices, 0, 4);
        assertEquals(5, filled.getItemCount());
        // Filler items are named "___FILLER__" plus their id and are shown as "Other (n)".
        assertEquals("Other (4)", filled.getItemByName("___FILLER__4").getDefaultDisplayName());
        // An id that the wrapped selection has is passed through as the very same item object.
        assertSame(choices.getItem(2L), filled.getItem(2L));
        // A range of 2 to 4, which does not cover choice id 1, is refused.
        assertThrows(IllegalArgumentException.class, () -> new LongRangeFillingSelectionWrapper(choices, 2, 4));
    }
}
