/*
 * Holds audio-processing settings as a tree of plain mutable holders: the outer object owns one
 * AudioAptStrategy, which owns one AudioAec, one AudioAgc and one AudioAnr, and the first two each
 * own a SoftPram of their own. There is no logic; every accessor just reads or replaces a
 * reference, so each branch stays null until its setter is called, and a getter hands back the
 * same instance, whose changes every holder of it sees. Callers build the tree top down and must
 * check each level for null before reading deeper. Fields share their names with the nested types,
 * and the two SoftPram classes are separate types with the same simple name.
 */
package com.ez.basertc.mode;

public class EZRtcAdapterStrategy {

    /**
     * Null until setAudioAptStrategy runs; nothing here creates a default instance.
     */
    private AudioAptStrategy AudioAptStrategy;

    public EZRtcAdapterStrategy.AudioAptStrategy getAudioAptStrategy() {
        return AudioAptStrategy;
    }

    public void setAudioAptStrategy(EZRtcAdapterStrategy.AudioAptStrategy audioAptStrategy) {
        AudioAptStrategy = audioAptStrategy;
    }

    /**
     * Groups the three settings objects; each is set on its own, so any mix of them may be null at
     * once.
     */
    public static class AudioAptStrategy {

        private AudioAec AudioAec;

        private AudioAgc AudioAgc;

        private AudioAnr AudioAnr;

        public AudioAec getAudioAec() {
            return AudioAec;
        }

        public void setAudioAec(AudioAec audioAec) {
            AudioAec = audioAec;
        }

        public AudioAgc getAudioAgc() {
            return AudioAgc;
        }

        public void setAudioAgc(AudioAgc audioAgc) {
            AudioAgc = audioAgc;
        }

        public AudioAnr getAudioAnr() {
            return AudioAnr;
        }

        public void setAudioAnr(AudioAnr audioAnr) {
            AudioAnr = audioAnr;
        }

        /**
         * Unlike its siblings, it has public fields and no accessors, and a new instance already
         * carries level 3 and model 1 without any setter.
         */
        public static class AudioAnr {
            public int level = 3;
            public int model = 1;
        };

        public static class AudioAec {

            private SoftPram SoftPram;

            /**
             * An Integer, not an int, so it is null until set; unboxing it into an int while null
             * throws NullPointerException.
             */
            private Integer IsSoft;

            public EZRtcAdapterStrategy.AudioAptStrategy.AudioAec.SoftPram getSoftPram() {
                return SoftPram;
            }

            public void setSoftPram(EZRtcAdapterStrategy.AudioAptStrategy.AudioAec.SoftPram softPram) {
                this.SoftPram = softPram;
            }

            public Integer getIsSoft() {
                return IsSoft;
            }

            public void setIsSoft(Integer isSoft) {
                IsSoft = isSoft;
            }

            /**
             * Every field is an Integer, so each value left unset reads as null, not 0, and the
             * class gives no defaults of its own.
             */
            public static class SoftPram {
                private Integer P_HFREQ;

                private Integer REFLEN;

                private Integer S_LFREQ;

                private Integer P_LFREQ;

                private Integer AECLEVEL;

                private Integer ANRLEVE;

                private Integer D_LFREQ;

                private Integer S_HFREQ;

                private Integer D_HFREQ;

                public Integer getP_HFREQ() {
                    return P_HFREQ;
                }

                public void setP_HFREQ(Integer p_HFREQ) {
                    this.P_HFREQ = p_HFREQ;
                }

                public Integer getREFLEN() {
                    return REFLEN;
                }

                public void setREFLEN(Integer REFLEN) {
                    this.REFLEN = REFLEN;
                }

                public Integer getS_LFREQ() {
                    return S_LFREQ;
                }

                public void setS_LFREQ(Integer s_LFREQ) {
                    this.S_LFREQ = s_LFREQ;
                }

                public Integer getP_LFREQ() {
                    return P_LFREQ;
                }

                public void setP_LFREQ(Integer p_LFREQ) {
                    this.P_LFREQ = p_LFREQ;
                }

                public Integer getAECLEVEL() {
                    return AECLEVEL;
                }

                public void setAECLEVEL(Integer AECLEVEL) {
                    this.AECLEVEL = AECLEVEL;
                }

                public Integer getANRLEVE() {
                    return ANRLEVE;
                }

                public void setANRLEVE(Integer ANRLEVE) {
                    this.ANRLEVE = ANRLEVE;
                }

                public Integer getD_LFREQ() {
                    return D_LFREQ;
                }

                public void setD_LFREQ(Integer d_LFREQ) {
                    this.D_LFREQ = d_LFREQ;
                }

                public Integer getS_HFREQ() {
                    return S_HFREQ;
                }

                public void setS_HFREQ(Integer s_HFREQ) {
                    this.S_HFREQ = s_HFREQ;
                }

                public Integer getD_HFREQ() {
                    return D_HFREQ;
                }

                public void setD_HFREQ(Integer d_HFREQ) {
                    this.D_HFREQ = d_HFREQ;
                }

            }

             }

        public static class AudioAgc {

            /**
             * Of type AudioAgc.SoftPram, a different class from the one AudioAec holds, so an
             * instance of one cannot be assigned to the other.
             */
            private SoftPram SoftPram;

            private Integer IsSoft;

            public EZRtcAdapterStrategy.AudioAptStrategy.AudioAgc.SoftPram getSoftPram() {
                return SoftPram;
            }

            public void setSoftPram(EZRtcAdapterStrategy.AudioAptStrategy.AudioAgc.SoftPram softPram) {
                SoftPram = softPram;
            }

            public Integer getIsSoft() {
                return IsSoft;
            }

            public void setIsSoft(Integer isSoft) {
                IsSoft = isSoft;
            }

            /**
             * Unlike AudioAec.SoftPram, these are public primitive ints that start at 0 and can
             * never be null, so an unset field cannot be told apart from an explicit 0.
             */
            public static class SoftPram {

                public int agc_gain_level;
                public int agc_mode;
                public int agc_noise_level;
                public int agc_limit_flag;
                public int agc_max_gain;
                public int agc_begin_first_flag;
                public int agc_silence_level;
                public int agc_speed_level;

            }

    }

}

}
