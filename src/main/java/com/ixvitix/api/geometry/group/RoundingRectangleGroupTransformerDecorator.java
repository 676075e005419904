/*
 * Decorates another transformer, replacing each rectangle it returns with that rectangle's
 * createRounded result for a fixed number of places. The delegate's list is only read; a new list
 * of the same size and order is returned.
 */
package com.ixvitix.api.geometry.group;

import com.ixvitix.api.geometry.RotatedRectangleShape;
import com.ixvitix.api.geometry.TransformationInput;
import com.ixvitix.api.util.MathUtils;

import java.util.ArrayList;
import java.util.List;

public class RoundingRectangleGroupTransformerDecorator implements RectangleGroupTransformer {

    private final RectangleGroupTransformer delegate;
    private final int places;

    public RoundingRectangleGroupTransformerDecorator(RectangleGroupTransformer delegate, int places) {

        // These checks run only with assertions enabled; otherwise a null delegate fails on the
        // first transform call.
        assert delegate != null : "Null delegate";
        assert MathUtils.isAcceptableRoundPlaces(places) : "Unsupported round places " + places;

        this.delegate = delegate;
        this.places = places;
    }

    @Override
    public List<RotatedRectangleShape> transform(RectangleGroup rectangleGroup, TransformationInput input) {

        List<RotatedRectangleShape> rawResult = delegate.transform(rectangleGroup, input);
        List<RotatedRectangleShape> result = new ArrayList<RotatedRectangleShape>(rawResult.size());
        for (RotatedRectangleShape rectangle : rawResult) {

            result.add(rectangle.createRounded(places));
        }
        return result;
    }

}
