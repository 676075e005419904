/*
 * Singleton special file rep named "Text generator" that stands for the text generator. It has no
 * mutable fields, so copy hands back the shared instance.
 */
package com.ixvitix.api.file;

/**
 * Special pseudo file for text generator.
 */
public class TextGeneratorFileRep extends SpecialFileRep {
    
    private static final TextGeneratorFileRep instance = new TextGeneratorFileRep();
    
    public static TextGeneratorFileRep getInstance() {
        return instance;
    }

    private TextGeneratorFileRep() {
        super("Text generator", "Text generator");
    }
    
    @Override
    public FileRep copy() {
        return instance;
    }
    
}
