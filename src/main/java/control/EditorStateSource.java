package control;

import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;

/**
 * Gives the state of the TV's text field that the local editor opens with.
 */
public interface EditorStateSource {
    EditorInfo getEditorInfo();

    ExtractedText getExtractedText();
}
