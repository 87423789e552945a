package com.zalvidor.wave512;

import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FragmentGroupCard#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FragmentGroupCard extends Fragment implements View.OnClickListener {
    // the fragment initialization parameters
    private static final String ARG_GROUPNAME = "groupname";
    private static final String ARG_GROUPID = "groupid";
    private static final String ARG_PTT = "ptt";
    private static final String ARG_TEXT = "text";
    private static final String ARG_SPEAKING = "speaking";

    private String groupName;
    private String groupId;
    private boolean showPtt;
    private boolean showText;
    private String speaking;
    private TextView speakingView;
    private OnFragmentInteractionListener mListener;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment FragmentGroupCard.
     */
    public static FragmentGroupCard newInstance(String groupname, String groupid, boolean ptt, boolean text, String speakings) {
        // Arguments go into a Bundle rather than fields, so the values are still available in
        // onCreate when the system recreates the fragment through the empty constructor.
        FragmentGroupCard fragment = new FragmentGroupCard();
        Bundle args = new Bundle();
        args.putString(ARG_GROUPNAME, groupname);
        args.putString(ARG_GROUPID, groupid);
        args.putBoolean(ARG_PTT, ptt);
        args.putBoolean(ARG_TEXT, text);
        args.putString(ARG_SPEAKING, speakings);
        fragment.setArguments(args);
        return fragment;
    }
    public FragmentGroupCard() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent only if the fragment was built with the constructor directly. Then
        // the name and id stay null and both buttons stay hidden.
        if (getArguments() != null) {
            groupName = getArguments().getString(ARG_GROUPNAME);
            groupId = getArguments().getString(ARG_GROUPID);
            showPtt = getArguments().getBoolean(ARG_PTT);
            showText = getArguments().getBoolean(ARG_TEXT);
            speaking = getArguments().getString(ARG_SPEAKING);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.wear_fragmentgroupcard, container, false);

        // load group name and PTT button on group card
        TextView groupTitle = (TextView) view.findViewById(R.id.wear_fragmentgroupcard_title);
        groupTitle.setText(groupName);
        ImageView groupPtt = (ImageView) view.findViewById(R.id.wear_fragmentgroupcard_ptt);
        View groupComposeText = view.findViewById(R.id.wear_fragmentgroupcard_composetext);
        // The button row is made visible if either button is shown. With both flags false it keeps
        // whatever visibility the layout gives it.
        if (showPtt || showText) {
            view.findViewById(R.id.wear_fragmentgroupcard_button_container).setVisibility(View.VISIBLE);
        }
        if (showPtt) {
            groupPtt.setVisibility(View.VISIBLE);
            groupPtt.setOnClickListener(this);
        }
        if (showText) {
            groupComposeText.setVisibility(View.VISIBLE);
            groupComposeText.setOnClickListener(this);
        }
        speakingView = (TextView) view.findViewById(R.id.wear_fragmentgroupcard_speaking);
        speakingView.setText(speaking);

        return view;
    }


    @Override
    public void onClick(View v) {
        // Only the compose-text button starts speech input. The cast requires the host activity to
        // be MainActivity.
        if (v.getId() == R.id.wear_fragmentgroupcard_composetext) {
            MainActivity activity = (MainActivity) getActivity();
            activity.showSpeechInput(groupName, groupId);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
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

    /**
     * speakingView is assigned in onCreateView, so this may only be called after the view exists.
     * A null update is stored as an empty string, which clears the text.
     */
    public void setSpeaking(String speakingUpdate) {
        this.speaking = speakingUpdate;
        if (speaking == null) {
            speaking = "";
        }
        speakingView.setVisibility(View.VISIBLE);
        speakingView.setText(speaking);
    }

}
