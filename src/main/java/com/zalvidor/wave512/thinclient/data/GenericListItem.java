package com.zalvidor.wave512.thinclient.data;

import android.content.Context;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcString;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Base class for items displayed in a list
 *
 * @param <K>
 *            Type of the {@link #getId() id} of the items
 * @param <V>
 *            Type of the value to be passed to {@link #update(Object)}
 */
public abstract class GenericListItem<K, V> {

    /**
     * Unchecked, so instantiation failures can pass through callers with no throws clause; the
     * message and cause are both kept.
     */
    public static class GenericModelInstantiationException extends RuntimeException {

        private static final long serialVersionUID = 6148058395268947399L;

        public GenericModelInstantiationException(String s, Throwable t) {
            super(s, t);
        }
    }

    public static class ItemAction {

        /**
         * Shared value for items with no actions; a zero-length array cannot be changed, so one
         * instance serves every caller.
         */
        public static final ItemAction[] NONE = new ItemAction[0];
        private final String mText;
        private final int mValue;

        public ItemAction(String sText, int iValue) {
            mText = sText;
            mValue = iValue;
        }

        public String getText() {
            return mText;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Shows both fields for logs, while toString below returns only the text, which is what
         * list adapters display.
         */
        public String toDebugString() {
            return "{mText=" + WtcString.quote(mText) + ", mValue=" + mValue + "}";
        }

        @Override
        public String toString() {
            return mText;
        }
    }

    /**
     * Raw-typed so one comparator serves every subclass. The collator takes the default locale
     * when the class loads, so names sort by locale rules rather than by character code.
     * getPrimaryText must not return null here.
     */
    private static Comparator<GenericListItem> COMPARATOR = new Comparator<GenericListItem>() {
        private final Collator sCollator = Collator.getInstance();

        @Override
        public int compare(GenericListItem o1, GenericListItem o2) {
            return sCollator.compare(o1.getPrimaryText(), o2.getPrimaryText());
        }
    };

    /**
     * Sorter for {@link GenericListItem} (and sub-classes), by primary text.
     *
     * @param items
     *            list to be sorted.
     */
    public static <K, V, T extends GenericListItem<K, V>> void sort(List<T> items) {
        // Sorts in place, so the list must be modifiable; the sort is stable, so items with equal
        // primary text keep their prior order.
        Collections.sort(items, COMPARATOR);
    }

    public abstract int getActionImage();

    public abstract ItemAction[] getActions(Context context);

    public abstract boolean getActive();

    /**
     * @param context
     *            current application context
     * @return subtitle to use when displaying this GenericListItem in an
     *         {@link android.widget.ArrayAdapter}
     */
    public abstract String getSecondaryText(Context context);

    /**
     * @return title to use when displaying this GenericListItem in an
     *         {@link android.widget.ArrayAdapter}
     */
    public abstract String getPrimaryText();

    /**
     * @return unique ID representing the logical item that this GenericListItem
     *         represents (not the GenericListItem itself).
     */
    public abstract K getId();

    /**
     * Updates the current object with all relevant fields from the passed-in value
     *
     * @param serverData
     *            data to copy from
     * @see #getId()
     */
    public abstract void update(V serverData);

    public abstract boolean getIsEnabled();

    /**
     * @return textual representation of this object, intended only for viewing by humans for
     *         debugging purposes
     */
    public String toDebugString() {
        // The default implementation invokes toString(). All subclasses that
        // include strings should override this
        return toString();
    }
}
