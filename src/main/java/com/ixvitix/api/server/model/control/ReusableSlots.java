package com.ixvitix.api.server.model.control;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * The reusable slots of {@link CtrlInfoMessage} and {@link CtrlStatusMessage}: {@link #clear()} starts
 * over, {@link #next()} hands out the next slot (reusing the slots handed out before the last clear) and
 * {@link #retrieve()} returns the slots handed out since the last clear. Not thread safe.
 */
class ReusableSlots<T> {

    private final List<T> slots = new ArrayList<T>();
    private final Supplier<T> factory;
    private int count;

    ReusableSlots (Supplier<T> factory) {
        this.factory = factory;
    }

    void clear () {
        count = 0;
    }

    T next () {
        if (count == slots.size()) {
            slots.add(factory.get());
        }
        return slots.get(count++);
    }

    List<T> retrieve () {
        return new ArrayList<T>(slots.subList(0, count));
    }
}
