package standin.server;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.Frequency;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * PLAIN STAND-IN, part of the stand-in push-to-talk server (see {@link StandInServer}): the users,
 * groups and configuration map it serves, read from its small data file (stubs/server/users.txt).
 * Lines, fields separated by '|':
 * <pre>
 * user   | name | password | display name | number
 * group  | channel id | group name | member names separated by blanks
 * frequency | channel id | frequency id | frequency name   (the group's radio frequencies, after its group line)
 * config | key | value
 * profile | profile id | profile name   (every user gets them; none listed: the one default profile)
 * </pre>
 */
final class Directory {

    static final class User {
        final String name;
        final String password;
        final String displayName;
        final String number;
        /** Endpoint ids are lower case: the app's legacy readers lower-case the ids they parse. */
        final String endpointId;

        User(String name, String password, String displayName, String number) {
            this.name = name;
            this.password = password;
            this.displayName = displayName;
            this.number = number;
            this.endpointId = "ep-" + name.toLowerCase(Locale.ROOT);
        }
    }

    static final class Group {
        final int channelId;
        final String name;
        final List<String> members;
        final List<Frequency> frequencies = new ArrayList<>();
        /** The frequency last chosen on the channel (SET_ENDPOINT_PROPERTIES FRQ); none: the first. */
        String frequencyId;

        Group(int channelId, String name, List<String> members) {
            this.channelId = channelId;
            this.name = name;
            this.members = members;
        }

        boolean hasMember(User user) {
            for (String member : members) {
                if (member.equalsIgnoreCase(user.name)) {
                    return true;
                }
            }
            return false;
        }
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<Integer, Group> groups = new LinkedHashMap<>();
    final Map<String, String> configuration = new LinkedHashMap<>();
    /** Profile ids and names, in the order of the SET_CREDENTIALS reply. */
    final Map<String, String> profiles = new LinkedHashMap<>();

    static Directory read(Path file) throws IOException {
        Directory directory = new Directory();
        int lineNumber = 0;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            lineNumber++;
            int comment = line.indexOf('#');
            String text = (comment >= 0 ? line.substring(0, comment) : line).trim();
            if (text.isEmpty()) {
                continue;
            }
            String[] fields = text.split("\\|", -1);
            for (int i = 0; i < fields.length; i++) {
                fields[i] = fields[i].trim();
            }
            try {
                switch (fields[0]) {
                    case "user":
                        User user = new User(fields[1], fields[2], fields[3], fields[4]);
                        directory.users.put(user.name.toLowerCase(Locale.ROOT), user);
                        break;
                    case "group":
                        int channelId = Integer.parseInt(fields[1]);
                        if (channelId <= 0) {
                            throw new IllegalArgumentException("channel ids are > 0");
                        }
                        List<String> members = fields[3].isEmpty() ? Collections.emptyList()
                                : new ArrayList<>(Arrays.asList(fields[3].split("\\s+")));
                        directory.groups.put(channelId, new Group(channelId, fields[2], members));
                        break;
                    case "frequency":
                        Group group = directory.groups.get(Integer.parseInt(fields[1]));
                        if (group == null) {
                            throw new IllegalArgumentException("no group " + fields[1]);
                        }
                        group.frequencies.add(Frequency.create(fields[3], fields[2]));
                        break;
                    case "config":
                        directory.configuration.put(fields[1], fields[2]);
                        break;
                    case "profile":
                        directory.profiles.put(fields[1], fields[2]);
                        break;
                    default:
                        throw new IllegalArgumentException("unknown entry " + fields[0]);
                }
            } catch (RuntimeException e) {
                throw new IOException(file + ":" + lineNumber + ": " + e.getMessage(), e);
            }
        }
        if (directory.profiles.isEmpty()) {
            directory.profiles.put(StandInServer.PROFILE_ID, StandInServer.PROFILE_NAME);
        }
        return directory;
    }

    User user(String name) {
        return name == null ? null : users.get(name.toLowerCase(Locale.ROOT));
    }

    User userByNumber(String number) {
        for (User user : users.values()) {
            if (user.number.equals(number)) {
                return user;
            }
        }
        return null;
    }

    List<Group> groupsOf(User user) {
        List<Group> result = new ArrayList<>();
        for (Group group : groups.values()) {
            if (group.hasMember(user)) {
                result.add(group);
            }
        }
        return result;
    }
}
