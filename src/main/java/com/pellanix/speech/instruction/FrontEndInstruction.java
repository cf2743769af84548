/*
 * Abstract base for front-end instructions; it adds nothing and only passes the id to Instruction.
 */
package com.pellanix.speech.instruction;

public abstract class FrontEndInstruction extends Instruction {
    public FrontEndInstruction(int instruction){
        super(instruction);
    }
    
}
