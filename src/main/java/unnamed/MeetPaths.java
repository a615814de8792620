/*
 * Holds the meet server's endpoint paths, which EncounterClient appends to the meet URL, and a
 * 6000 ms (6 s) timeout.
 */
package unnamed;

public final class MeetPaths {

    public static double timeoutMillis = 6000;

    public static String encounterGetPath = "/meet/encounter/get";
    public static String encounterArrivePath = "/meet/encounter/arrive";
    public static String encounterStartPath = "/meet/encounter/start";

    public static String dmrGrantPath = "/dmr/user/grant";
    public static String dmrRevokePath = "/dmr/user/revoke";

}
