/*
 * Reads a cached document aloud through the Android TextToSpeech engine, one sentence per call,
 * from inside a foreground service. startPlayingSentences runs startPlayingSentencesSpeechInit,
 * which sets up audio focus, the notification and the language on user-started plays, then calls
 * NextSentence. NextSentence reads the page status and sentence from the Sdbi cache and either
 * reports the page finished, asks the text extractor to read the page, or queues one utterance.
 * Completed utterances, audio focus changes and engine start-up are reported only as instructions
 * pushed to the dispatcher, tagged with the shared BlockId. The file also downloads a URL as a PDF
 * through a remote conversion service, and strips repeated headers and footers by comparing a
 * sentence with the same sentence on neighbouring pages.
 */
package com.pellanix.pdftospeechfree.speech;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Message;
import android.os.RemoteException;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.pellanix.pdftospeechfree.Const;
import com.pellanix.pdftospeechfree.R;
import com.pellanix.pdftospeechfree.cache.CacheProvider;
import com.pellanix.pdftospeechfree.cache.Sdbi;
import com.pellanix.pdftospeechfree.cache.Sentence;
import com.pellanix.pdftospeechfree.textextraction.PageReaderService;
import com.pellanix.speech.instruction.frontend.PlayPage;
import com.pellanix.speech.instruction.frontend.VoiceInitialized;
import com.pellanix.speech.instruction.speaker.AudioFocusPlay;
import com.pellanix.speech.instruction.speaker.AudioFocusStop;
import com.pellanix.speech.instruction.speaker.DocumentFinished;
import com.pellanix.speech.instruction.speaker.UtteranceComplete;
import com.pellanix.speech.instruction.textextractor.ErrorNetworkError;
import com.pellanix.state.InvalidPageNumberException;
import com.pellanix.state.InvalidSentenceNumberException;
import com.pellanix.state.PlayThis;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class which utilizes the TTS Engine to read a file
 */

public class Speaker implements AudioManager.OnAudioFocusChangeListener {

    private static final String ONE_OR_MORE_DIGITS = "\\d+";
    /**
     * Closes a \Q literal, inserts \d+ and reopens the literal, so digits stay a live regex inside
     * quoted text: "Page 12" becomes "Page \d+", then "\QPage \d+\E", then "\QPage \E\d+\Q\E",
     * which matches "Page 7".
     */
    private static final String DIGIT_WRAPPER = "\\E" + ONE_OR_MORE_DIGITS + "\\Q";
    /**
     * Four or more dots in a row, matched possessively; applyRulesToString deletes such runs.
     */
    static final Pattern MultipleDots = Pattern.compile("\\.{4,}+");
    /**
     * A letter, a dot and a letter with no space between; applyRulesToString inserts a space after
     * the dot.
     */
    static final Pattern LetterDotLetter = Pattern.compile("\\p{Alpha}\\.\\p{Alpha}");
    /**
     * Read after every downloaded chunk in usePdfMyURL; when true the copy loop stops and no
     * PlayPage is pushed. Nothing in this class sets it back to false.
     */
    public static boolean CancelUrlToPdf = false;
    /**
     * Static, so it is shared by all Speaker instances. It is set true on each user-started play
     * and on each page advance, and set false once takeOutHeader reaches its prefix search, which
     * turns header checks off for the rest of that page.
     */
    private static boolean HeaderKeepFiltering = true;
    final char[] Hyphens = {(char) 0x2010, 0x2011, 0x2012, 0x2013, 0x2014, 0x2015, 0x002D, 0x207b, 0x208b, 0x2212};
    /**
     * Set true by stopTextToSpeech and StopSpeakingSetTrue. A user-started play stops the engine
     * only while this is false, then clears it.
     */
    boolean StopSpeaking;
    AudioManager audioManager;
    SpeakerManagerService mSpeakerManager;
    /**
     * Reloaded from the cache on every startPlayingSentencesSpeechInit call, so rule edits take
     * effect from the next sentence.
     */
    List<KeyPair> ReplaceRules;
    boolean ActionFromUser;
    InstructionDispatcher mDispatcher;
    /**
     * Written by NextSentence. It is read when an utterance completes or focus changes, so those
     * instructions carry the block that was current at that moment, not the one current when the
     * text was queued.
     */
    int BlockId;
    private final Pattern FindNumber = Pattern.compile("\\d+");
    private TextToSpeech Speech = null;

    public Speaker(SpeakerManagerService service) {
        mSpeakerManager = service;
        // onInit arrives later and pushes to mDispatcher, so setDispatcher has to be called before
        // the engine finishes starting.
        Speech = new TextToSpeech(mSpeakerManager, TtsInitListener);
    }

    public void setDispatcher(InstructionDispatcher disp) {
        this.mDispatcher = disp;
    }

