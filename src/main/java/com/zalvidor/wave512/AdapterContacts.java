/*
 * Binds a list of contact and title rows to Android list rows. Each row gets a title or a contact
 * layout, and contact rows are styled by online state, by whether the user is the signed-in user,
 * and by user type. A fast-scroll section index maps each uppercase first letter to the first
 * position where it appears; it is built lazily on the first getView and rebuilt in
 * notifyDataSetChanged. Endpoint-count callbacks set a flag that hides the online indicators, and
 * nothing here clears it again.
 */
package com.zalvidor.wave512;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zalvidor.wave512.thinclient.data.WSDKDataController;
import com.zalvidor.wave512.thinclient.model.WSDKContactModel;
import com.zalvidor.wave512.thinclient.model.WSDKHeaderModel;
import com.zalvidor.wave512.thinclient.model.WSDKRenderable;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointCountChanged;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;

class AdapterContacts extends WaveArrayAdapter implements SectionIndexer, EndpointCountChangeInterface
{
   private final Activity context;
   private final WaveSessionController sessionController;
   private final WSDKDataController dataController;
   /**
    * The list passed to the superclass; getView, isEnabled and the section index all read from
    * this reference.
    */
   private final ArrayList           renderables;

   /**
    * Read once at construction and compared case-insensitively in getView to pick the self
    * styling.
    */
   private       String   mSelfContactUsername;

   /**
    * Maps a first letter to the first position that starts with it; stays null until
    * setupScrollList runs on a list whose first item is a contact.
    */
   private HashMap<String, Integer> mapIndex;
   private String[] sections;
   /**
    * Once true, every later bind hides the status indicators.
    */
   private boolean isAboveThreshold = false;

   public AdapterContacts(Activity context, ArrayList<WSDKRenderable> renderables, WaveSessionController sessionController) {
      super(context, R.layout.row_item_home_group, renderables);
      this.context = context;
      this.renderables = renderables;
      this.sessionController = sessionController;
      dataController = sessionController.getDataController();
      mSelfContactUsername = sessionController.getPreferences().getUsername();
   }

   @Override
   public void onEndpointCountChanged( WtcpEndpointCountChanged endpointCountChanged){
      // With a threshold of 100, a count of 101 sets the flag and a count of 100 does not; a lower
      // count later never clears it.
      if (endpointCountChanged.endpointCount.value > dataController.getTruncatedThreshold() && !isAboveThreshold) {
         isAboveThreshold = true;
      }
   }

   @Override
   public void onEndpointFilterTruncatedOrDisabled() {
      if (!isAboveThreshold) {
         isAboveThreshold = true;
      }
   }

   /**
    * Runs only when the first item is a WSDKContactModel, and then casts every item to that type;
    * otherwise mapIndex and sections keep their previous values.
    */
   private void setupScrollList() {
      if (renderables.size() > 0) {
         WSDKRenderable renderable = (WSDKRenderable) renderables.get(0);
         if (renderable instanceof WSDKContactModel) {
            mapIndex = new LinkedHashMap<>();
            for (int x = 0; x < renderables.size(); x++) {
               WSDKRenderable renderable1 = (WSDKRenderable) renderables.get(x);
               // The first character of each title is uppercased with a fixed locale, so letters
               // map the same on every device. Each title must be non-empty.
               String ch = ((WSDKContactModel) renderable1).getTitleOrDisplayName().substring(0, 1).toUpperCase(Locale.US);

               // The first occurrence wins: for "alice", "Bob", "Anna" the map is A→0 and B→1, and
               // "Anna" does not move A.
               if (!mapIndex.containsKey(ch)) {
                  mapIndex.put(ch, x);
               }
            }
            Set<String> sectionLetters = mapIndex.keySet();
            ArrayList<String> sectionList = new ArrayList<>(sectionLetters);
            // Sorting makes the sections alphabetical whatever the map's insertion order.
            Collections.sort(sectionList);
            sections = new String[sectionList.size()];
            sectionList.toArray(sections);
         }
      }
   }


   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      // The index is built on the first bind and rebuilt whenever the data set changes.
      if (mapIndex == null) {
         setupScrollList();
      }


      // 1. Grab elements from convertView tag, if any
      if(renderables.size() >= position){
         WSDKContactModel contact = (WSDKContactModel)renderables.get(position);
         String displayName       = (contact == null ) ? null : contact.getTitleOrDisplayName();
         // A null contact counts as a non-title, and the binding steps below then skip it.
         boolean isTitle          = (contact != null && contact.getIsTitle());
         LayoutInflater inflater  = context.getLayoutInflater();
         ViewHolder viewHolder;

         // A recycled row keeps its ViewHolder from the tag; a fresh row gets the layout that
         // matches this item.
         if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = (isTitle) ? inflater.inflate( R.layout.row_item_contact_row_title, parent, false)
                                    : inflater.inflate( R.layout.row_item_home_contact     , parent, false);
            convertView.setTag(viewHolder);
         }
         else{
            viewHolder = (ViewHolder)convertView.getTag();
         }

