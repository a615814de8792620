/*
 * Loads the server settings for one environment from an app asset and exposes them as URL and
 * credential strings. The constructor decrypts the asset into a JSON object and stores itself in
 * the static instance, which IceConfig and EncounterClient read, so it must be built before them.
 * Each getter reads one key, prints the JSONException and returns null if that key is absent.
 */
package unnamed;

import android.content.Context;
import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * Class <code>ServerConfig</code> used to provide server config
 */
public final class ServerConfig {

    /**
     * Overwritten by each new ServerConfig, so the one built last is the one used.
     */
    public static ServerConfig instance;
    private JSONObject config;

    public ServerConfig(Context context, String environment) {
        // Null when the asset cannot be read, decoded, decrypted or parsed. The getters need this
        // to be non-null.
        config = loadConfig(context, environment);
        instance = this;
    }

    public final String getSmokesUrl() {
        try {
            return config.getString("SMOKES_URL");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public final String getTurnUrl() {
        try {
            return config.getString("TURN_URL");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public final String getTurnUsername() {
        try {
            return config.getString("TURN_USERNAME");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public final String getTurnPassword() {
        try {
            return config.getString("TURN_PASSWORD");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public final String getStunUrl() {
        try {
            return config.getString("STUN_URL");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public final String getMeetUrl() {
        try {
            return config.getString("MEET_URL");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static JSONObject loadConfig(Context context, String environment) {
        String json = null;
        String jsonFile = "environment.json";
        // Names match regardless of case. Any other name, for example "dev", falls back to
        // environment.json, which still goes through Base64 decoding and decryption below.
        if (environment.equalsIgnoreCase("integration")) {
            jsonFile = "INT_servizi_innovativi_conf.encrypted";
        } else if (environment.equalsIgnoreCase("qualification")) {
            jsonFile = "QUAL_servizi_innovativi_conf.encrypted";
        } else if (environment.equalsIgnoreCase("production")) {
            jsonFile = "PROD_servizi_innovativi_conf.encrypted";
        }
        try {
            InputStream is = context.getAssets().open(jsonFile);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        try {
            AesCipher aes = new AesCipher("CONFIG_PASSWORD_PLACEHOLDER");
            // Decryption only yields readable JSON if the asset was encrypted with the same
            // passphrase-derived key and IV.
            aes.cipher.init(Cipher.DECRYPT_MODE, aes.key, aes.iv);
            // The asset text is Base64, so it is decoded to bytes before decryption.
            byte[] encrypted = Base64.decode(json, Base64.DEFAULT);
            byte[] decrypted = aes.cipher.doFinal(encrypted);
            json = new String(decrypted, "UTF-8");

            return new JSONObject(json);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


}
