// Stand-in for the device maker's native beat-rate library (com.dodobeat.FBRLib.JNIFBRLib), not to be had: it hands on to the project's own analyser FBRLOBJ.
package com.dodobeat.FBRLib;

import com.telsalin.FBRLib.FBRLOBJ;

/**
 * Beat-rate calculator fed with the recorder's 8 kHz samples. FBRLOBJ works at
 * FBRLOBJ.FBRL_SAMPLE_RATE (1000 samples a second), so each 8th sample is handed on.
 * One FBRLOBJ serves the whole life of this object, so its sample cap stays in force.
 */
public class JNIFBRLib {
    /** Sample rate of the audio given to Running. */
    private static final int INPUT_RATE = 8000;
    private static final int STEP = INPUT_RATE / FBRLOBJ.FBRL_SAMPLE_RATE;

    private final FBRLOBJ fbrl = new FBRLOBJ();
    /** Samples received since the last one handed on. */
    private int skipped = 0;

    /** Starts a measurement for beatType (0 fetal, 1 adult). */
    public void Init(int beatType) {
        fbrl.FBRL_Set_BeatType((byte) beatType);
        Reset();
    }

    /** Takes one 8 kHz sample. */
    public void Running(short sample) {
        if (skipped == 0) {
            fbrl.FBRL_Object_Running(sample);
        }
        skipped = (skipped + 1) % STEP;
    }

    /** Beats a minute, or FBRLOBJ.FBRL_BR_INVALID (0) while none is found. */
    public int GetBeatRate() {
        return fbrl.FBRL_Get_BeatRate();
    }

    /** Drops the rate and the samples gathered so far. */
    public void Reset() {
        fbrl.FBRL_Object_Reset();
        skipped = 0;
    }

    /** Switches between fetal (0) and adult (1); a change starts the measurement anew. */
    public void SetBeatType(int beatType) {
        fbrl.FBRL_Set_BeatType((byte) beatType);
    }
}
