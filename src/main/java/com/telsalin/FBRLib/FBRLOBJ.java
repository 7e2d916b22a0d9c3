package com.telsalin.FBRLib;

/**
 * Beat rate analyser working on sampled light power values.
 */
public class FBRLOBJ {
    /***********************************/
    /* CONSTANT DECLARATION
    /***********************************/
    /** Fetal Heart Rate */
    public static final byte    FBRL_BT_FETAL      = 0;
    /** Adult Heart Rate */
    public static final byte    FBRL_BT_ADULT      = 1;

    /**
     * Function Name: FBRL_BR_INVALID
     * Function Description: Invalid heart rate display
     */
    public static final short   FBRL_BR_INVALID    = 0;
    /** Sampling frequency */
    public static final short   FBRL_SAMPLE_RATE   = 1000;

    /** Optimal heart beat range */
    /** Adults optimal initial heartbeat */
    private static final short  FBRL_INIT_ADU_BR   = 70;
    /** Fetal optimal initial heartbeat */
    private static final short  FBRL_INIT_FET_BR   = 145;
    /** Upper limit of adult heart rate confidence range */
    private static final short  FBRL_ADU_HNOR      = 120;
    /** Lower limit of adult heart rate confidence range */
    private static final short  FBRL_ADU_LNOR      = 60;
    /** Upper limit of adult heart rate range */
    public static final short  FBRL_ADU_HLMT   = 4 * FBRL_INIT_ADU_BR;
    /** Adult heart rate range lower limit */
    public static final short  FBRL_ADU_LLMT   = 50;
    /** Upper limit of fetal heart rate confidence range */
    private static final short  FBRL_FET_HNOR      = 160;
    /** Lower limit of fetal heart rate confidence range */
    private static final short  FBRL_FET_LNOR      = 120;
    /** Fetal heart rate range upper limit */
    public static final short  FBRL_FET_HLMT   = 240;
    /** Fetal heart rate range lower limit */
    public static final short  FBRL_FET_LLMT   = 60;
    /** Calculated heart rate range limit */
    public static final short  FBRL_CALC_HLMT  = 300;
    public static final short  FBRL_CALC_LLMT  = 40;

    /**
     * Function Name: FBRL_BT_FETAL FBRL_BT_ADULT
     * Function Description: Respectively mark fetal and adult heart rate
     */

    /**
     * Function Name: FBRL_ST_BR_DETECT, FBRL_ST_BR_INVALID, FBRL_ST_BR_UNSTABLE, FBRL_ST_BR_OK
     * Function Description: Respectively mark the heart rate test status - under test, invalid, unstable , available
     */
    public static final byte   FBRL_ST_BR_DETECT   = 0;
    public static final byte   FBRL_ST_BR_INVALID  = 1;
    public static final byte   FBRL_ST_BR_UNSTABLE = 2;
    public static final byte   FBRL_ST_BR_OK       = 3;

    /** Heart rate calculation cache capacity */
    private static final int    FBRL_SAMPLE_BUF_LEN = 3000;
    /** Maximum length of the heart beat time-auto-correlation value */
    private static final short  FBRL_BR_CALC_LEN  = (FBRL_CALC_HLMT - FBRL_CALC_LLMT + 1);
    private static final short  FBRL_BRCALC_RATE  = 1;

    private static final short  FBRL_SCORR_WIDTH_MAX = 80;   //Max width of the correlation peak for scale <= FBRL_SCORR_AMPLE_MIN
    private static final short  FBRL_SCORR_AMPLE_MIN = 30;   //Min scale of a wide correlation peak
    private static final short  FBRL_SCORR_WIDTH_NOR = 60;   //Max width difference between both sides of the correlation peak
    private static final short  FBRL_SCORR_AMPLE_NOR = 45;   //Nor Scale
    private static final short  FBRL_SCORR_NORMALIZE = 256;  //Normalize the factor
    private static final int    FBRL_VERSION        = 0x01010002;
    /** Beat pulse state machine */
    private static final byte   FBRL_SM_INIT         = 0;
    private static final byte   FBRL_SM_RESET        = 1;
    private static final byte   FBRL_SM_USER         = 2;
    private byte state;
    private long FBRL_DEMO_CNT;
    private FBRL_ANALYS  analys  = new FBRL_ANALYS();
    private FBRL_BRPROC  brProc  = new FBRL_BRPROC();
    private FBRL_PREPROC preProc = new FBRL_PREPROC();
    private byte         beatType;

