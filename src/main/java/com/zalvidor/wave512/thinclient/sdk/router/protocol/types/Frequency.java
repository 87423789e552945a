/*
 * Named frequency with an id, plus helpers that flatten a list of them into one comma-separated
 * string of alternating name and id and parse that string back.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import java.util.ArrayList;
import java.util.List;

@ValueType
public abstract class Frequency {

    public static Frequency create(String name, String id) {
        return new AutoValue_Frequency(name, id);
    }

    public abstract String name();

    public abstract String id();

    static List<Frequency> fromStringList(String frequencyListValue) {
        final List<Frequency> results = new ArrayList<>();
        final String[] entries = frequencyListValue.split(",");
        // Entries are taken in pairs: "A,1,B,2" gives (A,1) and (B,2), a trailing unpaired entry
        // as in "A,1,B" is dropped, an empty string gives an empty list, and a comma inside a name
        // or id would shift every later pair.
        for (int index = 0; index < entries.length - 1; index += 2) {
            results.add(Frequency.create(entries[index], entries[index + 1]));
        }
        return results;
    }

    static String toStringList(List<Frequency> frequencies) {
        StringBuilder result = new StringBuilder();
        for (Frequency frequency : frequencies) {
            if (result.length() > 0) {
                result.append(",");
            }
            result.append(frequency.name()).append(",").append(frequency.id());
        }

        return result.toString();
    }
}
