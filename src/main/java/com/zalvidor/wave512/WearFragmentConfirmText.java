package com.zalvidor.wave512;

import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.support.wearable.view.DelayedConfirmationView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link WearFragmentConfirmText#newInstance} factory method to
 * create an instance of this fragment.
 */
public class WearFragmentConfirmText extends Fragment implements DelayedConfirmationView.DelayedConfirmationListener{
    // the fragment initialization parameters
    private static final String ARG_TEXTTOCONFIRM = "texttoconfirm";
    /**
     * These URIs are only identifiers that MainActivity compares with equals. Nothing opens them.
     */
    static final Uri URI_SEND_TEXT_INTERACTION = Uri.parse("confirmtextfragment/sendtext");
    static final Uri URI_CANCEL_TEXT_INTERACTION = Uri.parse("confirmtextfragment/canceltext");
    /**
     * The user has 3000 ms, that is 3 seconds, to tap and cancel before the text is sent.
     */
    private static final int delayMs = 3000;
    private DelayedConfirmationView confirmationView;
    private String textToConfirm;

    private OnFragmentInteractionListener mListener;

    public WearFragmentConfirmText() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity is cast to MainActivity and used as the listener. It is cleared in
        // onDetach, so a timer that finishes after detach sends nothing.
        mListener = (MainActivity)getActivity();
        if (getArguments() != null) {
            textToConfirm = getArguments().getString(ARG_TEXTTOCONFIRM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wear_fragmentconfirmtext, container, false);
        confirmationView = (DelayedConfirmationView) view.findViewById(R.id.wear_fragmentconfirmtext_icon);
        confirmationView.setListener(this);

        ((TextView) view.findViewById(R.id.wear_fragmentconfirmtext_text)).setText("\""+textToConfirm+"\"");

        confirmationView.setTotalTimeMs(delayMs);
        // The countdown starts as soon as the view is created. Each re-creation of the view starts
        // it again from the full delay.
        confirmationView.start();
        return view;
    }

    public static WearFragmentConfirmText newInstance(String textToConfirm) {
        WearFragmentConfirmText fragment = new WearFragmentConfirmText();
        Bundle args = new Bundle();
        args.putString(ARG_TEXTTOCONFIRM, textToConfirm);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onTimerFinished(View view) {
        if (mListener != null) {
            mListener.onFragmentInteraction(URI_SEND_TEXT_INTERACTION);
        }
    }

    @Override
    public void onTimerSelected(View view) {
        // Tapping during the countdown cancels the send, and MainActivity then removes this
        // fragment by its tag.
        mListener.onFragmentInteraction(URI_CANCEL_TEXT_INTERACTION);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
