/*
 * Builds one shared selection of layer sampler quality choices, one item for each
 * LayerSamplerQuality constant. It is created at class loading and reached through getInstance.
 */
package com.ixvitix.api.selection;

import com.ixvitix.api.Singleton;
import com.ixvitix.api.paths.value.LayerSamplerQuality;

import java.util.ArrayList;
import java.util.List;

@Singleton
public class LayerSamplerQualitySelection extends SimpleSelection<Long> {

    private static final LayerSamplerQualitySelection instance = new LayerSamplerQualitySelection();

    private LayerSamplerQualitySelection() {
        super(getLayerSamplerFilters());
    }

    public static LayerSamplerQualitySelection getInstance() {
        return instance;
    }

    /**
     * Unlike the other enum-backed selections, this label comes from getDescription. The key is
     * getLongId and the code is the constant's name, in values() order.
     */
    private static List<SelectionItem<Long>> getLayerSamplerFilters() {
        List<SelectionItem<Long>> items = new ArrayList<>();
        for (LayerSamplerQuality item : LayerSamplerQuality.values()) {
            items.add(new SimpleSelectionItem<>(item.getLongId(), item.name(), item.getDescription()));
        }
        return items;
    }
}
