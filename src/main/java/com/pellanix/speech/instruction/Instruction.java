/*
 * Base of the instruction commands. Each one carries an int id that getId returns and does its
 * work in execute. execute receives the context, the shared PlayThis state, the block id, and the
 * front end, text extractor, speaker and dispatcher it may act on. Subclasses pass a block id, or
 * CREATE_NEW_ID, to the constructor.
 */
package com.pellanix.speech.instruction;

import android.content.Context;

import com.pellanix.pdftospeechfree.speech.FrontEnd;
import com.pellanix.pdftospeechfree.speech.InstructionDispatcher;
import com.pellanix.pdftospeechfree.speech.Speaker;
import com.pellanix.pdftospeechfree.speech.TextExtractor;
import com.pellanix.state.PlayThis;

public abstract class Instruction {

    public static final int CREATE_NEW_ID = -1;

    public static final int INDEPENDENT_INSTRUCTION = -2;

    public static final int VOICE_INIT_INSTRUCTION = -3;

    int Id;

    public int getId() {
        return Id;
    }

    public Instruction(int id) {
        Id = id;
    }

    public abstract void execute(Context ctx, PlayThis state, int blockId, FrontEnd frontEnd, TextExtractor pageReader,
            Speaker speaker, InstructionDispatcher d);

}
