/*
 * Builds a party room id by prefixing "party" and left-padding with zeros to eight characters; for
 * example, "123" gives 8 - 3 = 5 zeros, producing "party00000123".
 */
package compat.party;

public abstract class PartyIdFormatter {
    public static String padPartyId(String roomId) {
        if (roomId == null) {
            return null;
        }

        // Ids of eight or more chars get no zeros because the loop does not run when the count is
        // zero or negative; null input returns null.
        int zeroCount = 8 - roomId.length();
        StringBuilder builder = new StringBuilder();
        builder.append("party");
        for (int i = 0; i < zeroCount; i++) {
            builder.append("0");
        }
        builder.append(roomId);
        return builder.toString();
    }
}
