/*
 * Mutable cue stack record holding a number, a name, and entry and exit macros. The no-arg
 * constructor sets both macros to MACRO_NOT_SET, and the has methods treat that sentinel or null
 * as having no macro. copy() goes through the copy constructor, which copies each macro through
 * its copy(), and equals and hashCode cover all four fields.
 */
package com.ixvitix.api.cue.impl;

import com.ixvitix.api.cue.CueMacro;
import com.ixvitix.api.cue.CueStackData;
import com.ixvitix.api.cue.immutable.ImmutableCueMacro;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Default CueStackData implementation.
 */
public class CueStackDataImpl implements CueStackData {

    private static final long serialVersionUID = 1L;

    private Integer number;
    private String name;
    private CueMacro entryMacro;
    private CueMacro exitMacro;

    public CueStackDataImpl() {
        super();
        this.entryMacro = ImmutableCueMacro.MACRO_NOT_SET;
        this.exitMacro = ImmutableCueMacro.MACRO_NOT_SET;
    }

    public CueStackDataImpl(CueStackData other) {
        super();
        this.number = other.getNumber();
        this.name = other.getName();
        // Both macros must be non-null here; a null stored through setEntryMacro or setExitMacro
        // makes copying throw a NullPointerException.
        this.entryMacro = other.getEntryMacro().copy();
        this.exitMacro = other.getExitMacro().copy();
    }

    @Override
    public Integer getNumber() {
        return number;
    }

    @Override
    public void setNumber(Integer number) {
        this.number = number;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean hasEntryMacro() {
        // Null and the MACRO_NOT_SET sentinel both mean there is no entry macro; the sentinel is
        // detected through the macro's equals.
        return entryMacro != null && !entryMacro.equals(ImmutableCueMacro.MACRO_NOT_SET);
    }

    @Override
    public CueMacro getEntryMacro() {
        return entryMacro;
    }

    @Override
    public void setEntryMacro(CueMacro entryMacro) {
        this.entryMacro = entryMacro;
    }

    @Override
    public boolean hasExitMacro() {
        return exitMacro != null && !exitMacro.equals(ImmutableCueMacro.MACRO_NOT_SET);
    }

    @Override
    public CueMacro getExitMacro() {
        return exitMacro;
    }

    @Override
    public void setExitMacro(CueMacro exitMacro) {
        this.exitMacro = exitMacro;
    }

    @Override
    public CueStackData copy() {
        return new CueStackDataImpl(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Unlike CueDataImpl, equality requires exactly the same class, so another CueStackData
        // implementation with the same values is never equal.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final CueStackDataImpl other = (CueStackDataImpl) obj;
        return new EqualsBuilder()
                .append(this.number, other.getNumber())
                .append(this.name, other.getName())
                .append(this.entryMacro, other.getEntryMacro())
                .append(this.exitMacro, other.getExitMacro())
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Appends the same four fields as equals, in the same order, so equal instances hash
        // alike.
        return new HashCodeBuilder(3, 23)
                .append(this.number)
                .append(this.name)
                .append(this.entryMacro)
                .append(this.exitMacro)
                .toHashCode();
    }

    @Override
    public String toString() {
        return "CSData{" + number + ": [" + name + "], entryMacro: " + entryMacro + " exitMacro: " + exitMacro + "}";
    }
}
