/*
 * Uses the same Gson shape as GasData, but reads only the first dotted-key object under PL. That
 * field is typed as GasData.PLBean.DataBean, so Temp is parsed as an int through this class.
 */
package com.garbeno.gas.modle;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GasDatabean extends Currency {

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
        private GasData.PLBean.DataBean Data;

        public GasData.PLBean.DataBean getData() {
            return Data;
        }

        public void setData(GasData.PLBean.DataBean Data) {
            this.Data = Data;
        }

        /**
         * This nested DataBean stores Temp as a String, and it is not the type the Data field
         * above uses.
         */
        public static class DataBean {
            /**
             * GAS and GASAlarm default to 0 when absent, while Temp defaults to null.
             */
            @Expose
            private int GAS;
            @Expose
            private int GASAlarm;
            @Expose
            private String Temp;

            public int getGAS() {
                return GAS;
            }

            public void setGAS(int GAS) {
                this.GAS = GAS;
            }

            public String getTemp() {
                return Temp;
            }

            public void setTemp(String Temp) {
                this.Temp = Temp;
            }

            public int getGASAlarm() {
                return GASAlarm;
            }

            public void setGASAlarm(int gASAlarm) {
                GASAlarm = gASAlarm;
            }
        }
    }
}