         // 2. Alter view appropriately
         if(contact != null && contact.getIsTitle() && convertView.findViewById(R.id.contact_title) == null){
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.row_item_contact_row_title, parent, false);
            convertView.setTag(viewHolder);
         }
         else if(contact != null && !contact.getIsTitle() && convertView.findViewById(R.id.contacts_contact_name) == null){
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.row_item_home_contact, parent, false);
            convertView.setTag(viewHolder);
         }

         // The views are looked up again on every bind, so a holder created by either branch above
         // is filled before use.
         if(!isTitle && displayName != null){
            viewHolder.titleOrContactName = convertView.findViewById(R.id.contacts_contact_name);
            viewHolder.meText = convertView.findViewById(R.id.contacts_me_text);
            viewHolder.onlineStatus = convertView.findViewById(R.id.contacts_status_indicator);
            viewHolder.onlineStatusOverlay = convertView.findViewById(R.id.contacts_status_indicator_overlay);

            viewHolder.titleOrContactName.setText(displayName);
            String userName = contact.getUsername();
            // A user with no endpoints is shown as offline before the self check runs, so the
            // signed-in user with no endpoints also looks offline.
            if (sessionController.getDataController().getEndpointsByUsername(userName).size() == 0) {
               renderViewForOfflineUser(viewHolder);
            } else if (mSelfContactUsername.equalsIgnoreCase(userName)) {
               renderViewForSelf(viewHolder);
            } else {
               renderViewForOnlineUser(viewHolder);
            }
            String userType = contact.getType();
            viewHolder.avatar = convertView.findViewById(R.id.contacts_avatar_base);
            if (userType != null) {
               // The type string must parse as an integer, otherwise parseInt throws
               // NumberFormatException; a value of 2 selects the radio avatar.
               if (Integer.parseInt(userType) == 2) {
                  renderViewForRadioUser(viewHolder);
               } else {
                  renderViewForNonRadioUser(viewHolder);
               }
            } else {
               renderViewForNonRadioUser(viewHolder);
            }
         }
         else if(isTitle){
            viewHolder.titleOrContactName = convertView.findViewById(R.id.contact_title);
            viewHolder.titleOrContactName.setText(contact.getTitleOrDisplayName());
         }
      }
      return convertView;
   }

   private void renderViewForNonRadioUser(ViewHolder viewHolder) {
      viewHolder.avatar.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_contact_5k));
   }

   /**
    * Called after the online, offline or self styling, so for radio users it overrides the "me"
    * text and the status indicators set there.
    */
   private void renderViewForRadioUser(ViewHolder viewHolder) {
      viewHolder.meText.setVisibility(View.GONE);
      viewHolder.avatar.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_contact_5k_radio));
      viewHolder.setOnlineStatusVisibility(View.GONE);
   }

   /**
    * The signed-in user's name is grayed and the "me" label is shown; the indicator shows only
    * while below the threshold.
    */
   private void renderViewForSelf(ViewHolder viewHolder) {
      viewHolder.meText.setVisibility(View.VISIBLE);
      viewHolder.titleOrContactName.setTextColor(context.getResources().getColor(R.color.gray));
      if(! isAboveThreshold) {
         viewHolder.onlineStatus.setVisibility(View.VISIBLE);
         viewHolder.onlineStatus.setBackground(context.getResources().getDrawable(R.drawable.online_contact_indicator));
      }
      else{
         viewHolder.setOnlineStatusVisibility(View.GONE);
      }
   }

   private void renderViewForOnlineUser(ViewHolder viewHolder) {
      viewHolder.meText.setVisibility(View.GONE);
      viewHolder.titleOrContactName.setTextColor(context.getResources().getColor(R.color.activityhome_contacts_primary_text));
      if(! isAboveThreshold) {
         viewHolder.onlineStatus.setVisibility(View.VISIBLE);
         viewHolder.onlineStatus.setBackground(context.getResources().getDrawable(R.drawable.online_contact_indicator));
      }
      else{
         viewHolder.setOnlineStatusVisibility(View.GONE);
      }
   }

   private void renderViewForOfflineUser(ViewHolder viewHolder) {
      viewHolder.meText.setVisibility(View.GONE);
      viewHolder.titleOrContactName.setTextColor(context.getResources().getColor(R.color.activityhome_contacts_primary_text));
      if(! isAboveThreshold) {
         viewHolder.onlineStatus.setVisibility(View.VISIBLE);
         viewHolder.onlineStatus.setBackground(context.getResources().getDrawable(R.drawable.offline_contact_indicator));
      }
      else{
         viewHolder.setOnlineStatusVisibility(View.GONE);
      }
   }

   @Override
   public void notifyDataSetChanged() {
      setupScrollList();
      super.notifyDataSetChanged();
   }

   @Override
   protected WaveArrayAdapterTypes getType() {
      return WaveArrayAdapterTypes.AdapterContacts;
   }

   @Override
   public boolean isEnabled(int position){
      Boolean retVal = false;
      if(renderables.size() >= position){
         retVal = !(renderables.get(position) instanceof WSDKHeaderModel );
      }
      return retVal;
   }

   /**
    * Caches a row's views. The overlay may be absent from a layout, which is why visibility
    * changes check each view for null.
    */
   private static class ViewHolder{
      TextView titleOrContactName;
      TextView meText;
      View onlineStatus;
      View onlineStatusOverlay;
      ImageView avatar;

      void setOnlineStatusVisibility(int visibility) {
         if(onlineStatus != null)
            onlineStatus.setVisibility(visibility);
         if(onlineStatusOverlay != null)
            onlineStatusOverlay.setVisibility(visibility);
      }
   }
   @Override
   public int getPositionForSection(int section) {
      return (int) mapIndex.get(sections[section]);
   }

   @Override
   public int getSectionForPosition(int position) {
      // Scans from the last letter down and returns the first section whose start is at or before
      // the position. With A→0, B→1, D→5, position 3 gives section 1 (B), and any position before
      // every start falls back to 0.
      for (int x = sections.length-1; x >= 0; x--) {
         if (position >= (int) mapIndex.get(sections[x]))
            return x;
      }
      return 0;
   }

   @Override
   public Object[] getSections() {
      return sections;
   }
}