    public FBRLOBJ(){
        beatType        = FBRL_BT_FETAL;
        FBRL_DEMO_CNT   = 0;
        FBRL_Object_Reset();
    }

    private int LowPassFilter(int x, int y) {
        // Each sample moves the output about 6.3% of the way toward the input. For example, last
        // 1000 and input 2000 give 1062 after truncation.
        return (int)(y + (x - y) * 0.06283185307178);
    }

    /**
     * rcvPntPos must start below rcvRingBufLen, because a single subtraction does the wrap.
     */
    private int Copy_RingQue_2Buf(int[] rcvRingBuf, int rcvPntPos, int rcvRingBufLen, int[] dstBuf, int requiredLen){
        for(int n = 0; n<requiredLen; n++){
            dstBuf[n] = rcvRingBuf[rcvPntPos];
            rcvPntPos++;
            rcvPntPos = rcvPntPos<rcvRingBufLen ? rcvPntPos : rcvPntPos-rcvRingBufLen;
        }
        return requiredLen;
    }
    /**
     * Function Name: FBRL_Object_Running
     * Function Description: Light Power Analyser
     * Parameters:
     *        @param rawI        - Read AD Light power
     *  Return:   true-brProc update, false-brProc doesn't update
     */
    public boolean FBRL_Object_Running(short rawI) {
        int InputBuf;
		boolean ret = false;

        // Stops working after a fixed number of samples
        if(FBRL_DEMO_CNT++ > 600000){
            // The counter is not cleared by FBRL_Object_Reset. Past this point no filtering,
            // analysis or pulse timing happens for the life of the object.
            return false;
        }

        // The magnitude is taken after promotion to int, so -32768 becomes 32768 without overflow.
        InputBuf = LowPassFilter((rawI<0?-rawI:rawI), preProc.last);
        preProc.last = InputBuf;
        preProc.buf[preProc.point++] = InputBuf;
        preProc.point = (preProc.point >= FBRL_SAMPLE_BUF_LEN)?0:preProc.point;
        if(++preProc.number >= FBRL_SAMPLE_BUF_LEN){
            int[] buf =new int[FBRL_SAMPLE_BUF_LEN];
            // Copying starts at point, the slot after the newest sample, so buf holds the ring
            // oldest first.
            Copy_RingQue_2Buf(preProc.buf, preProc.point, FBRL_SAMPLE_BUF_LEN, buf, FBRL_SAMPLE_BUF_LEN);
            state = analys.FBRL_ANALYS_Running(buf, beatType);
            brProc.FBRL_BRPROC_Update(state, analys.beatRate);
            // Keeping the last 2000 samples means the next analysis follows FBRL_SAMPLE_RATE new
            // samples. The 3000-sample window is thus re-analysed every 1000 samples, once a
            // second at the nominal rate.
            preProc.number = FBRL_SAMPLE_BUF_LEN - FBRL_SAMPLE_RATE;
            ret = true;
        }
        // The pulse timer advances on every sample, using the state left by the latest analysis.
        brProc.FBRL_BRPROC_Running(state);
		return ret;
    } //FBRL_Object_Running

    /**
     * Function Name: FBRL_Get_State
     * Function Description: Read beat rate detection state
     *  Return: FBRL_ST_BR_DETECT, FBRL_ST_BR_INVALID, FBRL_ST_BR_UNSTABLE or FBRL_ST_BR_OK
     */
    public byte FBRL_Get_State(){
        return this.state;
    } //FBRL_Get_State

