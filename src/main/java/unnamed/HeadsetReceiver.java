/*
 * Chooses the call audio output from headset plug and Bluetooth ACL broadcasts and applies it
 * through WebRtcManager's useEarpiece, useBluetoothSco and useSpeakerphone. The static lastRoute
 * is shared by all receiver instances and restoreAudioRoute, so a route that is already applied is
 * not switched again. Most switches are posted to a Handler 1 s later, and a wired-headset check
 * adds another 1 s before that, so a disconnect usually takes effect about 2 s after its
 * broadcast. lastRoute changes when a switch is scheduled, not when it runs.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;

/**
 * Listens for wired headset and Bluetooth connection changes and switches the audio route accordingly.
 **/
public final class HeadsetReceiver extends BroadcastReceiver {

    // Last applied route: 0 speakerphone, 1 wired headset, 2 Bluetooth, -1 none yet
    private static int lastRoute = -1;

    /**
     * Receives the answer from checkWiredHeadset on the Handler's thread, after its delay.
     */
    interface WiredStateCallback {
        void onWiredResult(boolean isPlugged);
    }

    private Context context;
    private Intent intent;

    /***
     * Handles headset plug and Bluetooth connection broadcasts
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Stored before any handling, because the delayed task in checkWiredHeadset reads this
        // field when it runs.
        this.context = context;
        this.intent = intent;
        if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
            // A state of 0 means unplugged and 1 means plugged. A missing extra gives -1, which
            // matches neither case, so nothing happens.
            switch (intent.getIntExtra("state", -1)) {
                case 0:
                    // On unplug, the general handler chooses between Bluetooth, wired headset and
                    // speakerphone.
                    handleAudioRouteIntent(intent);
                    break;
                case 1:
                    // Plugging in switches the route 1 s later even if lastRoute is already 1.
                    // Handler() binds to the looper of the calling thread, which is the main
                    // thread inside onReceive.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            WebRtcManager.getInstance().useEarpiece();
                        }
                    }, 1000);
                    lastRoute = 1;
                    break;
            }
        } else {
            handleAudioRouteIntent(intent);
        }
    }

    /***
     * Handle audio route (currently based on action and devicetype)
     * @param intent the recent intent
     */
    private void handleAudioRouteIntent(Intent intent) {
        String action = intent.getAction();
        // Null for plug broadcasts, which carry no Bluetooth device, so those fall through to the
        // adapter-state branches below.
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // True only when an adapter exists, is switched on and reports the headset profile as
        // connected.
        boolean isHeadsetConnectedViaBluetooth = bluetoothAdapter != null
                && bluetoothAdapter.isEnabled()
                && (bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED);

        if (device != null) {
            // Only these audio device classes are handled. Any other class leaves both the route
            // and lastRoute unchanged.
            if (device.getBluetoothClass().getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES
                    || device.getBluetoothClass().getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES
                    || device.getBluetoothClass().getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET
                    || device.getBluetoothClass().getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO
                    || device.getBluetoothClass().getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE
                    || device.getBluetoothClass().getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_VIDEO_CONFERENCING) {

                // A newly connected audio device moves audio to Bluetooth SCO after 1 s, unless
                // that is already the route.
                if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                    if (lastRoute != 2) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                WebRtcManager.getInstance().useBluetoothSco();
                            }
                        }, 1000);
                        lastRoute = 2;
                    }
                } else if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
                    // A requested disconnect and a completed one are handled the same way: the
                    // wired route if a wired headset is found, otherwise speakerphone.
                    checkWiredHeadset(new WiredStateCallback() {
                        public void onWiredResult(boolean isPlugged) {
                            if (isPlugged) {
                                if (lastRoute != 1) {
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            WebRtcManager.getInstance().useEarpiece();
                                        }
                                    }, 1000);
                                    lastRoute = 1;
                                }
                            } else if (lastRoute != 0) {
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        WebRtcManager.getInstance().useSpeakerphone();
                                    }
                                }, 1000);
                                lastRoute = 0;
                            }
                        }
                    });
                } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                    checkWiredHeadset(new WiredStateCallback() {
                        public void onWiredResult(boolean isPlugged) {
                            if (isPlugged) {
                                if (lastRoute != 1) {
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            WebRtcManager.getInstance().useEarpiece();
                                        }
                                    }, 1000);
                                    lastRoute = 1;
                                }
                            } else if (lastRoute != 0) {
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        WebRtcManager.getInstance().useSpeakerphone();
                                    }
                                }, 1000);
                                lastRoute = 0;
                            }
                        }
                    });
                }
            }
        } else if (isHeadsetConnectedViaBluetooth) {
            // With no device extra but a connected Bluetooth headset, this switches at once,
            // without the 1 s delay used on the other paths.
            if (lastRoute != 2) {
                WebRtcManager.getInstance().useBluetoothSco();
                lastRoute = 2;
            }
        } else {
            // Example: unplugging a wired headset with Bluetooth off gives isPlugged false 1 s
            // later, which sets lastRoute to 0 and posts useSpeakerphone for 1 s after that.
            checkWiredHeadset(new WiredStateCallback() {
                public void onWiredResult(boolean isPlugged) {
                    if (isPlugged) {
                        if (lastRoute != 1) {
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    WebRtcManager.getInstance().useEarpiece();
                                }
                            }, 1000);
                            lastRoute = 1;
                        }
                    } else if (lastRoute != 0) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                WebRtcManager.getInstance().useSpeakerphone();
                            }
                        }, 1000);
                        lastRoute = 0;
                    }
                }
            });
        }
    }

    /***
     * Checks after a delay whether a wired headset is connected
     * @param callback used to return result
     */
    @SuppressWarnings("deprecation")
    private void checkWiredHeadset(final WiredStateCallback callback) {
        // Runs after 1 s on the caller's looper and reads this.context at that moment, so the
        // answer always arrives asynchronously.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                AudioManager audioManager =
                        (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                boolean result = false;
                // API 23 and later scan all audio devices for wired headphones or a wired headset.
                // Earlier versions ask the deprecated isWiredHeadsetOn.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    AudioDeviceInfo[] deviceList =
                            audioManager.getDevices(AudioManager.GET_DEVICES_ALL);
                    for (AudioDeviceInfo info : deviceList) {
                        if (info.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                                || info.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                            // Stops at the first wired device, so the callback runs exactly once.
                            result = true;
                            callback.onWiredResult(result);
                            return;
                        }
                    }
                    callback.onWiredResult(result);
                } else {
                    result = audioManager.isWiredHeadsetOn();
                    callback.onWiredResult(result);
                }
            }
        }, 1000);
    }

    /***
     * Re-applies the last detected audio route
     */
    public static void restoreAudioRoute() {
        // Both -1 (nothing applied yet) and 0 fall through to speakerphone. Unlike the broadcast
        // paths, this runs at once on the caller's thread.
        switch (lastRoute) {
            case 1:
                WebRtcManager.getInstance().useEarpiece();
                break;
            case 2:
                WebRtcManager.getInstance().useBluetoothSco();
                break;
            default:
                WebRtcManager.getInstance().useSpeakerphone();
                break;
        }
    }
}
