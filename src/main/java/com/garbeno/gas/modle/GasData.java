/*
 * Maps a JSON payload through Gson: the top-level object holds a "PL" object, and PL holds two
 * sub-objects under dotted numeric keys. One sub-object carries GAS, GASAlarm and Temp, and the
 * other carries Handonoff, beepsoundlevel and language. Callers reach a value by chaining getPL()
 * and then getData() or getMData(). Any level missing from the JSON comes back null, so each
 * chained call needs a null check.
 */
package com.garbeno.gas.modle;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GasData extends Currency {

    @Expose
    private PLBean PL;

    public PLBean getPL() {
        return PL;
    }

    public void setPL(PLBean PL) {
        this.PL = PL;
    }

    public static class PLBean {
        @Expose
        @SerializedName("2.1.1.9.240")
        private DataBean Data;
        @Expose
        @SerializedName("2.1.1.9.248")
        private mData mdata;

        public mData getMData() {
            return mdata;
        }

        public void setMData(mData mdata) {
            this.mdata = mdata;
        }

        public DataBean getData() {
            return Data;
        }

        public void setData(DataBean Data) {
            this.Data = Data;
        }

        public static class DataBean {
            /**
             * The int fields stay 0 when their key is absent, so a real 0 cannot be told apart
             * from a missing value.
             */
            @Expose
            private int GAS;
            @Expose
            private int GASAlarm;
            @Expose
            private int Temp;

            public int getGAS() {
                return GAS;
            }

            public void setGAS(int GAS) {
                this.GAS = GAS;
            }

            public int getTemp() {
                return Temp;
            }

            public void setTemp(int Temp) {
                this.Temp = Temp;
            }

            public int getGASAlarm() {
                return GASAlarm;
            }

            public void setGASAlarm(int gASAlarm) {
                GASAlarm = gASAlarm;
            }
        }

        public static class mData{

            @Expose
            private int Handonoff;
            @Expose
            private int beepsoundlevel;
            @Expose
            private String language;

            public String getLanguage() {
                return language;
            }

            public void setLanguage(String language) {
                this.language = language;
            }

            public int getHandonoff() {
                return Handonoff;
            }

            public void setHandonoff(int handonoff) {
                Handonoff = handonoff;
            }

            public int getBeepsoundlevel() {
                return beepsoundlevel;
            }

            public void setBeepsoundlevel(int beepsoundlevel) {
                this.beepsoundlevel = beepsoundlevel;
            }
        }
    }
}
