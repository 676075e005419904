package com.ixvitix.api.util;

import java.util.LinkedList;

/**
 * A linked list of at most maxSize elements: adding to a full list drops the oldest (first) element.
 */
public class RollingLinkedList<E> extends LinkedList<E>
{
    private static final long serialVersionUID = 1L;

    private final int maxSize;


    public RollingLinkedList(int maxSize)
    {
        this.maxSize = maxSize;
    }

    @Override
    public boolean add(E e)
    {
        while (size() >= maxSize) {
            removeFirst();
        }
        return super.add(e);
    }
}
