package com.pellanix.pdftospeechfree.speech;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.pellanix.pdftospeechfree.Const;
import com.pellanix.speech.instruction.FrontEndInstruction;
import com.pellanix.speech.instruction.Instruction;
import com.pellanix.speech.instruction.frontend.Shutdown;
import com.pellanix.speech.instruction.frontend.VoiceInitialized;
import com.pellanix.state.PlayThis;

import java.util.concurrent.ArrayBlockingQueue;

public class InstructionDispatcher extends Thread {

	/**
	 * We dispatch all incoming TextExtractor and FrontEnd instructions in an
	 * asynchronous way. Every user instruction starts a new BlockId; non-user
	 * instructions carrying an older BlockId are trashed silently instead of
	 * being executed.
	 */

	private ArrayBlockingQueue<Instruction> mQueue;

	TextExtractor mTextExtractor;
	Speaker mSpeaker;
	FrontEnd mFrontEnd;
	Context Ctx;
	PlayThis State;

	public InstructionDispatcher(Context ctx, PlayThis state,
			FrontEnd front_end, TextExtractor text_extractor, Speaker speaker) {

		// Capacity 200. pushInstruction blocks its caller while the queue is full.
		mQueue = new ArrayBlockingQueue<Instruction>(200);
		this.Ctx = ctx;
		this.State = state;
		this.mFrontEnd = front_end;
		this.mSpeaker = speaker;
		this.mTextExtractor = text_extractor;

		this.mFrontEnd.setDispatcher(this);
		this.mTextExtractor.setDispatcher(this);
		this.mSpeaker.setDispatcher(this);

		setName("InstructionDispatcher");

	}

	public void run() {

		// Each user front-end instruction raises block_id. For example, after two user actions
		// block_id is 2, so a non-user instruction carrying id 1 is trashed.
		int block_id = 0;
		int tolerance = 0;

		try {
			while (true) {

				Instruction ins;

				ins = mQueue.take();


				// Until VoiceInit, everything except VoiceInitialized and Shutdown is dropped, not
				// requeued. tolerance never resets, so from the fifth drop on every drop notifies
				// front ends with code 103.
				if (!State.VoiceInit) {
					if (!(ins instanceof VoiceInitialized) && !(ins instanceof Shutdown)) {
						tolerance++;

						if (tolerance > 4) {

							Message msg = Message.obtain();
							msg.what = Const.Msg.Err.Tts.SPEECH_NEVER_GOT_BACK_TO_ME;
							mFrontEnd.NotifyFrontEnds(msg);
						}

						continue;
					}
				}



				// Runs before the BlockId checks, so with more than 15 still queued any taken
				// instruction other than Shutdown is discarded.
				if (mQueue.size() > 15 && !(ins instanceof Shutdown)) {
					Log.i(Const.LogTags.SpkLogTag, "Trashing one instruction (overflow) ");
					continue;
				}

				if (ins instanceof Shutdown) {
					Log.i(Const.LogTags.SpkLogTag, "Shutting down the mDispatcher");
					// Leaving the loop ends the thread; anything pushed afterwards is never taken.
					break;
				} 

				if (ins instanceof FrontEndInstruction) {

					if (ins.getId() == Instruction.INDEPENDENT_INSTRUCTION) // the update User Interface instruction does not require a BlockId
						ins.execute(Ctx, State, block_id, mFrontEnd,
								mTextExtractor, mSpeaker, this);
					else {
						block_id++;
						ins.execute(Ctx, State, block_id, mFrontEnd,
								mTextExtractor, mSpeaker, this);
					}
				} else {
					// An id equal to the current block_id still runs; only older ids are trashed.
					if (ins.getId() < block_id)
						// trashed silently
						Log.i(Const.LogTags.SpkLogTag,"Trashing non-user instruction BlockId " + block_id);
					else {
						ins.execute(Ctx, State, block_id, mFrontEnd,
								mTextExtractor, mSpeaker, this);
					}
				}

			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}

		Log.i(Const.LogTags.SpkLogTag, "InstructionDispatcher shutdown.");

	}

	public void pushInstruction(Instruction ins) {

		try {
			mQueue.put(ins);
		} catch (InterruptedException e) {
			// Restores the interrupt flag; the instruction is not queued.
			Thread.currentThread().interrupt();
		}

	}

}