    /**
     * Function Name: FBRL_Get_BeatRate
     * Function Description: Read HeartRate
     * Parameters:
     * Return:
     */
    public int FBRL_Get_BeatRate() {
        // The rate is in BPM, or FBRL_BR_INVALID after a reset. It keeps its last value while the
        // state is unstable.
        return this.analys.beatRate;
    } //FBRL_Get_BeatRate

    /**
     * Function Name: FBRL_Get_BeatPulse
     * Function Description: Read HeartBeat Pulse
     * Parameters:
     * Return:
     */
    public boolean FBRL_Get_BeatPulse() {
        // Read-and-clear: each pulse is returned once, and pulses between two reads merge into
        // one.
        boolean p = brProc.pulse ;
        brProc.pulse  = false;
        return p;
    } //FBRL_Get_BeatPulse

    /**
     * Function Name: FBRL_Object_Reset
     * Function Description: Reset FBRLOBJ
     * Parameters:
     * Return:
     */
    public boolean FBRL_Object_Reset() {
        // preProc.buf keeps its data but number is zeroed, so FBRL_SAMPLE_BUF_LEN new samples are
        // needed before the next analysis. The filter restarts from 0.
        state = 0;
        analys.FBRL_ANALYS_Reset(beatType);
        brProc.FBRL_BRPROC_Reset();
        preProc.FBRL_PREPROC_Reset();
        return true;
    } //FBRL_Object_Reset

    /**
     * Function Name: FBRL_Set_BeatType
     * Function Description: Set SubjectType - [FBRL_BT_ADULT, FBRL_BT_FETAL]
     * Parameters:
     *        @param subjectType: FBRL_BT_ADULT or FBRL_BT_FETAL
     * Return:   true if the type was changed
     */
    public boolean FBRL_Set_BeatType(byte subjectType) {
        // Unknown types and the current type are ignored without a reset.
        if((this.beatType != subjectType) && ((subjectType == FBRL_BT_ADULT) || (subjectType == FBRL_BT_FETAL))){
            this.beatType = subjectType;
            FBRL_Object_Reset();
            return true;
        }
        return false;
    } //FBRL_Set_BeatType

    /**
     * Function Name: FBRL_Object_Version
     * Function Description: HeartRate Version Number.
     * Parameters:
     * Return:   version number
     */
    public int FBRL_Object_Version() {
        return FBRL_VERSION;
    } //FBRL_Object_Version

    class FBRL_ANALYS {
        /**
         * ANY_START and ANY_STABLE share the values of FBRL_ST_BR_UNSTABLE and FBRL_ST_BR_OK.
         * FBRL_ANALYS_Running's result becomes the public state and goes to FBRL_BRPROC_Update
         * unchanged, so each pair must keep equal values.
         */
        private final static byte ANY_START      = 2;
        private final static byte ANY_STABLE     = 3;
        private final static byte BR_BUF_LEN     = 4;
        private final static byte PEAK_BUF_LEN     = 30;
        private final static byte PER_PEAK_NUM   = 2;
        private final static byte INIT_DET_NUM   = BR_BUF_LEN*3 + 3;
        private int        sm;
        private short      peak1;
        private short      peak2;
        private short      peakBufPoint;
        private int        brNumber;
        private int        brPoint;
        private int        lmtLow;
        private int        lmtHigh;
        private int        normalLow;
        private int        normalHigh;
        private int        avgPeak;
        private int        beatRate;
        private int        findTicks;
        private double     coeff;
        /** Save The Calculated Beat Rate */
        private int[]      brBuf    = new int[BR_BUF_LEN];
        /** Save AutoCorrelation Value */
        private long[]     SCBuf    = new long[FBRL_BR_CALC_LEN];
        /** Save AutoCorrelation Coefficient */
        private double[]   scCoeff  = new double[FBRL_BR_CALC_LEN];
        /** Save the sample lag of each 40-300 BPM value */
        private short[]    brM      = new short[FBRL_BR_CALC_LEN];
        /** Save recent peak indexes; the most frequent group is taken as the real peak */
        private short[]    peakBuf  = new short[PEAK_BUF_LEN];

