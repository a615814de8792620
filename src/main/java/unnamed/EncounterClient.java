/*
 * Fetches an encounter from the meet server. requestEncounter posts the encounter id and auth
 * token as form fields to the meet URL plus the get path, and hands the parsed EncounterResult to
 * the callback. A JSON parse failure and a network or HTTP error both reach the callback as null,
 * so callers cannot tell them apart. One static Volley queue, created lazily, serves every client,
 * and ServerConfig.instance must be set before a request is built.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * Class <code>EncounterClient</code> used to provide 'meet' server calls
 */
public final class EncounterClient {

    /**
     * Encounter callback interface
     * used to return 'meet' server answers
     */
    public interface EncounterCallback {
        void onEncounterResult(EncounterResult result);
    }

    @SuppressLint("StaticFieldLeak")
    public static EncounterClient instance;
    private Context context;
    private String encounterId;
    private String authToken;
    /** One queue for all clients, so its cache and network threads are started only once. */
    private static RequestQueue requestQueue;

    /**
     * Instantiates a new Encounter client.
     *
     * @param context     the context
     * @param encounterId the encounter id
     * @param authToken   the auth token
     */
    public EncounterClient(Context context, String encounterId, String authToken) {
        this.context = context;
        this.encounterId = encounterId;
        this.authToken = authToken;
    }

    /**
     * POST [server]/meet/encounter/get
     */
    public final void requestEncounter(final EncounterCallback callback) {
        // The base URL is read from ServerConfig each time a request is built.
        StringRequest request = new StringRequest(Request.Method.POST, ServerConfig.instance.getMeetUrl() + MeetPaths.encounterGetPath,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        EncounterResult result = null;
                        try {
                            // A body that is not a JSON object throws here, so result stays null.
                            result = new EncounterResult(new JSONObject(response));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callback.onEncounterResult(result);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Volley delivers both listeners on the main thread, so the callback may
                        // touch views.
                        callback.onEncounterResult(null);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // These pairs make up the form-encoded POST body.
                params.put("encounterIdentifier", encounterId);
                params.put("authenticationTokenString", authToken);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        // Built from the application context, so the static queue does not hold on to the context
        // of a single client.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        requestQueue.add(request);
    }

}
