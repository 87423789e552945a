/*
 * Describes the navigation actions that leave the login screen, each as a NavDirections object
 * that a NavController can follow. Most actions carry no arguments and are plain
 * ActionOnlyNavDirections around a resource id. The message action instead returns
 * ActionLoginToMessage, which keeps title, message and positiveButton in a map, rejects null for
 * the last two, and turns them into a Bundle when navigation asks for arguments. Its equals,
 * hashCode and toString all read from that same map, so two instances with equal strings and
 * action id compare equal.
 */
package com.zalvidor.wave512.login;

import android.os.Bundle;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.zalvidor.wave512.R;

import java.util.HashMap;

public class LoginFragmentDirections {
  /**
   * Private, so the class is used only through its static factory methods.
   */
  private LoginFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionLoginToHome() {
    return new ActionOnlyNavDirections(R.id.action_login_to_home);
  }

  /**
   * positiveButton carries no annotation here, yet the constructor rejects null for it just as it
   * does for message.
   */
  @NonNull
  public static ActionLoginToMessage actionLoginToMessage(@Nullable String title,
      @NonNull String message, String positiveButton) {
    return new ActionLoginToMessage(title, message, positiveButton);
  }

  @NonNull
  public static NavDirections actionLoginToLoginErrorNoNetwork() {
    return new ActionOnlyNavDirections(R.id.action_login_to_login_error_no_network);
  }

  @NonNull
  public static NavDirections actionLoginToDebug() {
    return new ActionOnlyNavDirections(R.id.action_login_to_debug);
  }

  @NonNull
  public static NavDirections actionLoginToInternalSettings() {
    return new ActionOnlyNavDirections(R.id.action_login_to_internal_settings);
  }

  @NonNull
  public static NavDirections actionLoginToBatteryOptimizationsExclusionRequest() {
    return new ActionOnlyNavDirections(R.id.action_login_to_battery_optimizations_exclusion_request);
  }

  public static class ActionLoginToMessage implements NavDirections {
    /**
     * Raw map keyed by argument name. The constructor writes every key, so from then on
     * containsKey is true for all three, even when title is null.
     */
    private final HashMap arguments = new HashMap();

    private ActionLoginToMessage(@Nullable String title, @NonNull String message,
        String positiveButton) {
      // title is stored before the checks; if a later check throws, the half-built object is
      // discarded and no caller sees it.
      arguments.put("title", title);
      if (message == null) {
        throw new IllegalArgumentException("Argument \"message\" is marked as non-null but was passed a null value.");
      }
      arguments.put("message", message);
      if (positiveButton == null) {
        throw new IllegalArgumentException("Argument \"positiveButton\" is marked as non-null but was passed a null value.");
      }
      arguments.put("positiveButton", positiveButton);
    }

    @NonNull
    public ActionLoginToMessage setTitle(@Nullable String title) {
      this.arguments.put("title", title);
      return this;
    }

    @NonNull
    public ActionLoginToMessage setMessage(@NonNull String message) {
      if (message == null) {
        throw new IllegalArgumentException("Argument \"message\" is marked as non-null but was passed a null value.") ;
      }
      this.arguments.put("message", message);
      return this;
    }

    @NonNull
    public ActionLoginToMessage setPositiveButton(@NonNull String positiveButton) {
      if (positiveButton == null) {
        throw new IllegalArgumentException("Argument \"positiveButton\" is marked as non-null but was passed a null value.") ;
      }
      this.arguments.put("positiveButton", positiveButton);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      // Since all three keys are always present, every call writes all three strings. A null title
      // goes into the Bundle as a null string value rather than being left out.
      Bundle __result = new Bundle();
      if (arguments.containsKey("title")) {
        __result.putString("title", (String) arguments.get("title"));
      }
      if (arguments.containsKey("message")) {
        __result.putString("message", (String) arguments.get("message"));
      }
      if (arguments.containsKey("positiveButton")) {
        __result.putString("positiveButton", (String) arguments.get("positiveButton"));
      }
      return __result;
    }

    @Override
    @IdRes
    public int getActionId() {
      return R.id.action_login_to_message;
    }

    @SuppressWarnings("unchecked")
    @Nullable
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

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionLoginToMessage that = (ActionLoginToMessage) object;
      // Compares key presence and then value for each argument. Presence always matches between
      // instances, so in practice equality comes down to the three strings and the action id.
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
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // Hashes the same fields equals compares, using the 31 multiplier, so equal objects hash
      // alike; for example, a null title makes this step 31 * 1 + 0 = 31.
      result = 31 * result + (getTitle() != null ? getTitle().hashCode() : 0);
      result = 31 * result + (getMessage() != null ? getMessage().hashCode() : 0);
      result = 31 * result + (getPositiveButton() != null ? getPositiveButton().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      // A null title appears as the text null, because string concatenation converts it.
      return "ActionLoginToMessage(actionId=" + getActionId() + "){"
          + "title=" + getTitle()
          + ", message=" + getMessage()
          + ", positiveButton=" + getPositiveButton()
          + "}";
    }
  }
}
