/*
 * Picks the audio route for a call and keeps it in line with attached devices through one shared
 * instance. Once initialised, it re-evaluates the route whenever a device is added or removed (API
 * 31 and above) or a headset, HDMI or Bluetooth headset broadcast arrives (older versions). Every
 * route decision goes through updateModeInner, which prefers a forced speaker, then a wired, USB
 * or HDMI output, then Bluetooth, and hands the choice to setSpeakerMode. setAudioMode switches
 * the call mode, and uninit restores the earlier mode and drops the context and AudioManager,
 * after which route changes do nothing until init runs again.
 */
package com.oblatix.videotalk;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;

import com.oblatix.mediarecoder.utils.LogUtil;

public class EZAudioManager {
    private final static String TAG = "EZAudioManager";
    /**
     * The three route codes are consecutive (0, 1, 2); setSpeakerMode matches no case for any
     * other value and changes nothing.
     */
    private final static int SPEAKER_MODE_HEADSET = 0;
    private final static int SPEAKER_MODE_SPEAKER = SPEAKER_MODE_HEADSET + 1;
    private final static int SPEAKER_MODE_BLUETOOTH = SPEAKER_MODE_SPEAKER + 1;
    private AudioManager mAudioManager;
    private static EZAudioManager manager;
    private Context mContext;
    /**
     * -2 means no mode has been saved; any other value is the mode read by the first setAudioMode
     * call since the last uninit.
     */
    private int mAudioMode = -2;
    /**
     * Makes repeated init calls return early, so the receiver or device callback is registered
     * once until uninit clears the flag.
     */
    private boolean init;
    private BroadcastReceiver mAudioReceiver;

    public static EZAudioManager getInstance() {
        // Created lazily on the first call; every later call returns the same instance.
        if (manager == null)
            manager = new EZAudioManager();
        return manager;
    }

