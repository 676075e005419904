/*
 * Special file rep with the fixed name "SPX" that carries an SPX-enabled flag. Equality ignores
 * the flag, so an enabled rep equals a disabled one.
 */
package com.ixvitix.api.file;

/**
 * SPX mode.
 */
public class SpxGeneratorFileRep extends SpecialFileRep {
    
    private final boolean spxEnabled;

    public SpxGeneratorFileRep(boolean spxEnabled) {
        super("SPX", "SPX graphics");
        this.spxEnabled = spxEnabled;
    }

    @Override
    public FileRep copy() {
        return new SpxGeneratorFileRep(isSpxEnabled());
    }

    public boolean isSpxEnabled() {
        return spxEnabled;
    }
    
}
