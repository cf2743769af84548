/*
 * Opens a file for playback. It copies the file name, cloud title, type and eTag from the bundle
 * into the shared state. It then restores the page, sentence and language saved under the file's
 * hash, or uses page 1, sentence 1 and the device locale when nothing is saved, and starts
 * playing. Without a file name it sends a LOADING_PDF error message carrying the state to the
 * front ends instead.
 */
package com.pellanix.speech.instruction.frontend;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.pellanix.pdftospeechfree.Const;
import com.pellanix.pdftospeechfree.cache.PageSentence;
import com.pellanix.pdftospeechfree.cache.Sdbi;
import com.pellanix.pdftospeechfree.speech.FrontEnd;
import com.pellanix.pdftospeechfree.speech.InstructionDispatcher;
import com.pellanix.pdftospeechfree.speech.Speaker;
import com.pellanix.pdftospeechfree.speech.TextExtractor;
import com.pellanix.speech.instruction.FrontEndInstruction;
import com.pellanix.state.InvalidPageNumberException;
import com.pellanix.state.InvalidSentenceNumberException;
import com.pellanix.state.PlayThis;

import java.util.Locale;

/**
 * Starts playing a file from its saved position, or from the beginning if none is saved.
 * 
 */
public class PlayFile extends FrontEndInstruction {

    Bundle mBundle;

    public PlayFile(int blockId, Bundle b) {
        super(blockId);
        mBundle = b;
    }

    @Override
    public void execute(Context ctx, PlayThis state, int blockId, FrontEnd frontEnd, TextExtractor pageReader,
            Speaker speaker, InstructionDispatcher d) {
        try {
            // The cloud title, type and eTag are copied before the null check, so they replace the
            // old values even when no file name is given.
            state.FileName = mBundle.getString(Const.Msg.Instruct.FileName);
            state.GDriveFileTitle = mBundle.getString(Const.Msg.Instruct.GDriveTitle);
            state.GDriveFileType = mBundle.getString(Const.Msg.Instruct.GDriveFileType);
            state.eTag = mBundle.getString(Const.Msg.Instruct.eTag);
            // The hash is computed only after this check, because it comes from the file name.
            if (state.FileName != null) {
                state.Hash = state.FileName.hashCode();
                PageSentence db_state = Sdbi.getCurrentPosition(ctx, state.Hash);
                if (db_state != null) {
                    state.setPage(db_state.Page);
                    state.setSentence(db_state.Sentence);
                    // The saved language is copied even when it is null; only a missing position
                    // falls back to the default locale.
                    state.Language = db_state.Language;
                } else {
                    state.setPage(1);
                    state.setSentence(1);
                    state.Language = Locale.getDefault();
                }
                speaker.startPlayingSentences(ctx, state, frontEnd, pageReader, blockId, true);
            } else {
                // Message.obtain takes a message from the global pool, so a new Message need not
                // be allocated.
                Message msg = Message.obtain();
                msg.what = Const.Msg.Err.LOADING_PDF;
                // VoiceWaiting is cleared before the message goes out, so the front ends receive a
                // state that is not waiting for text.
                state.VoiceWaiting = false;
                msg.obj = state;
                frontEnd.NotifyFrontEnds(msg);
            }
        } catch (InvalidSentenceNumberException e) {
            e.printStackTrace();
        } catch (InvalidPageNumberException e) {
            e.printStackTrace();
        }

    }

}
