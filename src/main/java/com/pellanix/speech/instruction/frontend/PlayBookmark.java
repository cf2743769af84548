/*
 * Jumps to a bookmarked position. It copies the file name, page, sentence and cloud file details
 * from the bundle into the shared state and uses the language saved for that file, or the device
 * default. It then starts playback there. The file hash is the Java hashCode of the file name and
 * is the key passed to Sdbi. If setPage or setSentence throws, the exception is only printed and
 * playback never starts. Fields set before the failing call stay changed.
 */
package com.pellanix.speech.instruction.frontend;

import android.content.Context;
import android.os.Bundle;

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
 * What to do when playing a bookmark.
 * 
 */
public class PlayBookmark extends FrontEndInstruction {

    Bundle mBundle;

    public PlayBookmark(int blockId, Bundle b) {
        super(blockId);
        mBundle = b;
    }

    @Override
    public void execute(Context ctx, PlayThis state, int blockId, FrontEnd frontEnd, TextExtractor pageReader,
            Speaker speaker, InstructionDispatcher d) {

        try {
            Bundle b = mBundle;

            state.FileName = b.getString(Const.Msg.Instruct.FileName);
            // The bundle must carry a file name; the hash is computed from it with no null check.
            state.Hash = state.FileName.hashCode();
            state.setPage(b.getInt(Const.Msg.Instruct.Page));
            state.GDriveFileTitle = b.getString(Const.Msg.Instruct.GDriveTitle);
            state.GDriveFileType = b.getString(Const.Msg.Instruct.GDriveFileType);
            state.setSentence(b.getInt(Const.Msg.Instruct.Sentence));
            // Only the saved language is taken from the database; the page and sentence come from
            // the bookmark, not from the stored position.
            PageSentence db_state = Sdbi.getCurrentPosition(ctx, state.Hash);
            // The default locale is used both when no position is stored and when the stored
            // position has no language.
            if (db_state != null && db_state.Language != null) {
                state.Language = db_state.Language;
            } else {
                state.Language = Locale.getDefault();
            }
            speaker.startPlayingSentences(ctx, state, frontEnd, pageReader, blockId, true);
        } catch (InvalidSentenceNumberException e) {
            e.printStackTrace();
        } catch (InvalidPageNumberException e) {
            e.printStackTrace();
        }
    }
}