        /**
         * Class Function: Initial Analyse element
         */
        public FBRL_ANALYS() {
            double timeStacoeff;
			int BR_CAL = FBRL_CALC_LLMT;
            for (int i = 0; i < FBRL_BR_CALC_LEN; i++){
                // Index i stands for 40 + i BPM, and brM[i] is that period in samples at
                // FBRL_SAMPLE_RATE. For example, 70 BPM gives 60000 / 70 = 857 after integer
                // division.
                brM[i]          = (short)(FBRL_SAMPLE_RATE * 60 / BR_CAL);
                timeStacoeff    = BR_CAL++;
                scCoeff[i]      = (2550.0 * timeStacoeff * (FBRL_SAMPLE_BUF_LEN * timeStacoeff - 60000.0) +
                                   (FBRL_SAMPLE_BUF_LEN * timeStacoeff * (120000.0 - FBRL_SAMPLE_BUF_LEN * timeStacoeff)))/
                                   (1.26E08 * timeStacoeff + 1.0800000000000002E09);
            }
        }

        /**
         * Function Name: FBRL_ANALYS_Reset
         * Function Description: Reset Analyse element
         * Parameters:
         *      @param beatType: FBRL_BT_ADULT or FBRL_BT_FETAL
         * Return: N/A
         */
        public void FBRL_ANALYS_Reset(byte beatType) {
            // Limits are indexes into brM, i.e. BPM minus FBRL_CALC_LLMT
            if (beatType == FBRL_BT_ADULT){
                coeff           = scCoeff[FBRL_INIT_ADU_BR - FBRL_CALC_LLMT];
                lmtHigh         = FBRL_ADU_HLMT - FBRL_CALC_LLMT;
                lmtLow          = FBRL_ADU_LLMT - FBRL_CALC_LLMT;
                normalHigh      = FBRL_ADU_HNOR - FBRL_CALC_LLMT;
                normalLow       = FBRL_ADU_LNOR - FBRL_CALC_LLMT;
            } else {
                coeff           = scCoeff[FBRL_INIT_FET_BR - FBRL_CALC_LLMT];
                lmtHigh         = FBRL_FET_HLMT - FBRL_CALC_LLMT;
                lmtLow          = FBRL_FET_LLMT - FBRL_CALC_LLMT;
                normalHigh      = FBRL_FET_HNOR - FBRL_CALC_LLMT;
                normalLow       = FBRL_FET_LNOR - FBRL_CALC_LLMT;
            }
			brNumber    = 0;
            brPoint     = 0;
            peakBufPoint= 0;
            avgPeak     = -1;
            peak1       = 0;
            peak2       = 0;
            beatRate    = FBRL_BR_INVALID;
            findTicks   = 0;
            for(int i = 0; i < peakBuf.length; i++){
                peakBuf[i] = 0;
            }
            sm = ANY_START;
        } //FBRL_ANALYS_Reset
        private long BR_SelfCorrelation(int[] Mes, int Number, int lag, double coef)
        {
            long lAR = 0;
            for (int i = 0; i < (Number - lag); i++)
            {
                lAR = lAR + (long)((Mes[i]) * (Mes[i + lag]));
            }
            // With coef 1 the divisor equals the number of summed products. coef comes from
            // scCoeff for the subject's initial rate.
            lAR = (long)(lAR / (Number - coef * lag ));
            return lAR;
        }
        private int BR_Find_SCorr_Peak(int[] input) {
            long[] svPrCoeff = new long[FBRL_BR_CALC_LEN];
            long   maxPrCoeff = BR_SelfCorrelation(input, FBRL_SAMPLE_BUF_LEN, brM[0], coeff);
            long   minPrCoeff = maxPrCoeff;
            long   sumPrCoeff = 0;
            long   avgPrCoeff = 0;
            int    maxIndex  = 0;
            long   detTmp    = maxPrCoeff;
            svPrCoeff[0] = maxPrCoeff;
            // Odd lags reuse the value of the preceding even lag
            for (short i = 1; i < FBRL_BR_CALC_LEN; i++) {
                if ((i & 1) == 0) {
                    detTmp = BR_SelfCorrelation(input, FBRL_SAMPLE_BUF_LEN, brM[i], coeff);
                }
                minPrCoeff = ((minPrCoeff > detTmp)?detTmp:minPrCoeff);
                // The strict comparison keeps the first maximum, so on ties the lowest index, the
                // slowest rate, wins.
                if (maxPrCoeff < detTmp) {
                    maxPrCoeff  = detTmp;
                    maxIndex    = i;
                }
                svPrCoeff[i] = detTmp;
            }
            // Scaling makes the values run from 0 to about FBRL_SCORR_NORMALIZE. A span under 256
            // gives 0, which is raised to 1 so a flat curve does not divide by zero.
            detTmp = (maxPrCoeff - minPrCoeff) / FBRL_SCORR_NORMALIZE;
            detTmp = (detTmp > 0?detTmp:1);
            for (short i = 0; i < FBRL_BR_CALC_LEN; i++) {
                svPrCoeff[i] = (svPrCoeff[i] - minPrCoeff) / detTmp;
                sumPrCoeff += svPrCoeff[i];
            }
            avgPrCoeff  = sumPrCoeff / FBRL_BR_CALC_LEN;
            // The threshold lies halfway between mean and maximum, e.g. mean 60 and maximum 256
            // give 158. SCBuf keeps only the height above it, so BR_Find_SCorr_Peak2 measures
            // widths as runs of nonzero entries.
            avgPrCoeff += (svPrCoeff[maxIndex] - avgPrCoeff) / 2;
            for (int i = 0; i < FBRL_BR_CALC_LEN; i++) {
                if ((svPrCoeff[i] - avgPrCoeff) <= 0) {
                    SCBuf[i] = 0;
                } else {
                    SCBuf[i] = (int)(svPrCoeff[i] - avgPrCoeff);
                }
            }
            peak1 = (short)maxIndex;
            return maxIndex;
        } //BR_Find_SCorr_Peak

