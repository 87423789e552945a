/*
 * Holds the three string arguments of the message screen (title, message, positiveButton) in a map
 * keyed by argument name and converts them to and from an Android Bundle. fromBundle requires all
 * three keys and rejects a null message or positiveButton, while title may be null. The nested
 * Builder applies the same null rules and either starts from three values or copies an existing
 * instance; build() copies its map into a new instance. equals, hashCode and toString all work
 * from the same three values.
 */
package com.zalvidor.wave512.login;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class MessageFragmentArgs implements NavArgs {
    /**
     * Keys are the argument names and values are Strings, with only title allowed to be null; the
     * map is raw, so each getter casts the stored value back to String.
     */
    @NonNull
    private final HashMap arguments;

    /**
     * Both constructors are private, so instances come only from fromBundle or Builder.build.
     */
    private MessageFragmentArgs() {
        arguments = new HashMap<>();
    }

    /**
     * Copies into a fresh map, so later setter calls on the Builder that built this instance do
     * not change it.
     */
    private MessageFragmentArgs(@NonNull HashMap argumentsMap) {
        this.arguments = new HashMap<>();
        arguments.putAll(argumentsMap);
    }

    @NonNull
    public static MessageFragmentArgs fromBundle(@NonNull Bundle bundle) {
        MessageFragmentArgs __result = new MessageFragmentArgs();
        // Sets the class loader before any read, so unparcelling the bundle uses this class's
        // loader.
        bundle.setClassLoader(MessageFragmentArgs.class.getClassLoader());
        // Checks run in declaration order, so a bundle missing both title and message reports only
        // title. Title needs its key but not a value: a bundle mapping "title" to null is accepted
        // and getTitle() returns null.
        if (bundle.containsKey("title")) {
            String title;
            title = bundle.getString("title");
            __result.arguments.put("title", title);
        } else {
            throw new IllegalArgumentException("Required argument \"title\" is missing and does not have an android:defaultValue");
        }
        if (bundle.containsKey("message")) {
            String message;
            message = bundle.getString("message");
            // A key present with a null value still fails here, unlike title.
            if (message == null) {
                throw new IllegalArgumentException("Argument \"message\" is marked as non-null but was passed a null value.");
            }
            __result.arguments.put("message", message);
        } else {
            throw new IllegalArgumentException("Required argument \"message\" is missing and does not have an android:defaultValue");
        }
        if (bundle.containsKey("positiveButton")) {
            String positiveButton;
            positiveButton = bundle.getString("positiveButton");
            if (positiveButton == null) {
                throw new IllegalArgumentException("Argument \"positiveButton\" is marked as non-null but was passed a null value.");
            }
            __result.arguments.put("positiveButton", positiveButton);
        } else {
            throw new IllegalArgumentException("Required argument \"positiveButton\" is missing and does not have an android:defaultValue");
        }
        return __result;
    }

    @SuppressWarnings("unchecked")
    public String getTitle() {
        return (String) arguments.get("title");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getMessage() {
        return (String) arguments.get("message");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getPositiveButton() {
        return (String) arguments.get("positiveButton");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle toBundle() {
        // Every instance made by fromBundle or either Builder constructor holds all three keys, so
        // all three checks pass. The result, including a null title, can therefore be passed back
        // to fromBundle.
        Bundle __result = new Bundle();
        if (arguments.containsKey("title")) {
            String title = (String) arguments.get("title");
            __result.putString("title", title);
        }
        if (arguments.containsKey("message")) {
            String message = (String) arguments.get("message");
            __result.putString("message", message);
        }
        if (arguments.containsKey("positiveButton")) {
            String positiveButton = (String) arguments.get("positiveButton");
            __result.putString("positiveButton", positiveButton);
        }
        return __result;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        MessageFragmentArgs that = (MessageFragmentArgs) object;
        // Each argument is compared first by key presence, then by value, with two null values
        // counting as equal.
        if (arguments.containsKey("title") != that.arguments.containsKey("title")) {
            return false;
        }
        if (getTitle() != null ? !getTitle().equals(that.getTitle()) : that.getTitle() != null) {
            return false;
        }
        if (arguments.containsKey("message") != that.arguments.containsKey("message")) {
            return false;
        }
        if (getMessage() != null ? !getMessage().equals(that.getMessage()) : that.getMessage() != null) {
            return false;
        }
        if (arguments.containsKey("positiveButton") != that.arguments.containsKey("positiveButton")) {
            return false;
        }
        if (getPositiveButton() != null ? !getPositiveButton().equals(that.getPositiveButton()) : that.getPositiveButton() != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the three values with the usual 31 multiplier, counting null as 0, so equal
        // instances hash alike. With all three values null the result goes 1, then 31, 961 and
        // 29791.
        int result = 1;
        result = 31 * result + (getTitle() != null ? getTitle().hashCode() : 0);
        result = 31 * result + (getMessage() != null ? getMessage().hashCode() : 0);
        result = 31 * result + (getPositiveButton() != null ? getPositiveButton().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "MessageFragmentArgs{"
                + "title=" + getTitle()
                + ", message=" + getMessage()
                + ", positiveButton=" + getPositiveButton()
                + "}";
    }

    /**
     * Mutable companion for assembling or editing arguments before producing an
     * immutable-from-outside MessageFragmentArgs.
     */
    public static class Builder {
        @NonNull
        private final HashMap arguments = new HashMap<>();

        /**
         * Copies the original's map, so edits on this Builder never reach the original.
         */
        public Builder(@NonNull MessageFragmentArgs original) {
            this.arguments.putAll(original.arguments);
        }

        /**
         * Title is stored before the null checks on message and positiveButton, which throw
         * IllegalArgumentException rather than NullPointerException.
         */
        public Builder(String title, @NonNull String message, @NonNull String positiveButton) {
            this.arguments.put("title", title);
            if (message == null) {
                throw new IllegalArgumentException("Argument \"message\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("message", message);
            if (positiveButton == null) {
                throw new IllegalArgumentException("Argument \"positiveButton\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("positiveButton", positiveButton);
        }

        @NonNull
        public MessageFragmentArgs build() {
            // The new instance copies the map, so this Builder can keep being changed and build
            // again.
            MessageFragmentArgs result = new MessageFragmentArgs(arguments);
            return result;
        }

        @NonNull
        public Builder setTitle(String title) {
            this.arguments.put("title", title);
            return this;
        }

        @NonNull
        public Builder setMessage(@NonNull String message) {
            if (message == null) {
                throw new IllegalArgumentException("Argument \"message\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("message", message);
            return this;
        }

        @NonNull
        public Builder setPositiveButton(@NonNull String positiveButton) {
            if (positiveButton == null) {
                throw new IllegalArgumentException("Argument \"positiveButton\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("positiveButton", positiveButton);
            return this;
        }

        @SuppressWarnings("unchecked")
        public String getTitle() {
            return (String) arguments.get("title");
        }

        @SuppressWarnings("unchecked")
        @NonNull
        public String getMessage() {
            return (String) arguments.get("message");
        }

        @SuppressWarnings("unchecked")
        @NonNull
        public String getPositiveButton() {
            return (String) arguments.get("positiveButton");
        }
    }
}