    public synchronized void init(Context context) {
        if (init)
            return;
        LogUtil.i(TAG, "Init");
        init = true;
        // The application context is kept so the receiver registration and package checks do not
        // depend on the caller's context; uninit clears it.
        mContext = context.getApplicationContext();
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Sets the route once right away so it matches devices already attached before any change
        // event arrives.
        updateModeInner(false, true);
        // Both branches call updateModeInner(false, true) on every change, so with nothing
        // attached the route falls back to the loudspeaker.
        if (Build.VERSION.SDK_INT > 30) {
            mAudioManager.registerAudioDeviceCallback(new AudioDeviceCallback() {
                @Override
                public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
                    super.onAudioDevicesAdded(addedDevices);
                    updateModeInner(false, true);
                }

                @Override
                public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
                    super.onAudioDevicesRemoved(removedDevices);
                    updateModeInner(false, true);
                }
            }, null);
        } else {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
            intentFilter.addAction("android.intent.action.HDMI_PLUGGED");//HDMI
            intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            // Built only when absent; uninit sets it to null, so a later init creates a fresh
            // receiver.
            if (mAudioReceiver == null) {
                initReceiver();
            }
            mContext.registerReceiver(mAudioReceiver, intentFilter);
            LogUtil.d(TAG, "registerReceiver mAudioReceiver");
        }
    }

    public synchronized void uninit() {
        if (mAudioReceiver != null) {
            LogUtil.d(TAG, "unregisterReceiver mAudioReceiver");
            mContext.unregisterReceiver(mAudioReceiver);
            mAudioReceiver = null;
        }
        // Restores the mode saved by the first setAudioMode call. A failure from the platform is
        // logged and does not stop the teardown.
        if (mAudioMode != -2) {
            try {
                mAudioManager.setMode(mAudioMode);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mAudioMode = -2;
        }
        init = false;
        // From here on, setAudioMode and setSpeakerMode return without effect and both device
        // checks report false until init runs again.
        mAudioManager = null;
        mContext = null;
    }

    /**
     * Switches to the in-communication audio mode when start is true, otherwise to the normal mode.
     * The mode in effect before the call is saved and restored by uninit.
     *
     * @param start true for in-communication, false for normal
     */
    public void setAudioMode(boolean start) {
        // Does nothing before init or after uninit.
        if (mAudioManager == null) {
            return;
        }
        // Only the first call saves the mode, so the mode in effect before the call is the one
        // restored later.
        if (mAudioMode == -2)
            mAudioMode = mAudioManager.getMode();
        try {
            if (start) {
                mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            } else {
                mAudioManager.setMode(AudioManager.MODE_NORMAL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initReceiver() {
        mAudioReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateModeInner(false, true);
            }
        };
    }

    /**
     * true forces the loudspeaker. false re-checks attached devices and, with none found, routes
     * to the earpiece rather than the speaker, because autoUpdate is false here.
     */
    public void setSpeakerPhoneOn(boolean off) {
        updateModeInner(off, false);
    }

    /**
     * autoUpdate only picks the fallback: true (init and device events) gives speaker, false
     * (setSpeakerPhoneOn) gives earpiece. For example, with a Bluetooth headset and no wired
     * output, both callers get route 2 unless forceSpeaker is true.
     */
    private synchronized void updateModeInner(boolean forceSpeaker, boolean autoUpdate) {
        if (forceSpeaker) {
            setSpeakerMode(SPEAKER_MODE_SPEAKER);
        } else if (isWiredHeadsetOn()) {
            setSpeakerMode(SPEAKER_MODE_HEADSET);
        } else if (isBluetoothHeadsetOn()) {
            setSpeakerMode(SPEAKER_MODE_BLUETOOTH);
        } else {
            setSpeakerMode(autoUpdate ? SPEAKER_MODE_SPEAKER : SPEAKER_MODE_HEADSET);
        }
    }

    private boolean isWiredHeadsetOn() {
        if (mAudioManager == null) {
            return false;
        }
        // Below API 23 the single platform flag is used; from 23 on, the output device list is
        // scanned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return mAudioManager.isWiredHeadsetOn();
        }
        // Any one output of these types counts, so a USB device or HDMI display also keeps audio
        // off the speaker; an empty output list gives false.
        int[] list = new int[]{AudioDeviceInfo.TYPE_WIRED_HEADSET, AudioDeviceInfo.TYPE_WIRED_HEADPHONES, AudioDeviceInfo.TYPE_USB_DEVICE, AudioDeviceInfo.TYPE_USB_HEADSET, AudioDeviceInfo.TYPE_HDMI};
        for (AudioDeviceInfo info : mAudioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            for (int type : list) {
                if (info.getType() == type) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isBluetoothHeadsetOn() {
        if (mAudioManager == null) {
            return false;
        }
        PackageManager pm = mContext.getPackageManager();
        // Three paths by version: below 23 any active SCO or A2DP routing counts, 31 and above
        // looks for an A2DP output, and 23 to 30 asks whether the headset profile is connected.
        if (Build.VERSION.SDK_INT < 23) {
            return mAudioManager.isBluetoothScoOn() || mAudioManager.isBluetoothA2dpOn();
        }
        if (Build.VERSION.SDK_INT > 30) {
            // Without the audio output feature no Bluetooth route is reported.
            if (!pm.hasSystemFeature(PackageManager.FEATURE_AUDIO_OUTPUT))
                return false;
            AudioDeviceInfo[] infos = mAudioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            for (AudioDeviceInfo info : infos) {
                if (info.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
                    return true;
                }
            }
        } else {
            // Without the BLUETOOTH permission the profile is never queried and the result is
            // false.
            boolean hasBluetoothPermission =
                    pm.checkPermission(Manifest.permission.BLUETOOTH, mContext.getPackageName()) ==
                            PackageManager.PERMISSION_GRANTED;
            if (hasBluetoothPermission) {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // A device with no Bluetooth adapter reports no headset.
                if (bluetoothAdapter == null)
                    return false;
                int profileConnectionState = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
                if (BluetoothProfile.STATE_CONNECTED == profileConnectionState) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Set the speaker mode Device type（0 Earphone 1 Speaker 2 Bluetooth）
     *
     * @param speaker Device type
     */
    private void setSpeakerMode(int speaker) {
        LogUtil.i(TAG, "setSpeakerMode " + speaker);
        if (mAudioManager == null) {
            return;
        }
        switch (speaker) {
            case SPEAKER_MODE_HEADSET: {
                // Both the earpiece and speaker routes stop SCO first, so audio leaves the
                // Bluetooth link before the speakerphone flag is set.
                mAudioManager.stopBluetoothSco();
                mAudioManager.setBluetoothScoOn(false);
                mAudioManager.setSpeakerphoneOn(false);
            }
            break;
            case SPEAKER_MODE_SPEAKER: {
                mAudioManager.stopBluetoothSco();
                mAudioManager.setBluetoothScoOn(false);
                mAudioManager.setSpeakerphoneOn(true);
            }
            break;
            case SPEAKER_MODE_BLUETOOTH: {
                // Skipped when SCO is already on, so repeated device events do not restart the SCO
                // link.
                if (!mAudioManager.isBluetoothScoOn()) {
                    mAudioManager.setBluetoothScoOn(true);
                    mAudioManager.setSpeakerphoneOn(false);
                    mAudioManager.startBluetoothSco();
                }
            }
            break;
        }
    }
}