        private boolean BR_Find_SCorr_Peak2(short index){
            boolean fnd = true;

            if ((index>=lmtLow) && (index<=lmtHigh)) {
                short i,W2,TimeWidth,DetW,TimeEnd;
                short sPeak = 0;
                int   iMax = 0;

                TimeWidth   = 0;
                TimeEnd     = 0;

                // Count nonzero entries on each side of the peak. The left scan stops before index
                // 0, so entry 0 never adds to the width.
                for(i = (short)(index - 1); i > 0; i--){
                    if(SCBuf[i] <= 0){break;}
                    TimeWidth++;
                }

                for(i = (short)(index + 1); i < FBRL_BR_CALC_LEN; i++){
                    if(SCBuf[i] <= 0){break;}
                    TimeEnd++;
                }

                DetW = (short)(TimeEnd - TimeWidth);

                // Reject a peak whose sides differ by more than 60 indexes, or one wider than 80
                // in total and no higher than 30 on the normalized scale.
                if((DetW > FBRL_SCORR_WIDTH_NOR) || (DetW < -FBRL_SCORR_WIDTH_NOR)
                 || ((TimeEnd + TimeWidth > FBRL_SCORR_WIDTH_MAX) && (SCBuf[index] <= FBRL_SCORR_AMPLE_MIN))){
                    fnd = false;
                }else{
                    // The second peak is sought only outside the main peak's nonzero run.
                    W2   = (short) (index - TimeWidth - 1);

                    for(i = 0; i < W2; i++){
                        if(iMax < SCBuf[i]){
                            iMax = (int)SCBuf[i];sPeak = i;
                        }
                    }

                    for(i = (short) (index + TimeEnd + 1); i < FBRL_BR_CALC_LEN; i++){
                        if(iMax < SCBuf[i]){
                            iMax = (int)SCBuf[i];
                            sPeak = i;
                        }
                    }

                    // A second peak under half the main height is dropped. 0 then means no second
                    // peak, which is also the result when everything outside the run is zero.
                    if((SCBuf[index] / 2) > SCBuf[sPeak]){ sPeak = 0; }

                    peak2 = sPeak;
                }
            }
            else{
                fnd = false;
            }
			return fnd;
        } //BR_Find_SCorr_Peak2

