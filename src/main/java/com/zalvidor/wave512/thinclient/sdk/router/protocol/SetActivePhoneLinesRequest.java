/*
 * Immutable request naming the phone lines to activate, as strings.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import java.util.ArrayList;
import java.util.List;

public abstract class SetActivePhoneLinesRequest {
    /**
     * Shared instance with an empty phone line list, so sending it names no lines.
     */
    public static final SetActivePhoneLinesRequest DEACTIVATE_ALL = new AutoValue_SetActivePhoneLinesRequest(new ArrayList<>());

    public abstract List<String> phoneLines();
}
