/*
 * Abstract base for the app's ArrayAdapters that makes each subclass report which of six list
 * kinds it is through getType. The six constructors hand their arguments unchanged to the matching
 * ArrayAdapter constructors, so rows may come from a List, an array or nothing yet.
 */
package com.zalvidor.wave512;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

abstract class WaveArrayAdapter extends ArrayAdapter {
	enum WaveArrayAdapterTypes {
		AdapterContacts,	AdapterFeed,	AdapterGroups,	AdapterGroupMembers,	AdapterRecents,	AdapterShow,
	}
	/**
	 * Each concrete adapter returns one fixed kind, letting shared code tell adapters apart
	 * without instanceof.
	 */
	protected abstract WaveArrayAdapterTypes getType();
	
	public WaveArrayAdapter(Context context, int resource,
			int textViewResourceId, List objects) {
		super(context, resource, textViewResourceId, objects);
	}

	public WaveArrayAdapter(Context context, int resource,
			int textViewResourceId, Object[] objects) {
		super(context, resource, textViewResourceId, objects);
	}

	public WaveArrayAdapter(Context context, int resource,
			int textViewResourceId) {
		super(context, resource, textViewResourceId);
	}

	public WaveArrayAdapter(Context context, int resource, List objects) {
		super(context, resource, objects);
	}

	public WaveArrayAdapter(Context context, int resource, Object[] objects) {
		super(context, resource, objects);
	}

	public WaveArrayAdapter(Context context, int resource) {
		super(context, resource);
	}

}