        private void BR_Add_Valid_BeatRate(short val) {
            brBuf[brPoint++]= val;
            if (brPoint >= BR_BUF_LEN){ brPoint = 0; }
            if (brNumber < BR_BUF_LEN) { brNumber++; }
            int sum = 0;
            for (int i = 0; i < brNumber; i++) {
                sum += brBuf[i];
            }
            // Values are indexes, and adding FBRL_CALC_LLMT (40) turns the mean of the last
            // BR_BUF_LEN into BPM, e.g. 30 and 32 give 71. beatRate changes only from the second
            // value on.
            sum = sum / brNumber;
            if(brNumber > 1){
                sum += FBRL_CALC_LLMT;
                beatRate = sum;
            }
            return;
        } //BR_Add_Valid_BeatRate

        /**
         * Sorted recent peaks are grouped into runs whose neighbours differ by at most 8 indexes,
         * and each run is averaged. Returns the winning run's index, or 0 when none qualifies.
         * Zeros from rejected rounds form a run below lmtLow and are never chosen.
         */
        private int BR_PeakBuf_Analys(){
            short[] snBuf = peakBuf.clone();
            short   countC = (short)0;
            short   countP = (short)0;
            short   peakC = (short)0;
            short   peakP = (short)0;
            short   value = (short)0;
            short   data = (short)0;
            short   ret = (short)0;
            int     len = snBuf.length-1;
            /** order */
            for (int i=0; i<len; i++)
                for (int j=0; j<len-i ; j++)
                    if (snBuf[j] > snBuf[j+1]){
                        data = snBuf[j];
                        snBuf[j] = snBuf[j+1];
                        snBuf[j+1] = data;
                    }
            value   = snBuf[0];
            data    = (short)1;
            /** get max number Peak; the value 1000 after the last entry closes the last group */
            for(short i=1, d=(short)0; i<=snBuf.length; i++){
                short cur = (i<snBuf.length) ? snBuf[i] : (short)1000;
                if((cur - snBuf[i-1]) > 8){
                    d = (short)(value/data);
                    if((data>1) && (d>=lmtLow) && (d<=lmtHigh)){
                        // Using <= lets a later run with an equal count displace the leader, which
                        // then becomes the runner-up.
                        if(countP<=data){
                            countC = countP;
                            peakC = peakP;
                            countP = data;
                            peakP = d;
                        }else if(countC<=data){
                            countC = data;
                            peakC = d;
                        }
                    }
                    value = cur;
                    data  = (short)1;
                }else{
                    value = (short)(value + cur);
                    data++;
                }
            }
            // At least 8 of the 30 entries must agree before any rate is returned.
            if(countP >= 8){
                if((peakP >= normalLow) && (peakP <= normalHigh)){
                    ret = peakP;
                }else if((peakC >= normalLow) && (peakC <= normalHigh) && (countC >= 8) ){
                    ret = peakC;
                }else if(countP >= (peakBuf.length/2-1)){
                    if ((countP/2) > countC) {
                        return peakP;
                    }
                    int normalMiddle = normalLow + (normalHigh - normalLow) / 2;
                    short diff1 = (short) (peakP - normalMiddle);
                    short diff2 = (short) (peakC - normalMiddle);
                    if((diff1 < 0 ? (short) -diff1 : diff1) <= (diff2 < 0 ? (short) -diff2 : diff2)){
                        ret = peakP;
                    }
                    else{
                        ret = peakC;
                    }
                }
            }
            return ret;
        }

