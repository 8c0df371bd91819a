package control;

import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;

/**
 * Input sent to the TV: keys, edits of its focused text field and voice. The getters answer from
 * the last state of the field that the TV sent.
 */
public interface InputController {
    void sendKey(int keyCode, int action);

    void beginBatchEdit();

    void endBatchEdit();

    void commitCompletion(CompletionInfo completion);

    void commitText(CharSequence text, int newCursorPosition);

    void deleteSurroundingText(int beforeLength, int afterLength);

    void finishComposingText();

    void performEditorAction(int editorAction);

    void requestCursorUpdates(int cursorUpdateMode);

    void setComposingRegion(int start, int end);

    void setComposingText(CharSequence text, int newCursorPosition);

    void setSelection(int start, int end);

    int getCursorCapsMode(int reqModes);

    ExtractedText getExtractedText(ExtractedTextRequest request, int flags);

    CharSequence getSelectedText(int flags);

    CharSequence getTextAfterCursor(int length, int flags);

    CharSequence getTextBeforeCursor(int length, int flags);

    boolean isVoiceSearchActive();

    void startVoiceSearch();

    void stopVoiceSearch();
}