    /**
     * Entry point for each sentence. Page or sentence number errors stop speech and give up audio
     * focus. Any other exception is only logged, which leaves flags, the wake lock and focus as
     * they were.
     */
    public void startPlayingSentences(Context Ctx, PlayThis state, FrontEnd front, TextExtractor page_reader, int block_id, boolean action_from_user) {

        ActionFromUser = action_from_user;
        try {
            startPlayingSentencesSpeechInit(Ctx, state, front, page_reader, block_id, action_from_user);
        } catch (InvalidPageNumberException | InvalidSentenceNumberException e) {
            e.printStackTrace();
            stopTextToSpeech(Ctx, state, front);
            abandonAudioFocus();
        } catch (Exception e) {
            Log.i(Const.LogTags.SpkLogTag, "Error");
            e.printStackTrace();
        }
    }

    /**
     * Tells the front ends that the engine stopped responding, then halts both speech and page
     * text extraction.
     */
    public void speechNeverGotBackToMe(Context Ctx, PlayThis state, FrontEnd front, TextExtractor page_reader) {
        Message msg = Message.obtain();
        msg.what = Const.Msg.Err.Tts.SPEECH_NEVER_GOT_BACK_TO_ME;

        front.NotifyFrontEnds(msg);

        stopTextToSpeech(Ctx, state, front);
        page_reader.stopPageTextExtraction();
    }

    /**
     * Set-up work (stopping earlier speech, wake lock, audio focus, notification, language) runs
     * only when action_from_user is true. Automatic continuations only reapply pitch, rate and
     * rules, then move to the next sentence.
     */
    private void startPlayingSentencesSpeechInit(Context Ctx, PlayThis state, FrontEnd front, TextExtractor page_reader, int block_id, boolean action_from_user)
            throws InvalidPageNumberException, InvalidSentenceNumberException {
        boolean finished;

        // With no file chosen, the front ends are told and nothing else changes.
        if (state.FileName == null) {
            //throw to frontends
            Message err_msg = Message.obtain(null, Const.Msg.SpkServ.MSG_NO_PDF_FILE_SELECTED);
            front.NotifyFrontEnds(err_msg);
        } else {
            if (action_from_user) {
                // Flushes any earlier queue so a second user start does not speak on top of old
                // utterances.
                if (!StopSpeaking) {
                    stopTextToSpeech(Ctx, state, front);
                }
                StopSpeaking = false;

                // Released in stopTextToSpeech, which also covers the return taken when focus is
                // denied.
                mSpeakerManager.AwakeReader.acquire();

                audioManager = (AudioManager) Ctx.getSystemService(Context.AUDIO_SERVICE);

                int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN);

                if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    Message msg = Message.obtain();
                    msg.what = Const.Msg.Err.Tts.NO_AUDIO_FOCUS;
                    front.NotifyFrontEnds(msg);
                    stopTextToSpeech(Ctx, state, front);
                    return;
                }
                int icon = R.drawable.service;
                CharSequence text = "PDF-to-Speech";

                // The title keeps the app name unless the parsed path has more than one segment.
                // For "/sdcard/My%20Book.pdf" the raw name is split, its last piece
                // "My%20Book.pdf" becomes "My Book.pdf", and the title is the playing text
                // followed by that name. A Drive title wins over the file name when it is set.
                if (state.FileName != null) {
                    Uri for_show = Uri.parse(state.FileName);

                    String[] s = for_show.getPath().split("/");

                    if (s.length > 1) {
                        s = state.FileName.split("/");
                        if (state.GDriveFileTitle != null) {
                            text = Ctx.getText(R.string.playing) + " " + state.GDriveFileTitle;
                        } else {
                            text = Ctx.getText(R.string.playing) + " " + s[s.length - 1].replace("%20", " ");
                        }
                    }
                }
                // Shown while the service runs in the foreground; stopTextToSpeech removes it
                // through stopForeground(true).
                Notification notification = new Notification(icon, text, System.currentTimeMillis());

                Intent Intt = new Intent();
                Intt.setAction(Intent.ACTION_VIEW);
                Intt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                Intt.setType(Const.IntentAction.VIEW_FILE_MIME_TYPE);

                PendingIntent pendingIntent = PendingIntent.getActivity(Ctx, 0, Intt, 0);

                notification.setLatestEventInfo(Ctx, text, "", pendingIntent);

                mSpeakerManager.startForeground(R.string.service_started, notification);

                // An unsupported language is replaced in state by the default locale, so the saved
                // position and the page announcements use that locale from then on.
                if (Speech.isLanguageAvailable(state.Language) == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Message msg = Message.obtain();
                    msg.what = Const.Msg.Err.Tts.LANGUAGE_NOT_SUPPORTED;
                    front.NotifyFrontEnds(msg);

                    state.Language = Locale.getDefault();
                }
                Speech.setLanguage(state.Language);

                Message msg = Message.obtain();
                msg.what = Const.Msg.SpkServ.MSG_UPDATE_STATUS;

                state.VoicePlaying = true;
                state.VoiceWaiting = false;
                msg.obj = state;
                front.NotifyFrontEnds(msg);

                HeaderKeepFiltering = true;
            }

            // Runs on every call, automatic ones included, so a changed pitch or speed applies
            // from the next sentence.
            Speech.setPitch(state.SpeechPitch);
            Speech.setSpeechRate(state.SpeechSpeed);

            ReplaceRules = Sdbi.getReplacementRules(Ctx, -1, false);

