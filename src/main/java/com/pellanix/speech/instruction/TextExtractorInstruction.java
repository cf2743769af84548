/*
 * Abstract base for text-extractor instructions; it adds nothing and only passes the id to
 * Instruction.
 */
package com.pellanix.speech.instruction;

public abstract class TextExtractorInstruction extends Instruction {
    public TextExtractorInstruction(int instruction){
        super(instruction);
    }
    
}
