/*
 * Abstract base for speaker instructions; it adds nothing and only passes the id to Instruction.
 */
package com.pellanix.speech.instruction;

public abstract class SpeakerInstruction extends Instruction {
    public SpeakerInstruction(int instruction){
        super(instruction);
    }
    
}
