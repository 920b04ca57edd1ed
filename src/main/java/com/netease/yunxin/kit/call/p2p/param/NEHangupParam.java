/*
 * Carries the optional channel id and extra text for hanging up a call; both shorter constructors
 * delegate to the two-argument one with missing values set to null.
 */
package com.netease.yunxin.kit.call.p2p.param;

import com.google.gson.annotations.SerializedName;
import com.netease.yunxin.nertc.nertcvideocall.utils.ReflectUtils;

public class NEHangupParam {

    public static final String REFLECT_NAME_CODE = "extraCode";

    @SerializedName("channelId")
    public final String channelId;

    @SerializedName("extraString")
    public final String extraString;

    /**
     * REFLECT_NAME_CODE serves as both the reflection key and the Gson name, so the two stay
     * identical; every constructor sets this field to null, and the class has no setter.
     */
    @ReflectUtils.ReflectFiled(REFLECT_NAME_CODE)
    @SerializedName(REFLECT_NAME_CODE)
    private Integer extraCode;

    public NEHangupParam(){
        this(null, null);
    }

    public NEHangupParam(String extraString){
        this(null, extraString);
    }

    public NEHangupParam(String channelId, String extraString){
        this.extraCode = null;
        this.channelId = channelId;
        this.extraString = extraString;
    }

    @Override
    public String toString() {
        return "NEHangupParam{" +
                ", extraString='" + extraString + '\'' +
                ", channelId='" + channelId + '\'' +
                '}';
    }
}
