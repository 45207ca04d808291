/*
 * Gson maps a report whose PL holds only the "2.1.1.9.248" entry onto GasData's mData type, so
 * this report and GasData share one model for that state.
 */
package com.garbeno.gas.modle;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 只含机械手状态（2.1.1.9.248）的上报
 */
public class GasmData extends Currency {

    @Expose
    private PLBean PL;

    public PLBean getPL() {
        return PL;
    }

    public static class PLBean {
        @Expose
        @SerializedName("2.1.1.9.248")
        private GasData.PLBean.mData mdata;

        public GasData.PLBean.mData getMData() {
            return mdata;
        }
    }
}
