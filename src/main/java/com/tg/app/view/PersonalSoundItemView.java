package com.tg.app.view;

import android.widget.Button;
import android.widget.TextView;

import com.zaldefen.view.RecordAudioView;
import com.zaldefen.view.WaveView;

/**
 * The recorded-sound panel of the custom sound screens, as those screens drive it: the pet one
 * (PetPersonalSoundItemView) and the alarm one (AlertPersonalSoundItemView).
 */
public interface PersonalSoundItemView {
    void setRecordAudioListener(RecordAudioView.IRecordAudioListener listener);

    void addWaveData(short value);

    Button getBtnSave();

    TextView getRecorderTimeText();

    WaveView getWaveView();

    boolean isCustomSave();

    void setCustomSave(boolean customSave);

    void releaseMediaPlayer();

    boolean save();

    void setButtonEnable(boolean enable);

    void setVisibility(int visibility);
}
