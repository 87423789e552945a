/*
 * Shows an alert dialog whose icon, title, message and up to three buttons come from resource ids
 * stored in the fragment arguments, and reports the outcome through a ResultReceiver. newInstance
 * packs the ids and the receiver into a Bundle, onCreateDialog reads them back and adds only the
 * parts whose id is not -1, and onCancel reports a cancel. Because everything lives in the
 * arguments, the dialog can be rebuilt from the same Bundle when the fragment is recreated.
 */
package com.zalvidor.wave512;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v7.view.ContextThemeWrapper;

/**
 * DialogFragment that shows a prompt and reports the pressed button to a ResultReceiver.
 */
public class FragmentDialogPrompt extends DialogFragment {

    // variables for result code
    public static final int RESULT_POSITIVE = 2;
    public static final int RESULT_NEGATIVE = 3;
    public static final int RESULT_NEUTRAL = 4;
    public static final int RESULT_CANCEL = 5;
    public static final int RESULT_DISMISS = 6;

    /**
     * Creates the dialog fragment with the given resources and result receiver
     */
    public static FragmentDialogPrompt newInstance(int resIdIcon, int resIdTitle, int resIdBody, int resIdPositiveText,
            int resIdNegativeText, ResultReceiver receiver) {
        // Passing -1 for the neutral text means a dialog made through this overload gets at most
        // positive and negative buttons.
        return newInstance(resIdIcon, resIdTitle, resIdBody, resIdPositiveText, resIdNegativeText, -1, receiver);
    }

    /**
     * Every id is stored as given, including -1, which onCreateDialog treats as absent.
     */
    public static FragmentDialogPrompt newInstance(int resIdIcon, int resIdTitle, int resIdBody, int resIdPositiveText,
                                                   int resIdNegativeText, int resIdNeutralText, ResultReceiver receiver) {
        FragmentDialogPrompt dialogFragment = new FragmentDialogPrompt();
        Bundle args = new Bundle();
        args.putInt("resIdIcon", resIdIcon);
        args.putInt("resIdTitle", resIdTitle);
        args.putInt("resIdBody", resIdBody);
        args.putInt("resIdPositiveText", resIdPositiveText);
        args.putInt("resIdNegativeText", resIdNegativeText);
        args.putInt("resIdNeutralText", resIdNeutralText);
        args.putParcelable("receiver", receiver);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // reads input argument.
        Bundle args = getArguments();
        // Declared final so the anonymous button listeners below can capture and send to it.
        final ResultReceiver receiver = (ResultReceiver) args.getParcelable("receiver");
        // A missing key also yields -1, so an id that was never stored is treated the same as one
        // passed as -1 and that part is left out.
        int resIdIcon = args.getInt("resIdIcon", -1);
        int resIdTitle = args.getInt("resIdTitle", -1);
        int resIdBody = args.getInt("resIdBody", -1);
        int resIdPositiveText = args.getInt("resIdPositiveText", -1);
        int resIdNegativeText = args.getInt("resIdNegativeText", -1);
        int resIdNeutralText = args.getInt("resIdNeutralText", -1);

        // creates builder
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogBG));

        // sets only the parameters that were given in the arguments.
        if (resIdIcon != -1) {
            builder.setIcon(resIdIcon);
        }
        if (resIdTitle != -1) {
            builder.setTitle(resIdTitle);
        }
        if (resIdBody != -1) {
            builder.setMessage(resIdBody);
        }
        if (resIdPositiveText != -1) {
            // Each button listener sends only its result code with a null Bundle; pressing this
            // button, for example, delivers RESULT_POSITIVE (2) to the receiver.
            builder.setPositiveButton(resIdPositiveText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    receiver.send(RESULT_POSITIVE, null);
                }
            });
        }
        if (resIdNegativeText != -1) {
            builder.setNegativeButton(resIdNegativeText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    receiver.send(RESULT_NEGATIVE, null);
                }
            });
        }
        if (resIdNeutralText != -1) {
            builder.setNeutralButton(resIdNeutralText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    receiver.send(RESULT_NEUTRAL, null);
                }
            });
        }
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Back key or a tap outside the dialog reports RESULT_CANCEL to the receiver.
        ResultReceiver receiver = (ResultReceiver) getArguments().getParcelable("receiver");
        // A fragment whose arguments carry no receiver skips the report.
        if (receiver != null) {
            receiver.send(RESULT_CANCEL, null);
        }
    }
}