        private byte BR_Calc_Start(byte beatType) {
            if(BR_Find_SCorr_Peak2(peak1)) {
                // Adults store the main and second peak. Fetal subjects store the main peak twice,
                // so it counts double.
                if(beatType == FBRL_BT_ADULT){
                    // Two slots are written per round and PEAK_BUF_LEN is even, so checking after
                    // the pair never lets peakBufPoint run past the end.
                    peakBuf[peakBufPoint++] = peak1;
                    peakBuf[peakBufPoint++] = peak2;
                    if(peakBufPoint >= peakBuf.length){ peakBufPoint = 0; }
                    avgPeak = BR_PeakBuf_Analys();
                    if (avgPeak > 0){
                        return ANY_STABLE;
                    }
                }else{
                    peakBuf[peakBufPoint++] = peak1;
                    peakBuf[peakBufPoint++] = peak1;
                    if(peakBufPoint >= peakBuf.length){ peakBufPoint = 0; }
                    avgPeak = BR_PeakBuf_Analys();
                    if (avgPeak > 0){
                        return ANY_STABLE;
                    }
                }
            }
            else{
                // A rejected round still fills two slots with 0, pushing older peaks out.
                peakBuf[peakBufPoint++] = 0;
                peakBuf[peakBufPoint++] = 0;
                if(peakBufPoint >= peakBuf.length){ peakBufPoint = 0; }
                return FBRL_ST_BR_INVALID;
            }
            // The peak was accepted but the buffer has no agreement yet, so FBRL_ST_BR_DETECT is
            // returned.
            return 0;
        } //BR_Calc_Start

        private byte BR_Calc_Continue(byte beatType) {
            short   diff;
            if (BR_Find_SCorr_Peak2(peak1)) {
                diff = (short)(peak1 - avgPeak);
                // ±10 indexes equals ±10 BPM around the tracked peak, and the track follows each
                // accepted peak.
                if ((diff >= -10) && (diff <= 10)){
                    if(findTicks < BR_BUF_LEN){ findTicks++; }
                    avgPeak = peak1;
                    return ANY_STABLE;
                }else if((peak2 >= lmtLow) && (peak2 <= lmtHigh)){
                     diff = (short)(peak2 - avgPeak);
                     if ((diff >= -10) && (diff <= 10)){
                         if(findTicks < BR_BUF_LEN){findTicks++;}
                         avgPeak = peak2;
                         return ANY_STABLE;
                     }
                }
            }
            // findTicks is 0 right after the switch to tracking, so the first miss there already
            // yields FBRL_ST_BR_INVALID. Up to BR_BUF_LEN hits allow BR_BUF_LEN - 1 consecutive
            // misses before the track is dropped.
            findTicks--;
            if (findTicks > 0) {
                return ANY_START;
            }
            return FBRL_ST_BR_INVALID;
        } //BR_Calc_Continue

