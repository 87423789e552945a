/*
 * Plain stand-in for the Wear support library's CardFragment (not served): a fragment that shows
 * a title and a text, the only members the watch app calls.
 */
package android.support.wearable.view;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CardFragment extends Fragment {
    private static final String KEY_TITLE = "title";
    private static final String KEY_TEXT = "text";

    public static CardFragment create(CharSequence title, CharSequence text) {
        CardFragment fragment = new CardFragment();
        Bundle args = new Bundle();
        args.putCharSequence(KEY_TITLE, title);
        args.putCharSequence(KEY_TEXT, text);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout card = new LinearLayout(getActivity());
        card.setOrientation(LinearLayout.VERTICAL);
        for (String key : new String[] {KEY_TITLE, KEY_TEXT}) {
            TextView line = new TextView(getActivity());
            line.setText(getArguments().getCharSequence(key));
            card.addView(line);
        }
        return card;
    }
}
