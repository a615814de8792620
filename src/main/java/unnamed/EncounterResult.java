package unnamed;

import org.json.JSONObject;

/***
 * Class <code>EncounterResult</code> is the 'meet' server's answer for an encounter. A result
 * exists only when the server answered with a JSON object.
 */
public final class EncounterResult {

    public EncounterResult(JSONObject encounter) {
    }
}