        public byte FBRL_ANALYS_Running(int[] samples, byte beatType){
            byte    state;
            BR_Find_SCorr_Peak(samples);
            if (sm != ANY_STABLE) {
                state = BR_Calc_Start(beatType);
                if (state == ANY_STABLE) {
                    BR_Add_Valid_BeatRate((short)avgPeak);
                    sm = ANY_STABLE;
                    // The first confirmed rate is still reported as unstable. FBRL_ST_BR_OK, and
                    // with it pulses, comes only from a later matching round.
                    state = ANY_START;
                }
            }else {
                state = BR_Calc_Continue(beatType);
                switch(state){
                    case ANY_START:
                        break;
                    case ANY_STABLE:
                        BR_Add_Valid_BeatRate((short)avgPeak);
                        break;
                    default:
                        // A lost track clears all rate and peak history, and the caller receives
                        // FBRL_ST_BR_INVALID.
                        FBRL_ANALYS_Reset(beatType);
                }
            }
            return state;
        } //FBRL_ANALYS_Running
    }

    class FBRL_BRPROC {
        private boolean      pulse;
        private int          pulseCycle;
        private int          pulseTicks;
        private int          sm;
        /**
         * Function Name: FBRL_BRPROC_Reset
         * Function Description: Reset Beat Rate
         * Parameters: N/A
         * Return: N/A
         */
        public void FBRL_BRPROC_Reset() {
            pulseTicks = 0;
            pulseCycle = 100000;
            pulse = false;
            sm = FBRL_SM_USER;
        }

        /**
         * Class Function: Initial BeatRate element
         */
        public FBRL_BRPROC() {
            FBRL_BRPROC_Reset();
        } //FBRL_BRPROC

        /**
         * Function Name: FBRL_BRPROC_Update
         * Function Description: Update BeatRate value
         * Parameters:
         *      @param stat: BeatRate stat
         *      @param beatRate: Current BeatRate value
         *  return: N/A
         */
        public void FBRL_BRPROC_Update(byte stat, int beatRate) {
            switch (stat) {
                case FBRL_ST_BR_UNSTABLE:
                    break;
                case FBRL_ST_BR_OK:
                    if (beatRate > 0) {
                        // Samples per beat at 1000 Hz, e.g. 75 BPM gives 800.
                        pulseCycle = (60 * FBRL_SAMPLE_RATE) / beatRate;
                    }
                    break;
                case FBRL_ST_BR_DETECT:
                case FBRL_ST_BR_INVALID:
                default:
                    // Any state other than unstable or OK drops the pending pulse and the learned
                    // period.
                    pulseTicks = 0;
                    pulse = false;
                    pulseCycle = 100000;
                    break;
            }
            return;
        }

        /**
         * Function Name: FBRL_BRPROC_Running
         * Function Description: BeatRate Handler
         * Parameters:
         *      @param state: current BeatRate stat
         * Return: N/A
         */
        public void FBRL_BRPROC_Running(byte state) {
            switch (sm) {
            case FBRL_SM_RESET:  FBRL_BRPROC_Reset();
                                 sm = FBRL_SM_USER;
                                 break;
            // Outside FBRL_ST_BR_OK the count restarts, so the first pulse after recovery comes a
            // full cycle later.
            case FBRL_SM_USER:   if (state == FBRL_ST_BR_OK) {
                                     pulseTicks++;
                                     if (pulseTicks >= pulseCycle) {
                                         pulseTicks = 0;
                                         pulse = true;
                                     }
                                 } else {
                                     pulse = false;
                                     pulseTicks = 0;
                                 }
                                 break;
            default:             sm = FBRL_SM_RESET;
                                 break;
            }
            return;
        } //FBRL_BRPROC_Running
    }

    class FBRL_PREPROC {
        int          last;
        short        number;
        short        point;
        int[]        buf     = new int[FBRL_SAMPLE_BUF_LEN];
        /**
         * Function Name: FBRL_PREPROC_Reset
         * Function Description: Reset light preprocess element
         * Parameters: N/A
         * Return: N/A
         */
        public void FBRL_PREPROC_Reset() {
            point   = 0;
            number  = 0;
            last    = 0;
            return;
        } //FBRL_PREPROC_Reset
        /**
         * Class Function: Initial light preprocess element
         */
        public FBRL_PREPROC(){
        }
    }
}    //FBRLOBJ