            try {
                // True only when the page is fully cached and the sentence index is past its last
                // sentence.
                finished = NextSentence(Ctx, state, front, page_reader, block_id, state.getPage(), state.getSentence());
            } catch (IOException e) {
                Log.i(Const.LogTags.SpkLogTag, "Suspect number one error " + e.getMessage());
                e.printStackTrace();
                stopTextToSpeech(Ctx, state, front);
                abandonAudioFocus();
                return;
            }

            if (finished) {

                // Advances to sentence 1 of the next page and recurses through
                // startPlayingSentences with action_from_user false. With 5 pages, finishing page
                // 3 moves to page 4; finishing page 5 takes the else branch.
                if (state.getPage() + 1 <= Sdbi.getPageCount(Ctx, state.Hash)) {
                    state.setPage(state.getPage() + 1);
                    state.setSentence(1);
                    HeaderKeepFiltering = true;
                    startPlayingSentences(Ctx, state, front, page_reader, block_id, false);
                } else {
                    if (Speech != null) {

                        // The closing phrase is picked by the engine's ISO 639-2 language code and
                        // falls back to a string resource. It is queued without an utterance ID,
                        // so its completion raises no UtteranceComplete.
                        Locale local = Speech.getLanguage();
                        String str;
                        if (local != null) {
                            str = local.getISO3Language();
                        } else {
                            str = Locale.getDefault().getISO3Language();
                        }
                        if (str.equals("spa")) {
                            Speech.speak("Documento terminado", TextToSpeech.QUEUE_ADD, null);
                        } else if (str.equals("eng")) {
                            Speech.speak("Document finished", TextToSpeech.QUEUE_ADD, null);
                        } else if (str.equals("deu")) {
                            Speech.speak("Fertige Dokument", TextToSpeech.QUEUE_ADD, null);
                        } else if (str.equals("fra")) {
                            Speech.speak("Document final", TextToSpeech.QUEUE_ADD, null);
                        } else if (str.equals("ita")) {
                            Speech.speak("Documento finale", TextToSpeech.QUEUE_ADD, null);
                        } else if (str.equals("por")) {
                            Speech.speak("Documento final", TextToSpeech.QUEUE_ADD, null);
                        } else {
                            Speech.speak(Ctx.getString(R.string.document_done), TextToSpeech.QUEUE_ADD, null);
                        }
                    } else {
                        Log.w(Const.LogTags.SpkLogTag, "Speech object caught null unexpectedly");
                    }
                    // With auto-repeat on, playback restarts at page 1, sentence 1. Otherwise
                    // DocumentFinished ends this block.
                    if (state.getPreferences().getBoolean(Const.Pref.SpkService.AUTO_REPEAT, false)) {
                        state.setPage(1);
                        state.setSentence(1);
                        startPlayingSentences(Ctx, state, front, page_reader, block_id, false);
                    } else {
                        mDispatcher.pushInstruction(new DocumentFinished(block_id));
                    }
                }
            } else {
                // Prefetch: while not waiting, if a next page exists and is not complete in the
                // cache, a read of page + 1 is requested on a copy of state, so the current
                // position is untouched. This runs after each queued sentence, so the request can
                // be sent again on later sentences until that page is complete.
                if (!state.VoiceWaiting) {
                    int page_count = Sdbi.getPageCount(Ctx, state.Hash);
                    if (state.getPage() < page_count) {
                        char status = Sdbi.getPageStatus(Ctx, state.Hash, state.getPage() + 1);
                        boolean pending_page;
                        if (status == CacheProvider.PAGE_COMPLETE) {
                            pending_page = false;
                        } else {
                            pending_page = true;
                        }
                        if (pending_page) {
                            PlayThis next_page = new PlayThis();
                            next_page.copyObj(state);
                            next_page.setPage(next_page.getPage() + 1);
                            // DoitNow false and no callback make this a background read, unlike
                            // the DoitNow read in NextSentence.
                            next_page.DoitNow = false;
                            next_page.setSentence(1);
                            next_page.setCallBack(false);
                            Message msg = Message.obtain(null, PageReaderService.MSG_READ_PAGE, next_page);
                            msg.arg1 = block_id;

                            try {
                                page_reader.send(msg);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Has three outcomes: finished page, a request to the extractor (nothing spoken), or one
     * utterance queued. The sentence index comes from state.getSentence(); the sentence parameter
     * is used only in the log line.
     */
    private boolean NextSentence(Context Ctx, PlayThis state, FrontEnd front, TextExtractor page_reader, int block_id, int page_n, int sentence)
            throws IOException, InvalidSentenceNumberException {
        boolean finished = false;

        // Kept so the utterance-complete callback can tag its instruction with this block.
        BlockId = block_id;

        char status = Sdbi.getPageStatus(Ctx, state.Hash, page_n);
        Sentence TextSentence = Sdbi.getSentence(Ctx, state.Hash, page_n, state.getSentence());

        // With 12 cached sentences on a complete page, sentence 13 gives true. An index past the
        // end of an incomplete page falls through to the later branches instead.
        if (status == CacheProvider.PAGE_COMPLETE && state.getSentence() > Sdbi.getSentenceCount(Ctx, state.Hash, page_n)) {
            finished = true;

        } else if (TextSentence.Status == CacheProvider.SENTENCE_NOT_STARTED || state.hasCodecChange(Ctx)) {
            // A sentence that is not yet extracted, or a codec change, leads to a page read with
            // DoitNow. The start sentence is at least 2, because sentence 1 never holds spoken
            // text here: 1 becomes 2, and 7 stays 7. State is marked waiting and nothing is
            // queued.
            PlayThis curr_page = new PlayThis();
            curr_page.copyObj(state);
            curr_page.setSentence(state.getSentence() < 2 ? 2 : state.getSentence());
            curr_page.DoitNow = true;
            Message msg = Message.obtain(null, PageReaderService.MSG_READ_PAGE, curr_page);
            msg.arg1 = block_id;

            try {
                Log.i(Const.LogTags.SpkLogTag, "Send instruction to read page p:" + curr_page.getPage() + " s:" + curr_page.getSentence());
                page_reader.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            updatePlayingStatus(state, front, true);
            finished = false;
        } else if (TextSentence.Status == CacheProvider.SENTENCE_COMPLETE) {

            HashMap<String, String> params = new HashMap<String, String>();
            // The ID is "sentence,page", so sentence 4 of page 12 gives "4,12". Without an ID the
            // engine would not call the completion listener, and playback would not advance.
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, state.getSentence() + "," + page_n);

            // Sentence 1 always speaks an announcement: "page N" in the document language when
            // ReadPage is set, otherwise a single space. The space is still an utterance with an
            // ID, so its completion drives the move to sentence 2.
            if (state.getSentence() == 1) {
                if (state.ReadPage) {
                    String str = state.Language.getISO3Language();
                    if (str.equals("spa")) {
                        Speech.speak("página " + page_n, TextToSpeech.QUEUE_ADD, params);
                    } else if (str.equals("eng")) {
                        Speech.speak("page " + page_n, TextToSpeech.QUEUE_ADD, params);
                    } else if (str.equals("deu")) {
                        Speech.speak("Seite " + page_n, TextToSpeech.QUEUE_ADD, params);
                    } else if (str.equals("fra")) {
                        Speech.speak("page " + page_n, TextToSpeech.QUEUE_ADD, params);
                    } else if (str.equals("ita")) {
                        Speech.speak("pagina " + page_n, TextToSpeech.QUEUE_ADD, params);
                    } else if (str.equals("por")) {
                        Speech.speak("página " + page_n, TextToSpeech.QUEUE_ADD, params);
                    } else {
                        Speech.speak("page " + page_n, TextToSpeech.QUEUE_ADD, params);
                    }
                } else {
                    Speech.speak(" ", TextToSpeech.QUEUE_ADD, params);
                }
            } else {
                String txt = TextSentence.Text;
                // The header filter runs first, and the footer filter then works on the
                // header-stripped text.
                if (state.TakeOutHeader) {
                    txt = takeOutHeader(Ctx, state, TextSentence.Text, page_n, state.getSentence(), state.Hash);
                }
                if (state.TakeOutFooter) {
                    txt = takeOutFooter(Ctx, state, txt, page_n, state.getSentence(), state.Hash);
                }
                Log.i("SpkLogTag", "p:" + page_n + " s: " + sentence + txt);

                Speech.speak(applyRulesToString(state, txt), TextToSpeech.QUEUE_ADD, params);

            }
            updatePlayingStatus(state, front, false);
            // arg1 carries the page and arg2 the sentence number plus five.
            Message msg = Message.obtain(null, PageReaderService.MSG_CURRENT_PAGE, state.getPage(), state.getSentence() + 5, null);
            try {
                page_reader.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            // The position is stored in the cache and in state after every queued sentence, so
            // playback can resume from this sentence.
            int count = Sdbi.getPageCount(Ctx, state.Hash);
            Sdbi.updatePdfFile(Ctx, state.Hash, count, state.getPage(), state.getSentence(), state.Language, state.Codec, state.GDriveFileTitle, state.GDriveFileType);
            state.saveState();
        }
        return finished;
    }

    /**
     * Flags and sizes are written into state itself, and that same object is sent, not a copy.
     */
    void updatePlayingStatusReadUrl(PlayThis state, FrontEnd front, boolean waiting, int max_size, int curr_size) {
        Message msg = Message.obtain();
        msg.what = Const.Msg.SpkServ.MSG_UPDATE_URL_READ;

        state.VoiceWaiting = waiting;
        state.VoicePlaying = true;

        state.UrlFileMaxSize = max_size;
        state.UrlCurrSize = curr_size;

        msg.obj = state;
        front.NotifyFrontEnds(msg);
    }

    final TextToSpeech.OnInitListener TtsInitListener = new TextToSpeech.OnInitListener() {

        @Override
        public void onInit(int status) {

            // On success the completion listener is attached before VoiceInitialized(true) is
            // pushed. On failure only VoiceInitialized(false) is pushed.
            if (status == TextToSpeech.SUCCESS) {
                Log.i(Const.LogTags.SpkLogTag, "Text Engine Started Successfully ");
                Speech.setOnUtteranceCompletedListener(AndroidUteranceCompleteListener);

                mDispatcher.pushInstruction(new VoiceInitialized(true));
            } else {
                Log.i(Const.LogTags.SpkLogTag, "Text Engine Starting failed ");
                mDispatcher.pushInstruction(new VoiceInitialized(false));
            }
        }
    };
    /**
     * Fires only for utterances queued with an ID, which are the ones NextSentence queues. Each
     * completion pushes UtteranceComplete with the BlockId current at that moment.
     */
    public final TextToSpeech.OnUtteranceCompletedListener AndroidUteranceCompleteListener = new TextToSpeech.OnUtteranceCompletedListener() {

        @Override
        public void onUtteranceCompleted(String utteranceId) {
            mDispatcher.pushInstruction(new UtteranceComplete(BlockId));

        }
    };

    /**
     * The order is: mark stopped, report not playing, leave the foreground, flush the engine
     * queue, save the position, release the wake lock. The isHeld check avoids the exception
     * WakeLock.release throws when the lock is not held.
     */
    public void stopTextToSpeech(Context Ctx, PlayThis state, FrontEnd front) {
        StopSpeaking = true;
        Message msg = Message.obtain();
        state.VoicePlaying = false;
        state.VoiceWaiting = false;

        msg.what = Const.Msg.SpkServ.MSG_UPDATE_STATUS;
        msg.obj = state;
        front.NotifyFrontEnds(msg);
        mSpeakerManager.stopForeground(true);
        Speech.stop();
        int count = Sdbi.getPageCount(Ctx, state.Hash);
        Sdbi.updatePdfFile(Ctx, state.Hash, count, state.getPage(), state.getSentence(), state.Language, state.Codec, state.GDriveFileTitle, state.GDriveFileType);

        if (mSpeakerManager.AwakeReader.isHeld()) {
            mSpeakerManager.AwakeReader.release();
        }
    }

    /**
     * Sets both flags directly and sends the live state object.
     */
    public void updatePlayingStatus(PlayThis state, FrontEnd front, boolean waiting, boolean playing) {
        Message msg = Message.obtain();
        msg.what = Const.Msg.SpkServ.MSG_UPDATE_STATUS;

        state.VoiceWaiting = waiting;
        state.VoicePlaying = playing;
        msg.obj = state;
        front.NotifyFrontEnds(msg);
    }

    /**
     * Always reports playing. It sends a copy, so later changes to state do not alter what the
     * front ends read from this message.
     */
    void updatePlayingStatus(PlayThis state, FrontEnd front, boolean waiting) {
        Message msg = Message.obtain();
        msg.what = Const.Msg.SpkServ.MSG_UPDATE_STATUS;

        state.VoiceWaiting = waiting;
        state.VoicePlaying = true;

        PlayThis m = new PlayThis();
        m.copyObj(state);

        msg.obj = m;
        front.NotifyFrontEnds(msg);
    }

    /**
     * Downloads the converted PDF over the file at state.FileName, clears that file's cache
     * entries, then pushes PlayPage for page 1 unless cancelled.
     */
    public void usePdfMyURL(PlayThis f_state, FrontEnd f_front, Context Ctx, int f_block_id) {

        InputStream reader = null;
        FileOutputStream ostream = null;
        try {

            // Resets the position before the download, so the new document starts at page 1,
            // sentence 1.
            f_state.setSentence(1);
            f_state.setPage(1);

            updatePlayingStatusReadUrl(f_state, f_front, true, 100, 0);

            // The target URL is UTF-8 URL-encoded and passed as a query parameter.
            String strURL = "http://pdfmyurl.com/?otsrc=pdftospeechapp&url=" + URLEncoder.encode(f_state.Url, "UTF-8");

            URL url = new URL(strURL);
            url.openConnection();
            URLConnection yc = url.openConnection();
            reader = yc.getInputStream();

            // Removes the old file and its cached sentences, so sentences from earlier content are
            // not spoken for the new file.
            File of = new File(f_state.FileName);
            of.delete();

            Sdbi.delete(Ctx, f_state.Hash);

            ostream = new FileOutputStream(of);

            byte[] b = new byte[Const.Block];
            // getContentLength gives -1 when the server sends no length, and that -1 is then
            // reported as the maximum size.
            long total_size = yc.getContentLength();
            long curr_size = 0;
            int r;

            while ((r = reader.read(b)) != -1) {
                ostream.write(b, 0, r);
                curr_size += r;

                // Progress is reported after every chunk of Const.Block bytes.
                updatePlayingStatusReadUrl(f_state, f_front, true, (int) total_size, (int) curr_size);

                // On cancel the partly written file stays on disk and no PlayPage follows.
                if (CancelUrlToPdf) {
                    break;
                }
            }

            // The final report sets the current size equal to the total.
            updatePlayingStatusReadUrl(f_state, f_front, true, (int) total_size, (int) total_size);

            ostream.close();
            reader.close();

            if (!CancelUrlToPdf) {
                mDispatcher.pushInstruction(new PlayPage(f_block_id, 1));
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // The front ends hear of the failure and stop waiting. A file begun here is removed,
            // as it holds only part of the page.
            try {
                if (ostream != null) {
                    ostream.close();
                    new File(f_state.FileName).delete();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            updatePlayingStatus(f_state, f_front, false, false);
            mDispatcher.pushInstruction(new ErrorNetworkError(f_block_id));
        } catch (InvalidPageNumberException e) {
            e.printStackTrace();
        } catch (InvalidSentenceNumberException e) {
            e.printStackTrace();
        }

    }

    /**
     * Only for the first eight sentences of a page, and only while HeaderKeepFiltering is set. The
     * same-numbered sentence is sampled from up to six started neighbour pages within six pages
     * either side. If at least two samples contain the whole sentence, with numbers generalised,
     * it is silenced. Otherwise the longest word prefix found in at least two samples is cut out.
     */
    public String takeOutHeader(Context Ctx, PlayThis state, String sentence, int page, int sentence_num, int hash) {
        if (sentence_num <= 8 && HeaderKeepFiltering) {
            int doc_page_size = Sdbi.getPageCount(Ctx, hash);
            if (doc_page_size != 0) {
                ArrayList<Sentence> sent = new ArrayList<Sentence>();
                int count_svg = 0;

                int start;
                // The window is [start, stop), and the current page is skipped. Page 3 of 20
                // samples pages 0 to 8; page 10 of 12 samples pages 4 to 11.
                if (page - 6 > 0) {
                    start = page - 6;
                } else {
                    start = 0;
                }
                int stop;
                if (page + 6 < doc_page_size) {
                    stop = page + 6;
                } else {
                    stop = doc_page_size;
                }
                for (int i = start; i < stop; i++) {
                    if (i != page) {
                        Sentence s = Sdbi.getSentence(Ctx, state.Hash, i, sentence_num);
                        if (s.Status != CacheProvider.SENTENCE_NOT_STARTED) {
                            sent.add(s);
                            count_svg++;
                            if (count_svg >= 6) {
                                break;
                            }
                        }
                    }
                }

                // With fewer than two samples the sentence comes back unchanged, and
                // HeaderKeepFiltering stays set.
                if (count_svg >= 2) {
                    Matcher matcher = FindNumber.matcher(sentence);
                    String header_hypo = sentence;
                    // replace every number by a digit pattern
                    while (matcher.find()) {
                        header_hypo = header_hypo.replace(header_hypo.subSequence(matcher.start(), matcher.end()), ONE_OR_MORE_DIGITS);
                        matcher = FindNumber.matcher(header_hypo);
                    }

                    String no_q_hypo = header_hypo;
                    header_hypo = "\\Q" + header_hypo + "\\E";

                    // "\QChapter \d+ page \d+\E" becomes "\QChapter \E\d+\Q page \E\d+\Q\E", so
                    // only the numbers vary.
                    header_hypo = header_hypo.replace(ONE_OR_MORE_DIGITS, DIGIT_WRAPPER);
                    Pattern match_this = Pattern.compile(header_hypo);
                    int match_count = 0;
                    for (Sentence s : sent) {
                        Matcher match = match_this.matcher(s.Text);
                        if (match.find()) {
                            match_count++;
                        }
                    }

                    if (match_count >= 2) {
                        // Silenced to two spaces rather than removed, so the speak call still gets
                        // text.
                        sentence = "  ";
                    } else {
                        // Each word is quoted on its own with its digits reopened, so prefixes can
                        // be joined with \s+.
                        String[] pieces = no_q_hypo.split("\\s+");
                        for (int i = 0; i < pieces.length; i++) {
                            pieces[i] = "\\Q" + pieces[i] + "\\E";
                            pieces[i] = pieces[i].replace(ONE_OR_MORE_DIGITS, DIGIT_WRAPPER);
                        }

                        // Cleared before the prefix search, so from here until the next page
                        // advance or user start, later sentences skip header checks.
                        HeaderKeepFiltering = false;
                        // Tries prefixes from longest to shortest, leaving out the full sentence
                        // already tested. "Journal of Physics 12" tries its first three words,
                        // then two, then one, each followed by \s+.
                        for (int j = pieces.length - 1; j > 0; j--) {
                            String portion_off_sentence = "";
                            for (int m = 0; m < j; m++) {
                                portion_off_sentence += pieces[m] + "\\s+";
                            }
                            match_this = Pattern.compile(portion_off_sentence);
                            match_count = 0;
                            for (Sentence s : sent) {
                                Matcher match = match_this.matcher(s.Text);
                                if (match.find()) {
                                    match_count++;
                                }
                            }

                            if (match_count >= 2) {
                                Matcher match = match_this.matcher(sentence);
                                if (match.find()) {
                                    // Only the first, longest prefix that qualifies is cut.
                                    // String.replace removes every copy of the matched text in the
                                    // sentence.
                                    sentence = sentence.replace(sentence.substring(match.start(), match.end()), "  ");
                                    break;
                                } else {
                                    //Shouldn't be here
                                    Log.d("UnexpectedCodeBranch", "I was not suppose to get here.  this error is at SpeakerManagerService header extractor.");
                                }
                            }
                        }
                    }
                }
            }
        }
        return sentence;
    }

    /**
     * Runs only when the page is complete and the sentence is among the last eleven. It compares
     * the sentence with the one at the same distance from the end on complete neighbour pages.
     * Unlike takeOutHeader, it neither reads nor changes HeaderKeepFiltering.
     */
    public String takeOutFooter(Context Ctx, PlayThis state, String sentence, int page, int sentence_num,
                                int hash) {
        char val = Sdbi.getPageStatus(Ctx, hash, page);
        if (val == CacheProvider.PAGE_COMPLETE) {
            int sentence_count = Sdbi.getSentenceCount(Ctx, state.Hash, page);
            if (sentence_num >= sentence_count - 10) {

                int doc_page_size = Sdbi.getPageCount(Ctx, hash);
                if (doc_page_size != 0) {
                    ArrayList<Sentence> sent = new ArrayList<Sentence>();
                    // On a 30-sentence page, sentence 28 is 2 from the end, so a 25-sentence
                    // neighbour supplies its sentence 23.
                    int sentence_num_from_end = sentence_count - sentence_num;

                    int start;
                    if (page - 6 > 0) {
                        start = page - 6;
                    } else {
                        start = 0;
                    }
                    int stop;
                    if (page + 6 < doc_page_size) {
                        stop = page + 6;
                    } else {
                        stop = doc_page_size;
                    }
                    int count_check_sentences = 0;
                    for (int i = start; i < stop; i++) {
                        if (i != page) {
                            char page_status = Sdbi.getPageStatus(Ctx, hash, i);
                            if (page_status == CacheProvider.PAGE_COMPLETE) {
                                int neighbor_sentence_count = Sdbi.getSentenceCount(Ctx, hash, i);
                                int neighbor_sentence_from_end = neighbor_sentence_count - sentence_num_from_end;
                                Sentence s = Sdbi.getSentence(Ctx, state.Hash, i, neighbor_sentence_from_end);
                                if (s.Status != CacheProvider.SENTENCE_NOT_STARTED) {
                                    sent.add(s);
                                    count_check_sentences++;
                                    if (count_check_sentences >= 6) {
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // With fewer than two samples nothing can reach two matches below, so the
                    // sentence is returned unchanged.
                    Matcher matcher = FindNumber.matcher(sentence);
                    String header_hypo = sentence;
                    // replace every number by a digit pattern
                    while (matcher.find()) {
                        header_hypo = header_hypo.replace(header_hypo.subSequence(matcher.start(), matcher.end()), ONE_OR_MORE_DIGITS);
                        matcher = FindNumber.matcher(header_hypo);
                    }

                    String no_q_hypo = header_hypo;
                    header_hypo = "\\Q" + header_hypo + "\\E";
                    header_hypo = header_hypo.replace(ONE_OR_MORE_DIGITS, DIGIT_WRAPPER);
                    String[] pieces = no_q_hypo.split("\\s+");
                    for (int i = 0; i < pieces.length; i++) {
                        pieces[i] = "\\Q" + pieces[i] + "\\E";
                        pieces[i] = pieces[i].replace(ONE_OR_MORE_DIGITS, DIGIT_WRAPPER);
                    }
                    Pattern match_this = Pattern.compile(header_hypo);
                    int match_count = 0;
                    for (Sentence s : sent) {
                        Matcher match = match_this.matcher(s.Text);
                        if (match.find()) {
                            match_count++;
                        }
                    }
                    if (match_count >= 2) {
                        sentence = "  ";
                    } else {
                        //drop first element and loop through looking for sentences
                        for (int j = 0; j < pieces.length; j++) {
                            String portion_off_sentence = "";
                            for (int m = pieces.length - 1; m >= j; m--) {
                                portion_off_sentence = "\\s+" + pieces[m] + portion_off_sentence;
                            }
                            match_this = Pattern.compile(portion_off_sentence);
                            int count_match = 0;
                            for (Sentence s : sent) {
                                Matcher match = match_this.matcher(s.Text);
                                if (match.find()) {
                                    count_match++;
                                }
                            }

                            if (count_match >= 2) {
                                Matcher match = match_this.matcher(sentence);
                                if (match.find()) {
                                    // Only the longest qualifying suffix is cut, and every copy of
                                    // the matched text becomes two spaces.
                                    sentence = sentence.replace(sentence.substring(match.start(), match.end()), "  ");
                                    break;
                                } else {
                                    //Shouldn't be here
                                    Log.d("UnexpectedCodeBranch", "I was not suppose to get here.  this error is at SpeakerManagerService header extractor.");
                                }
                            }
                        }
                    }
                }
            }
        }
        return sentence;
    }

    /**
     * Rules are applied in list order, each on the output of the one before. Dot cleanup and
     * lowercasing follow.
     */
    public String applyRulesToString(PlayThis state, String stc) {
        String ans = stc;
        if (ReplaceRules != null && stc != null) {
            for (KeyPair pair : ReplaceRules) {
                ans = pair.getKey().matcher(ans).replaceAll(pair.getReplace());
            }
        }

        boolean take_out_hyphen = false;

        if (take_out_hyphen) {
            for (int i = 0; i < Hyphens.length; i++) {
                if (ans.contains("" + Hyphens[i])) {
                    ans = ans.replace("" + Hyphens[i], " ");
                }
            }
        }

        //remove runs of four or more dots
        Matcher matcher = MultipleDots.matcher(ans);
        while (matcher.find()) {
            // String.replace removes every copy of the run, so "Intro........5" becomes "Intro5".
            String tmp = ans.substring(matcher.start(), matcher.end());
            ans = ans.replace(tmp, "");
            matcher = MultipleDots.matcher(ans);
        }

        matcher = LetterDotLetter.matcher(ans);
        while (matcher.find()) {
            // Rescans after each insertion. "U.S.A" becomes "U. S.A", then "U. S. A"; the inserted
            // space stops the same spot from matching again.
            ans = ans.substring(0, matcher.start() + 1) + ". " + ans.substring(matcher.end() - 1);
            matcher = LetterDotLetter.matcher(ans);
        }

        // This is the last step, so the rules' replacement text is lowercased too, using the
        // document's locale.
        return ans.toLowerCase(state.Language);
    }

    /**
     * Maps "language country" display names, such as "English United States", to locales the
     * engine reports as LANG_COUNTRY_AVAILABLE. Locales with no country are skipped, a repeated
     * name keeps the last locale, and a locale that throws is logged and skipped.
     */
    public HashMap<String, Locale> LanguageSetter() {
        Locale[] list = SimpleDateFormat.getAvailableLocales();
        HashMap<String, Locale> LocaleLanguage = new HashMap<String, Locale>();
        for (int i = 0; i < list.length; i++) {
            try {
                Locale loc = list[i];
                if (Speech.isLanguageAvailable(loc) == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                    if (loc.getCountry().compareTo("") != 0) {
                        String loc_identifier = loc.getDisplayLanguage() + " " + loc.getDisplayCountry();
                        LocaleLanguage.put(loc_identifier, loc);
                    }
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // An empty result shuts the engine down and leads to a new engine instance, whose onInit
        // pushes VoiceInitialized again. The empty map is still returned.
        if (LocaleLanguage.size() == 0) {
            Speech.stop();
            Speech.shutdown();
            Speech = new TextToSpeech(mSpeakerManager, TtsInitListener);
        }
        return LocaleLanguage;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Every kind of loss, including the duckable one, stops playback; gain resumes it. Both
        // are tagged with the last BlockId.
        switch (focusChange) {

            case AudioManager.AUDIOFOCUS_GAIN: // resume playback
                mDispatcher.pushInstruction(new AudioFocusPlay(BlockId));
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                mDispatcher.pushInstruction(new AudioFocusStop(BlockId));
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                mDispatcher.pushInstruction(new AudioFocusStop(BlockId));
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                mDispatcher.pushInstruction(new AudioFocusStop(BlockId));
                break;
        }
    }

    /**
     * Releases the engine and leaves Speech null, after which stop() does nothing.
     */
    public synchronized void shutdown() {
        if (Speech != null) {
            Speech.stop();
            Speech.shutdown();
            Speech = null;
        } else {
            Log.w("Speaker", "Speech is null");
        }
    }

    public synchronized void stop() {
        if (Speech != null) {
            Speech.stop();
        }
    }

    public synchronized int isLanguageAvailable(Locale loc) {
        return Speech.isLanguageAvailable(loc);
    }

    public synchronized void setPitch(float speechPitch) {
        Speech.setPitch(speechPitch);
    }

    public synchronized void setSpeechRate(float speechSpeed) {
        Speech.setSpeechRate(speechSpeed);
    }

    public synchronized void setLanguage(Locale language) {
        Speech.setLanguage(language);
    }

    public synchronized Locale getLanguage() {
        return Speech.getLanguage();
    }

    public synchronized void speak(String string, int queueAdd, HashMap<String, String> object) {
        // Logs at most 19 characters when the text is longer than 20, and the whole text
        // otherwise: a 25-character string logs 19, a 20-character string logs all 20.
        Log.i(Const.LogTags.SpkLogTag, "(Speaker)Playing " + string.substring(0,(string.length() > 20 ? 19 : string.length())) + "...");
        Speech.speak(string, queueAdd, object);
    }

    public synchronized void setOnUtteranceCompletedListener(TextToSpeech.OnUtteranceCompletedListener listener) {
        Speech.setOnUtteranceCompletedListener(listener);
    }

    /**
     * Reports true after stopTextToSpeech or StopSpeakingSetTrue, until the next user-started play
     * clears it.
     */
    public boolean isStopSpeaking() {
        return StopSpeaking;
    }

    public void StopSpeakingSetTrue() {
        StopSpeaking = true;
    }

    /**
     * Null until the first user-started play requests audio focus.
     */
    public AudioManager getAudioManager() {
        return audioManager;
    }

    /**
     * Does nothing if focus was never requested, because audioManager is still null.
     */
    public void abandonAudioFocus() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(this);
        }
    }
}
