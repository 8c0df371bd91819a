/*
 * Mirrors a TV's text field in a local EditText so the soft keyboard has a real editor to work on.
 * onCreateInputConnection wraps the view's own InputConnection in InterceptConnection, so each
 * keyboard call reaches the Interceptor first and then edits this view. For calls that change text
 * the Interceptor's answer is dropped and the local editor's answer goes back to the keyboard;
 * getters take the Interceptor's answer unless it is 0 or null. Editor actions, context menu items
 * and hardware keys reach the Interceptor through the view's own callbacks instead.
 */
package tv.remote.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * The local editor that mirrors the TV's text field. The soft keyboard edits this view as
 * usual, and every InputConnection call is also handed to the Interceptor, which sends it to
 * the TV. Getters answer from the Interceptor when it knows, else from this view.
 */
public class ImeInterceptView extends EditText {

    /**
     * Receives the editor's InputConnection calls. A false, 0 or null answer means not handled.
     */
    public interface Interceptor {
        /**
         * Of these answers only sendKeyEvent's, performEditorAction's and the getters' change what
         * the keyboard or the view does; the other booleans are ignored by InterceptConnection and
         * onTextContextMenuItem.
         */
        boolean beginBatchEdit();
        void closeConnection();
        boolean clearMetaKeyStates(int states);
        boolean commitCompletion(CompletionInfo completion);
        boolean commitCorrection(CorrectionInfo correction);
        boolean commitText(CharSequence text, int newCursorPosition);
        boolean commitContent(InputContentInfo content, int flags, Bundle opts);
        boolean deleteSurroundingText(int beforeLength, int afterLength);
        boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength);
        boolean endBatchEdit();
        boolean finishComposingText();
        /**
         * Because 0 means not handled, a TV answer of no caps mode cannot be told apart from no
         * answer and falls back to the local editor.
         */
        int getCursorCapsMode(int reqModes);
        ExtractedText getExtractedText(ExtractedTextRequest request, int flags);
        CharSequence getSelectedText(int flags);
        CharSequence getTextAfterCursor(int length, int flags);
        CharSequence getTextBeforeCursor(int length, int flags);
        boolean performContextMenuAction(int id);
        boolean performEditorAction(int editorAction);
        boolean performPrivateCommand(String action, Bundle data);
        boolean reportFullscreenMode(boolean enabled);
        boolean requestCursorUpdates(int cursorUpdateMode);
        boolean sendKeyEvent(KeyEvent event);
        /**
         * A non-null Handler becomes the connection's getHandler answer, which the framework uses
         * to choose the thread that receives the connection's calls.
         */
        Handler getHandler();
        boolean setComposingRegion(int start, int end);
        boolean setComposingText(CharSequence text, int newCursorPosition);
        boolean setSelection(int start, int end);
    }

    /**
     * The callbacks and InterceptConnection call this without a null check, so it must be set
     * before the view takes focus or keys.
     */
    private Interceptor interceptor;

    public ImeInterceptView(Context context) {
        super(context);
    }

    public ImeInterceptView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * InterceptConnection reads this field on each call, so a new Interceptor also applies to a
     * connection already handed to the keyboard.
     */
    public void setInterceptor(Interceptor interceptor) {
        this.interceptor = interceptor;
    }

    /**
     * Applies the TV field's input type and IME options; null gives a plain text field. The
     * screen shows the field's hint in its own label.
     */
    public void setEditorInfo(EditorInfo info) {
        // super.onCreateInputConnection copies these into the EditorInfo the keyboard reads, so
        // they matter for the next connection the keyboard asks for.
        setInputType(info != null ? info.inputType : InputType.TYPE_CLASS_TEXT);
        setImeOptions(info != null ? info.imeOptions : EditorInfo.IME_NULL);
    }

    /**
     * Focuses this view and shows the soft keyboard.
     */
    public void requestKeyboard() {
        // Focus comes first because showSoftInput acts on the view the input method is serving,
        // which is the focused one.
        requestFocus();
        getContext().getSystemService(InputMethodManager.class).showSoftInput(this, 0);
    }

    /**
     * Hides the soft keyboard and drops the focus.
     */
    public void releaseKeyboard() {
        // The window token is taken while the view is still focused and attached; focus is dropped
        // only after the hide request.
        getContext().getSystemService(InputMethodManager.class)
                .hideSoftInputFromWindow(getWindowToken(), 0);
        clearFocus();
    }

    /**
     * Shows the TV's completions on the soft keyboard.
     */
    public void setCompletions(CompletionInfo[] completions) {
        // Goes straight to the input method, not through the Interceptor; a keyboard that picks
        // one answers with commitCompletion, which does reach the Interceptor through
        // InterceptConnection.
        getContext().getSystemService(InputMethodManager.class).displayCompletions(this, completions);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // When super returns null the keyboard gets no connection and the Interceptor hears none
        // of its calls.
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        // A new wrapper is built for each connection the keyboard asks for, each around the view's
        // own connection.
        return connection != null ? new InterceptConnection(connection) : null;
    }

    // Reached by the keyboard's performEditorAction too (the view's own connection calls it).
    @Override
    public void onEditorAction(int actionCode) {
        // Example: the keyboard's Done arrives as IME_ACTION_DONE; if the Interceptor returns true
        // the local OnEditorActionListener and default handling are skipped, otherwise super runs
        // them.
        if (!interceptor.performEditorAction(actionCode)) {
            super.onEditorAction(actionCode);
        }
    }

    // Reached by the keyboard's performContextMenuAction too. The local edit comes first, so
    // the interceptor can resend the new text.
    @Override
    public boolean onTextContextMenuItem(int id) {
        // The return value is the local editor's, whatever the Interceptor does with the item.
        boolean handled = super.onTextContextMenuItem(id);
        interceptor.performContextMenuAction(id);
        return handled;
    }

    // A key the interceptor sends goes no further than this view, so the screen does not send it
    // again.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Interceptor sees the key before local handling, and the key is still applied to this
        // view; true from either side keeps it from the parents and the activity.
        boolean sent = interceptor.sendKeyEvent(event);
        return super.onKeyDown(keyCode, event) || sent;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Up events go to the Interceptor as well, so it sees both halves of each press.
        boolean sent = interceptor.sendKeyEvent(event);
        return super.onKeyUp(keyCode, event) || sent;
    }

    /**
     * The view's own connection, with each call also handed to the interceptor.
     */
    private class InterceptConnection extends InputConnectionWrapper {

        InterceptConnection(InputConnection target) {
            // false makes the wrapper immutable: setTarget cannot later swap out the view's
            // connection.
            super(target, false);
        }

        @Override
        public boolean beginBatchEdit() {
            // Every mutating call in this class keeps this order: the Interceptor first, then the
            // view's connection, whose answer goes back to the keyboard.
            interceptor.beginBatchEdit();
            return super.beginBatchEdit();
        }

        @Override
        public void closeConnection() {
            // The Interceptor is told while the local connection is still open.
            interceptor.closeConnection();
            super.closeConnection();
        }

        @Override
        public boolean clearMetaKeyStates(int states) {
            interceptor.clearMetaKeyStates(states);
            return super.clearMetaKeyStates(states);
        }

        @Override
        public boolean commitCompletion(CompletionInfo completion) {
            interceptor.commitCompletion(completion);
            return super.commitCompletion(completion);
        }

        @Override
        public boolean commitCorrection(CorrectionInfo correction) {
            interceptor.commitCorrection(correction);
            return super.commitCorrection(correction);
        }

        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {
            // Example: typing a with newCursorPosition 1 sends commitText("a", 1) to the
            // Interceptor, then inserts a locally with the cursor just after it.
            interceptor.commitText(text, newCursorPosition);
            return super.commitText(text, newCursorPosition);
        }

        @Override
        public boolean commitContent(InputContentInfo content, int flags, Bundle opts) {
            interceptor.commitContent(content, flags, opts);
            return super.commitContent(content, flags, opts);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // Example: a backspace often arrives as deleteSurroundingText(1, 0), one UTF-16 unit
            // before the cursor and none after; the code-point variant below counts whole code
            // points instead.
            interceptor.deleteSurroundingText(beforeLength, afterLength);
            return super.deleteSurroundingText(beforeLength, afterLength);
        }

        @Override
        public boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
            interceptor.deleteSurroundingTextInCodePoints(beforeLength, afterLength);
            return super.deleteSurroundingTextInCodePoints(beforeLength, afterLength);
        }

        @Override
        public boolean endBatchEdit() {
            // Begin and end reach the Interceptor in the same pairs the keyboard sends, so it can
            // group the calls in between.
            interceptor.endBatchEdit();
            return super.endBatchEdit();
        }

        @Override
        public boolean finishComposingText() {
            interceptor.finishComposingText();
            return super.finishComposingText();
        }

        @Override
        public int getCursorCapsMode(int reqModes) {
            int mode = interceptor.getCursorCapsMode(reqModes);
            // Example: the Interceptor returns 0, so the local editor's caps mode for reqModes is
            // what the keyboard gets.
            return mode != 0 ? mode : super.getCursorCapsMode(reqModes);
        }

        @Override
        public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
            ExtractedText text = interceptor.getExtractedText(request, flags);
            // A null answer hands the request to the local editor, whose text holds what was typed
            // here.
            return text != null ? text : super.getExtractedText(request, flags);
        }

        @Override
        public CharSequence getSelectedText(int flags) {
            CharSequence text = interceptor.getSelectedText(flags);
            return text != null ? text : super.getSelectedText(flags);
        }

        @Override
        public CharSequence getTextAfterCursor(int length, int flags) {
            CharSequence text = interceptor.getTextAfterCursor(length, flags);
            // Keyboards read the text around the cursor for suggestions; a null answer gives the
            // local text, which can differ from the TV field's.
            return text != null ? text : super.getTextAfterCursor(length, flags);
        }

        @Override
        public CharSequence getTextBeforeCursor(int length, int flags) {
            CharSequence text = interceptor.getTextBeforeCursor(length, flags);
            return text != null ? text : super.getTextBeforeCursor(length, flags);
        }

        @Override
        public boolean performPrivateCommand(String action, Bundle data) {
            interceptor.performPrivateCommand(action, data);
            return super.performPrivateCommand(action, data);
        }

        @Override
        public boolean reportFullscreenMode(boolean enabled) {
            interceptor.reportFullscreenMode(enabled);
            return super.reportFullscreenMode(enabled);
        }

        @Override
        public boolean requestCursorUpdates(int cursorUpdateMode) {
            interceptor.requestCursorUpdates(cursorUpdateMode);
            return super.requestCursorUpdates(cursorUpdateMode);
        }

        // A key the interceptor does not take (such as back) goes to this view.
        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // When the Interceptor takes the key the local connection never gets it; a key it
            // refuses goes on to the view, where onKeyDown offers it to the Interceptor once more
            // before local handling.
            return interceptor.sendKeyEvent(event) || super.sendKeyEvent(event);
        }

        @Override
        public Handler getHandler() {
            Handler handler = interceptor.getHandler();
            // Read when the framework asks; null keeps the local connection's handler.
            return handler != null ? handler : super.getHandler();
        }

        @Override
        public boolean setComposingRegion(int start, int end) {
            interceptor.setComposingRegion(start, end);
            return super.setComposingRegion(start, end);
        }

        @Override
        public boolean setComposingText(CharSequence text, int newCursorPosition) {
            interceptor.setComposingText(text, newCursorPosition);
            // Example: typing h, he, hel comes as three setComposingText calls, each replacing the
            // last composing span, until finishComposingText or commitText fixes the word; each
            // step reaches the Interceptor before the local span is updated.
            return super.setComposingText(text, newCursorPosition);
        }

        @Override
        public boolean setSelection(int start, int end) {
            interceptor.setSelection(start, end);
            // The Interceptor receives the same offsets as the local text, counted in that text's
            // indices.
            return super.setSelection(start, end);
        }
    }
}
