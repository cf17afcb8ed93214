/*
 * Shows a volume level in a custom toast and turns hardware volume key presses into volume changes
 * plus listener callbacks. setUp must run first: it inflates the given layout into the toast and
 * finds the VolumeView, and show and getVolumeView throw if it has not run. onKeyDown_ reads and
 * moves the system music stream, scaling it to a 0 to 100 app range. onKeyDownBasedLastVolume
 * instead steps a caller-supplied level by 10 without touching the system stream, and needs
 * setLastVolume before each up or down press.
 */
package com.views.view.progress;

import android.content.Context;
import android.media.AudioManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

public class VolumeController {
    protected Context context;
    protected Toast toast;
    protected VolumeView volumeView;
    /**
     * Top of the app volume range that system levels are scaled to, also passed to callbacks as
     * maxvolume.
     */
    public static final int APP_MAX_VOLUME = 100;

    /**
     * Progress seen on the previous up or down press, -1 until then; lets a repeated press at a
     * limit skip the system adjustment.
     */
    protected int lastProgress;

    public VolumeController(Context context) {
        this.context = context;
        lastProgress = -1;
    }

    boolean isInited = false;

    public VolumeController setUp(int layoutId, int volumeViewId) {
        // The toast is built only once; later calls with other ids keep the first layout but still
        // mark the controller ready.
        if (toast == null) {
            toast = new Toast(context);
            View layout = LayoutInflater.from(context).inflate(layoutId, null);
            volumeView = (VolumeView) layout.findViewById(volumeViewId);
            toast.setView(layout);
            // Placed at top center, 100 px down from the top edge.
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        isInited = true;
        return this;
    }

    public void show(float progress) {
        throwsInitedException();
        // volumeView is null if the id was not found in the layout; then the toast still shows
        // without a progress update.
        if (volumeView != null) {
            volumeView.setProgress(progress);
        }
        if (toast != null) {
            toast.show();
        }
    }


    public VolumeView getVolumeView() {
        throwsInitedException();
        return volumeView;
    }

    private void throwsInitedException() {
        if (!isInited)
            throw new IllegalArgumentException("VolumnController setUp method has not been called!");
    }

    public boolean onKeyDown_(int keyCode, KeyEvent event) {
        boolean isHandled = false;
        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        final int SYS_MAX_VOLUME = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int tmpvol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // 这里算出当前系统音量相当于app 百分比音量
        int progress = tmpvol * APP_MAX_VOLUME / SYS_MAX_VOLUME;
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // The toast shows the level read before the key is applied, not the raised one.
            show(progress);
            // At the top and unchanged since the last press, the stream is not raised again, but
            // the listener is still told.
            if (progress >= APP_MAX_VOLUME && progress == lastProgress) {
                if (onMusicVolumeChanged != null) {
                    onMusicVolumeChanged.onVolumeUp(progress, APP_MAX_VOLUME);
                }
            } else {
                lastProgress = progress;
                // Flag 0 raises the music stream by one system step without asking for the system
                // volume panel.
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
                if (onMusicVolumeChanged != null) {
                    onMusicVolumeChanged.onVolumeUp(progress, APP_MAX_VOLUME);
                }
            }
            isHandled = true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            show(progress);
            // At 0 and unchanged since the last press, the stream is left as is and only the
            // listener is called.
            if (progress <= 0 && progress == lastProgress) {
                if (onMusicVolumeChanged != null) {
                    onMusicVolumeChanged.onVolumeDown(progress, APP_MAX_VOLUME);
                }
            } else {
                lastProgress = progress;
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
                if (onMusicVolumeChanged != null) {
                    onMusicVolumeChanged.onVolumeDown(progress, APP_MAX_VOLUME);
                }
            }
            isHandled = true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
            // Mute only shows the current level; it neither changes the stream nor calls the
            // listener.
            show(progress);
            isHandled = true;
        }
        return isHandled;
    }

    private boolean isLastVolumeInited = false;
    private int lastVolume = -1;

    public void setLastVolume(int lastVolume) {
        // Marks the value as usable for exactly one up or down press in onKeyDownBasedLastVolume.
        isLastVolumeInited = false;
        this.lastVolume = lastVolume;
        isLastVolumeInited = true;
    }

    public boolean onKeyDownBasedLastVolume(int keyCode, KeyEvent event) {
        boolean isHandled = false;
        if (!isLastVolumeInited) {
            throw new IllegalArgumentException("last progress  must be set ");
        }
        int tmpvol = lastVolume;
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // Steps up by 10 and clamps to the app maximum: 95 becomes 105, then 100.
            tmpvol += 10;
            if (tmpvol > APP_MAX_VOLUME) {
                tmpvol = APP_MAX_VOLUME;
            }
            show(tmpvol);
            // Clearing the flag means the next up or down press throws unless setLastVolume is
            // called again.
            isLastVolumeInited = false;
            if (onMusicVolumeChanged != null) {
                onMusicVolumeChanged.onVolumeUp(tmpvol, APP_MAX_VOLUME);
            }
            isHandled = true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // Steps down by 10 and clamps at 0: 4 becomes -6, then 0.
            tmpvol -= 10;
            if (tmpvol < 0) {
                tmpvol = 0;
            }
            show(tmpvol);
            isLastVolumeInited = false;
            if (onMusicVolumeChanged != null) {
                onMusicVolumeChanged.onVolumeDown(tmpvol, APP_MAX_VOLUME);
            }
            isHandled = true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
            // Mute shows 0 without clearing the flag or calling the listener.
            show(0);
            isHandled = true;
        }
        return isHandled;
    }


    /**
     * Callbacks receive the new app level and APP_MAX_VOLUME; the returned booleans are not read
     * by this class.
     */
    public interface OnMusicVolumeChanged {
        public boolean onVolumeUp(int volume, int maxvolume);

        public boolean onVolumeDown(int volume, int maxvolume);

        public boolean onVolumeMute(int volume, int maxvolume);
    }

    private OnMusicVolumeChanged onMusicVolumeChanged;

    public void setOnMusicVolumeChanged(OnMusicVolumeChanged onMusicVolumeChanged) {
        this.onMusicVolumeChanged = onMusicVolumeChanged;
    }
}
