/*
 * Forwards fastSelect to a replaceable delegate, which can be supplied at construction or set
 * later. Until a delegate is present, fastSelect throws IllegalStateException.
 */
package com.ixvitix.api.util;

public class DelegatingFastSelectionSupport<T> implements FastSelectionSupport<T> {

    private FastSelectionSupport<T> delegate;


    public DelegatingFastSelectionSupport()
    {
    }

    public DelegatingFastSelectionSupport( FastSelectionSupport<T> delegate )
    {
        this.delegate = delegate;
    }


    public FastSelectionSupport<T> getDelegate()
    {
        return delegate;
    }

    public void setDelegate( FastSelectionSupport<T> delegate )
    {
        this.delegate = delegate;
    }


    // interface FastSelectionSupport

    @Override
    public void fastSelect( T object )
    {
        // The delegate is checked on every call, so setDelegate(null) brings back the throwing
        // behaviour.
        if (delegate == null) {
            throw new IllegalStateException("No delegate");
        }
        delegate.fastSelect(object);
    }
}
