/*
 * Collects a pairing PIN and reports either the PIN or a cancel to the hosting activity, which
 * must implement PairingListener. onAttach stores the listener, onCreateView binds the field and
 * buttons, and each onResume clears the field and raises the keyboard. The submitted flag ties the
 * buttons to onPause. OK and Cancel set it, so onPause then only hides the keyboard, while a pause
 * with no button press reports a cancel.
 */
package app.remote.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import renlevia.android.smarttv.wifi.remote.tvremote.R;

public class PairingFragment extends Fragment {

    private PairingListener listener;

    private EditText pinField;

    private Button okButton;

    private Button cancelButton;

    private View rootView;

    /**
     * Set on OK or Cancel and reset in onResume, so a cancel is reported once, and only for dismissals
     * without a submit.
     */
    private boolean submitted;

    /**
     * Example: the user opens the screen and leaves without pressing a button; onPause finds
     * submitted false and calls onPairingCancelled once.
     */
    private void onPairingDismissed() {
        if (!submitted) {
            listener.onPairingCancelled();
        }

        hideKeyboard();
    }

    private void hideKeyboard() {
        // Uses the PIN field's window token, so it needs the view from onCreateView and an
        // attached activity.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(pinField.getWindowToken(), 0);
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Focus comes first, and the cursor moves to the end of any text before the keyboard is
        // requested.
        pinField.requestFocus();
        pinField.setSelection(pinField.getText().length());
        imm.showSoftInput(pinField, 0);
    }

    @Override
    public void onPause() {
        super.onPause();

        onPairingDismissed();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each onResume starts a fresh attempt with an empty field.
        submitted = false;
        pinField.setText("");
        showKeyboard();
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        if (!(activity instanceof PairingListener)) {
            throw new ClassCastException(activity.toString() + " must implement OnPairingListener");
        }

        // onPause and both buttons call the listener without a null check, so attaching must
        // succeed first.
        listener = (PairingListener)activity;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_pairing_android, container, false);
        pinField = (EditText)rootView.findViewById(R.id.pairing_pin);
        cancelButton = (Button)rootView.findViewById(R.id.pairing_cancel);
        cancelButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Reported here, so the dismissal that follows does not report it again.
                        submitted = true;
                        hideKeyboard();
                        listener.onPairingCancelled();
                    }
                }
        );

        okButton = (Button)rootView.findViewById(R.id.pairing_ok);

        okButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // The field and OK stay disabled after this, which blocks a second submit.
                        // Only reset enables them again; onResume only clears the text.
                        submitted = true;

                        hideKeyboard();
                        okButton.setEnabled(false);
                        pinField.setEnabled(false);
                        listener.onPinSubmitted(pinField.getText().toString());
                    }
                }
        );

        return rootView;
    }

    /**
     * Ready for a new PIN: the field is cleared, and the field and OK are enabled again.
     */
    public void reset() {
        // Leaves submitted as it is, so a pause after reset still counts as submitted until
        // onResume runs.
        pinField.setText("");
        pinField.setEnabled(true);
        okButton.setEnabled(true);
    }

    public interface PairingListener {
        void onPairingCancelled();
        void onPinSubmitted(final String pinCode);
    }
}
