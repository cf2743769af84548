/*
 * Splits extracted page text into sentences and caches each one through Sdbi under the document
 * hash, the page and a running sentence number. Text arrives in pieces through the Writer methods.
 * write joins each piece to the unfinished tail of the previous one, cuts it at sentence ends and
 * keeps the new tail in Remainder. cacheLastSentence must be called once after the last write. It
 * stores that tail, removes the look-ahead row and marks the page complete. When the sentence
 * numbered CallBackSentence is stored, the ReadPage listener is notified and CalledCallBack stops
 * any repeat from addSentencetoDb.
 */
package com.pellanix.pdftospeechfree.textextraction;

import android.content.Context;
import android.util.Log;

import com.pellanix.pdfbox.textextraction.PageReaderState;
import com.pellanix.pdfbox.textextraction.SentenceParcer;
import com.pellanix.pdftospeechfree.cache.CacheProvider;
import com.pellanix.pdftospeechfree.cache.DocCache;
import com.pellanix.pdftospeechfree.cache.Sdbi;
import com.pellanix.pdftospeechfree.cache.Sentence;

import java.io.FileWriter;
import java.io.Writer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts a stream of text into sentences. It is the Writer that PDFTextStripper.writeText
 * writes each piece of page text to.
 * 
 */
public class SentenceParcerImpl extends Writer implements SentenceParcer {

    FileWriter mWriter;

    Context Ctx;

    ReadPage SentenceReadyListener;

    int Hash;

    int Page;

    int BlockId;

    /**
     * Sentence number whose storage triggers the listener; setCallBackSentence can change it while
     * parsing is under way.
     */
    int CallBackSentence;

    boolean doCallBack;

    char Prev = ' ';

    /**
     * A sentence ends at '.', '?' or '!', optionally followed by a straight or curly quote, then
     * whitespace. The last group can take a quote, a capital or a digit, and because it also has
     * an empty alternative, any following text qualifies.
     */
    Pattern SentenceDelimiter = Pattern.compile("(\\.{1}|\\?|\\!)((\"|\u201d|\u201c)?\\s+)(\\\"|[A-Z]||\\d|\u201c|\u201d)");

    boolean CalledCallBack;

    StringBuilder TempString = new StringBuilder();

    /**
     * Number that the next stored sentence gets; counting starts at 2 and rises by one for each
     * stored sentence.
     */
    int SentencesRead = 2;

    /**
     * Unfinished text carried from one write call to the next; cacheLastSentence stores whatever
     * is left.
     */
    String Remainder;

    public SentenceParcerImpl(Context ctx, int block_id, int hash, int page, ReadPage read_page, int call_back,
            boolean is_call_back) {
        Hash = hash;
        Page = page;
        Ctx = ctx;
        SentenceReadyListener = read_page;
        CallBackSentence = call_back;
        CalledCallBack = false;
        Remainder = "";
        doCallBack = is_call_back;
        BlockId = block_id;
    }

    @Override
    public int getSentenceRead() {
        return SentencesRead;
    }

    @Override
    public void setCallBackSentence(int call_back_sentence) {
        CallBackSentence = call_back_sentence;
    }

    @Override
    public void write(char[] cbuf, int off, int len) {
        // Sends Writer output through write(String), so both entry points share the same stop
        // check and parsing.
        write(new String(cbuf, off, len));
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }

    /**
     * A set PageReaderState.StopTextExtractionThread stops the page here.
     */
    @Override
    public void write(String str) {

        // Checked on every piece of text, so setting the shared flag ends extraction at the next
        // write by unwinding with an unchecked exception.
        if (PageReaderState.StopTextExtractionThread) {
            throw new StopThreadException();
        }

        // Hyphens at line ends are removed before the other newlines become spaces; in the reverse
        // order a word broken as "exam-" plus newline plus "ple" would come out as "exam- ple",
        // not "example".
        str = Remainder + " " + str.replace("-\n", "").replace("\n", " ");

        Matcher m = SentenceDelimiter.matcher(str);

        int start = 0;
        while (m.find()) {
            // Example: Remainder "" and input "Hi. There" give " Hi. There". The match is ". T" at
            // 3..6, so the stored sentence is " Hi. ", from index 0 up to 5.
            String sentence = str.substring(start, m.end() - 1);
            if (sentence.length() > 0) {
                addSentencetoDb(sentence);
            }
            // Starting at the last matched character puts the capital "T" at the head of the next
            // sentence; with the empty alternative that character is the last whitespace instead.
            start = m.end() - 1;
        }

        // The added space means str is never empty, so when nothing matches the whole string
        // becomes the new Remainder; in the example above it is "There".
        if (start < str.length()) {
            Remainder = str.substring(start, str.length());
        }
    }

    @Override
    public void cacheLastSentence() {

        // The tail left after the last write is stored as the final sentence. Only when there was
        // none and the callback never fired does the listener get -4 in place of page and
        // sentence.
        if (Remainder.length() > 0) {
            addSentencetoDb(Remainder);
        } else if (!CalledCallBack && doCallBack) {
            SentenceReadyListener.sentenceReady(BlockId, -4, -4);
        }
        // Remove any entry past the last sentence of the page.
        Ctx.getContentResolver().delete(DocCache.Sentence.CONTENT_URI,
                "hash_id='" + Hash + "' AND page_number='" + Page
                        + "' AND sentence_number='" + SentencesRead + "'", null);
        // Marked complete only after the tail is stored and the stray row is deleted.
        Sdbi.updatePage(Ctx, Hash, Page, CacheProvider.PAGE_COMPLETE);
    }

    public void addSentencetoDb(String sentence) {

        // A row that is already complete is left as it is, so parsing a cached page again does not
        // overwrite it.
        Sentence check = Sdbi.getSentence(Ctx, Hash, Page, SentencesRead);
        if (check.Status != CacheProvider.SENTENCE_COMPLETE) {
            Sdbi.updateSentence(Ctx, Hash, Page, SentencesRead, sentence, CacheProvider.SENTENCE_COMPLETE);
        }

        // Fires only for the requested number, when callbacks are enabled and none has fired yet;
        // CalledCallBack is set afterwards so later sentences skip this.
        if (SentencesRead == CallBackSentence && doCallBack && (!CalledCallBack)) {

            SentenceReadyListener.sentenceReady(BlockId, Page, SentencesRead);

            Log.i("PageReader", "Callback s: " + SentencesRead + " p: " + Page);
            CalledCallBack = true;
        }

        // Reserves the next number with a blank not-started row unless it is already complete;
        // after the final sentence this is the row cacheLastSentence deletes.
        Sentence next = Sdbi.getSentence(Ctx, Hash, Page, SentencesRead + 1);
        if (next.Status != CacheProvider.SENTENCE_COMPLETE) {
            Sdbi.updateSentence(Ctx, Hash, Page, SentencesRead + 1, " ", CacheProvider.SENTENCE_NOT_STARTED);
        }

        SentencesRead++;
    }

}
