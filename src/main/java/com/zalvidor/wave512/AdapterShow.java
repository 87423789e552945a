/*
 * Lists endpoints by display name, one single-text row per endpoint, and offers a static helper
 * that picks the push-to-talk button drawable.
 */
package com.zalvidor.wave512;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvidor.wave512.thinclient.model.WSDKEndpoint;

import java.util.ArrayList;

class AdapterShow extends WaveArrayAdapter {
    private final Activity            context;
    private final ArrayList<WSDKEndpoint> people;

    private static class ViewHolder
    {
      TextView displayText;
    }

    AdapterShow(Activity context, ArrayList<WSDKEndpoint> people) {
        super(context, R.layout.row_item_home_group, people);

        this.context = context;
        this.people = people;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WSDKEndpoint person = people.get(position);

        LayoutInflater inflater = context.getLayoutInflater();
        // convertView is ignored, so every call inflates a new row and no view is reused.
        View rowView = inflater.inflate(R.layout.row_item_show, null);

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.displayText = (TextView) rowView.findViewById(R.id.textview_show_row_title);
        rowView.setTag(viewHolder);

        String displayName = person.getDisplayName();
        ViewHolder holder = (ViewHolder) rowView.getTag();

        // A null name leaves the row's text as the layout defines it.
        if (displayName != null) 
        {
           holder.displayText.setText(displayName);
        }

        return rowView;
    }

    @Override
    protected WaveArrayAdapterTypes getType() {
        return WaveArrayAdapterTypes.AdapterShow;
    }

    /**
     * Returns the normal button only when it can be pressed and is not pressed; for example,
     * canPress false with pressed false still yields the pressed drawable.
     */
    static int getPttDrawable(boolean canPress, boolean pressed)
    {
       if(canPress && !pressed)
       {
          return R.drawable.ic_ptt_button;
       }
       return R.drawable.ic_ptt_button_pressed;
    }
}
