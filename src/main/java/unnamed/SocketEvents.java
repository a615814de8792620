/*
 * Names the events exchanged over the call socket. They run from connection and authentication,
 * through hello, ready, offers, answers and candidates, to termination, busy and room or token
 * errors. The strings are the names sent and matched, so changing a value changes the message name
 * for every user of that field.
 */
package unnamed;

/***
 * Class <code>SocketEvents</code> contains static fields with message type definitions
 */
public final class SocketEvents {

    public static String connectEvent = "connect";
    public static String authenticationEvent = "authentication";
    public static String forcedDisconnectionEvent = "forced-disconnection";
    public static String helloEvent = "hello";
    public static String byeEvent = "bye";
    public static String readyEvent = "ready";
    public static String offlineEvent = "offline";
    public static String videoOfferEvent = "video-offer";
    public static String videoAnswerEvent = "video-answer";
    public static String candidateEvent = "candidate";
    public static String callTerminateEvent = "call-terminate";
    public static String busyEvent = "busy";
    public static String roomErrorEvent = "room-error";
    public static String roomNotStartedEvent = "room-not-started";
    public static String tokenErrorEvent = "token-error";
    public static String genericErrorEvent = "generic-error";
    public static String roomExpiredEvent = "room-expired";
    public static String roomExpiringEvent = "room-expiring";

    /**
     * Events for starting a call and for the share offer and answer.
     */
    public static String callStartEvent = "call-start";
    public static String shareOfferEvent = "share-offer";
    public static String shareAnswerEvent = "share-answer";
}
