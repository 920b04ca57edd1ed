/*
 * Holds everything one peer-to-peer call needs, and the idle, call-out, invited and dialog state
 * objects all read it, since each is built with this recorder. currentState starts at the idle
 * state. The user, config, RTC and IM holders are final objects: updateForNew overwrites their
 * fields and reset clears them, so references held elsewhere stay valid across calls.
 * batchUpdateRtcUid fills the accId-to-uid map and the two users' uids. reset clears per-call
 * data, and destroy also clears the current user and config. While lockCurrentState is in force,
 * reset does not release the current state.
 */
package com.netease.yunxin.kit.call.p2p.internal;

import android.text.TextUtils;

import com.netease.nimlib.sdk.avsignalling.constant.ChannelType;
import com.netease.nimlib.sdk.avsignalling.model.ChannelFullInfo;
import com.netease.nimlib.sdk.avsignalling.model.MemberInfo;
import com.netease.yunxin.kit.alog.ALog;
import com.netease.yunxin.kit.alog.ParameterMap;
import com.netease.yunxin.nertc.nertcvideocall.model.impl.AccId2RtcUidMap;
import com.netease.yunxin.nertc.nertcvideocall.model.impl.state.CallOutState;
import com.netease.yunxin.nertc.nertcvideocall.model.impl.state.CallState;
import com.netease.yunxin.nertc.nertcvideocall.model.impl.state.DialogState;
import com.netease.yunxin.nertc.nertcvideocall.model.impl.state.IdleState;
import com.netease.yunxin.nertc.nertcvideocall.model.impl.state.InvitedState;
import com.netease.yunxin.nertc.nertcvideocall.utils.InfoFilterUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 通话实体信息, 各个状态机要进行数据传递时，都从这个类获取
 */
public final class P2PInfoRecorder {

  private static final String TAG = "P2PInfoRecorder";

  /**
   * 30 * 1000 = 30000 ms. ConfigInfo.reset restores timeout to this value.
   */
  private static final long DEFAULT_TIME_OUT = 30 * 1000L;

  /**
   * Pairs an IM account id with its RTC uid. rtcUid is 0 at construction and after reset, until a
   * member list supplies it.
   */
  public static class UserInfo {
    public String accId;
    public long rtcUid = 0;

    private void reset() {
      accId = null;
      rtcUid = 0;
    }

    @Override
    public String toString() {
      return "UserInfo{" + "accId='" + accId + '\'' + ", rtcUid=" + rtcUid + '}';
    }

    /**
     * Every field is overwritten, nulls and zeros included, so unset values in the source clear
     * the values held here.
     */
    public void updateForNew(UserInfo userInfo) { // 同步这个对象字段，但不能重新赋值导致地址发生改变
      this.rtcUid = userInfo.rtcUid;
      this.accId = userInfo.accId;
    }

    /**
     * Calls reset on the argument directly, so a null argument throws NullPointerException.
     */
    public static void resetUserInfo(UserInfo userInfo) {
      userInfo.reset();
    }
  }

  public static class ConfigInfo {
    public boolean audio2Video = false;
    public boolean video2Audio = false;
    public boolean enableAutoJoinWhenCalled = false;
    public boolean enableJoinRtcWhenCall = false;
    public boolean enableSignalOffline = true;
    public long timeout = DEFAULT_TIME_OUT;
    public int initRtcMode = 1;
    public boolean enableRtcFastCall = true;

    /**
     * Each field goes back to its declared initial value, so a reset config matches a newly
     * constructed one. Any field added later needs a matching line here.
     */
    private void reset() {
      audio2Video = false;
      video2Audio = false;
      enableAutoJoinWhenCalled = false;
      enableJoinRtcWhenCall = false;
      enableSignalOffline = true;
      timeout = DEFAULT_TIME_OUT;
      this.initRtcMode = 1;
      this.enableRtcFastCall = true;
    }

    @Override
    public String toString() {
      return "ConfigInfo{"
          + "audio2Video="
          + audio2Video
          + ", video2Audio="
          + video2Audio
          + ", enableAutoJoinWhenCalled="
          + enableAutoJoinWhenCalled
          + ", enableJoinRtcWhenCall="
          + enableJoinRtcWhenCall
          + ", enableSignalOffline="
          + enableSignalOffline
          + ", timeout="
          + timeout
          + ", initRtcMode="
          + initRtcMode
          + ", enableRtcFastCall="
          + enableRtcFastCall
          + '}';
    }

    public void updateForNew(ConfigInfo configInfo) { // 同步这个对象字段，复用该对象，但不能重新赋值导致地址发生改变
      this.audio2Video = configInfo.audio2Video;
      this.video2Audio = configInfo.video2Audio;
      this.enableAutoJoinWhenCalled = configInfo.enableAutoJoinWhenCalled;
      this.enableJoinRtcWhenCall = configInfo.enableJoinRtcWhenCall;
      this.enableSignalOffline = configInfo.enableSignalOffline;
      this.timeout = configInfo.timeout;
      this.initRtcMode = configInfo.initRtcMode;
      this.enableRtcFastCall = configInfo.enableRtcFastCall;
    }

    public static void resetConfigInfo(ConfigInfo configInfo) {
      configInfo.reset();
    }
  }

  /**
   * RTC room data for the current call. RtcInfo.resetRtcInfo clears it on every reset.
   */
  public static class RtcInfo {
    /** rtc 频道名 */
    public String channelName;

    /** rtc 频道 ID */
    public long channelId;

    /** 鉴权Token */
    public String token;

    /** token有效期 */
    public long tokenTTL;

    /** 请求token及频道信息时的请求参数 */
    public String requestForChannelInfo;

    /** 包含token与频道信息的应答 */
    public String responseForChannelInfo;

    private void reset() {
      channelName = null;
      channelId = 0;
      token = null;
      tokenTTL = 0;
      requestForChannelInfo = null;
      responseForChannelInfo = null;
    }

    @Override
    public String toString() {
      // token, the request and the response go through InfoFilterUtils.subInfo rather than being
      // logged raw. channelName and the numbers are printed as they are.
      return "RtcInfo{"
          + "channelName='"
          + channelName
          + '\''
          + ", channelId='"
          + channelId
          + '\''
          + ", token='"
          + InfoFilterUtils.subInfo(token)
          + '\''
          + ", tokenTTL="
          + tokenTTL
          + ", requestForChannelInfo='"
          + InfoFilterUtils.subInfo(requestForChannelInfo, 0.1)
          + '\''
          + ", responseForChannelInfo='"
          + InfoFilterUtils.subInfo(responseForChannelInfo, 0.1)
          + '\''
          + '}';
    }

    public void updateForNew(RtcInfo rtcInfo) { // 同步这个对象字段，但不能重新赋值导致地址发生改变
      this.channelName = rtcInfo.channelName;
      this.channelId = rtcInfo.channelId;
      this.token = rtcInfo.token;
      this.tokenTTL = rtcInfo.tokenTTL;
      this.requestForChannelInfo = rtcInfo.requestForChannelInfo;
      this.responseForChannelInfo = rtcInfo.responseForChannelInfo;
    }

    public static void resetRtcInfo(RtcInfo rtcInfo) {
      rtcInfo.reset();
    }
  }

  /**
   * Signalling channel data for the current call. channelType() and imChannelId() on the recorder
   * read from here.
   */
  public static class IMInfo {
    /** 自建IM频道ID */
    public String channelId;

    public String channelName;

    /** 自建IM频道扩展字段 */
    public String extraInfo;

    /** 自建IM发起邀请时的请求ID */
    public String requestId;

    public String globalExtraCopy = null;

    public ChannelType channelType;

    public ChannelFullInfo fullInfo;

    private void reset() {
      channelId = null;
      channelName = null;
      extraInfo = null;
      requestId = null;
      globalExtraCopy = null;
      channelType = null;
      fullInfo = null;
    }

    @Override
    public String toString() {
      return "IMInfo{"
          + "channelId='"
          + channelId
          + '\''
          + ", channelName='"
          + channelName
          + '\''
          + ", extraInfo='"
          + extraInfo
          + '\''
          + ", requestId='"
          + requestId
          + '\''
          + ", globalExtraCopy='"
          + globalExtraCopy
          + '\''
          + ", channelType="
          + channelType
          + ", fullInfo="
          + fullInfo
          + '}';
    }

    /**
     * fullInfo is assigned by reference, so after the copy both objects point to the same
     * ChannelFullInfo.
     */
    public void updateForNew(IMInfo imInfo) { // 同步这个对象字段，但不能重新赋值导致地址发生改变
      this.channelId = imInfo.channelId;
      this.channelName = imInfo.channelName;
      this.extraInfo = imInfo.extraInfo;
      this.requestId = imInfo.requestId;
      this.globalExtraCopy = imInfo.globalExtraCopy;
      this.channelType = imInfo.channelType;
      this.fullInfo = imInfo.fullInfo;
    }

    public static void resetIMInfo(IMInfo imInfo) {
      imInfo.reset();
    }
  }

  /**
   * Each state object is created once per recorder and receives this recorder, so switching state
   * means repointing currentState to one of these four instances.
   */
  private final IdleState idleState = new IdleState(this);
  private final CallOutState calloutState = new CallOutState(this);
  private final InvitedState invitedState = new InvitedState(this);
  private final DialogState dialogState = new DialogState(this);
  public final String version = "2.6.0";

  /**
   * Read by reset without a lock. lockCurrentState and unlockCurrentState write it under this
   * object's monitor.
   */
  private volatile boolean lockedState = false;

  public final AccId2RtcUidMap memberInfoMap = new AccId2RtcUidMap();

  // 呼叫方为被叫方accId, 被叫方为呼叫方accId
  public final UserInfo otherUser = new UserInfo();

  // 当前用户信息
  public final UserInfo currentUser = new UserInfo();

  // 配置信息
  public final ConfigInfo configInfo = new ConfigInfo();

  // rtc房间信息
  public final RtcInfo rtcInfo = new RtcInfo();

  // 自建IM频道相关信息
  public final IMInfo imInfo = new IMInfo();

  public String appKey;

  public String callId;

  /**
   * Cleared to false by reset.
   */
  public boolean isCaller;

  public CallState currentState;

  /**
   * Field initializers run before this body, so idleState already exists when it becomes the
   * starting state.
   */
  public P2PInfoRecorder() {
    currentState = getIdleState();
  }

  /**
   * Works on a copy of the list and skips null entries. Every member goes into memberInfoMap, but
   * only the current and other user get rtcUid set. Example: members A uid 11 and B uid 22,
   * current user A, other user B gives currentUser.rtcUid 11 and otherUser.rtcUid 22. A third
   * member C would reach only the map. An exception is logged and ends the loop, and members
   * already handled stay recorded.
   */
  public void batchUpdateRtcUid(List<MemberInfo> members) {
    if (members == null) {
      return;
    }
    List<MemberInfo> copy = new ArrayList<>(members);
    try {
      for (MemberInfo memberInfo : copy) {
        if (memberInfo == null) {
          continue;
        }
        String accId = memberInfo.getAccountId();
        memberInfoMap.record(accId, memberInfo.getUid());
        if (TextUtils.equals(accId, currentUser.accId)) {
          currentUser.rtcUid = memberInfo.getUid();
        } else if (TextUtils.equals(accId, otherUser.accId)) {
          otherUser.rtcUid = memberInfo.getUid();
        }
      }
    } catch (Exception e) {
      ALog.e(TAG, "batchUpdateRtcUid", e);
    }
  }

  /**
   * The current state object decides the returned code, so the same input can give different
   * results in different states.
   */
  public int canOperate(int code) {
    return currentState.errorCode(code);
  }

  public ChannelType channelType() {
    return imInfo.channelType;
  }

  /**
   * Builds a new recorder and copies the data into its own holders. currentState is copied as a
   * reference, so the clone points at the source's state object, not at one of its own four, and
   * that object was built with the source recorder.
   */
  public P2PInfoRecorder cloneNew() {
    P2PInfoRecorder result = new P2PInfoRecorder();
    result.appKey = appKey;
    result.callId = callId;
    result.isCaller = isCaller;
    result.currentState = currentState;
    result.rtcInfo.updateForNew(rtcInfo);
    result.imInfo.updateForNew(imInfo);
    result.configInfo.updateForNew(configInfo);
    result.otherUser.updateForNew(otherUser);
    result.currentUser.updateForNew(currentUser);
    result.lockedState = lockedState;
    result.memberInfoMap.updateForNew(memberInfoMap);
    return result;
  }

  public String currentUserAccId() {
    return currentUser.accId;
  }

  public long currentUserRtcUid() {
    return currentUser.rtcUid;
  }

  /**
   * reset keeps currentUser and configInfo so they carry over between calls. destroy clears them
   * as well.
   */
  public void destroy() {
    reset();
    UserInfo.resetUserInfo(currentUser);
    ConfigInfo.resetConfigInfo(configInfo);
  }

  public void enableRtcFastCall(boolean enable) {
    ALog.dApi(TAG, new ParameterMap("enableRtcFastCall").append("enable", enable));
    this.configInfo.enableRtcFastCall = enable;
  }

  public String getAccId(long rtcId, boolean compatible) {
    return memberInfoMap.getAccId(rtcId, compatible);
  }

  public String getCallId() {
    return callId;
  }

  public CallOutState getCallOutState() {
    return this.calloutState;
  }

  public CallState getCurrentState() {
    return currentState;
  }

  public DialogState getDialogState() {
    return this.dialogState;
  }

  public IdleState getIdleState() {
    return this.idleState;
  }

  public InvitedState getInvitedState() {
    return this.invitedState;
  }

  public String getRtcToken() {
    return rtcInfo.token;
  }

  public long getRtcUid(String accId, boolean compatible) {
    return memberInfoMap.getRtcUid(accId, compatible);
  }

  public String imChannelId() {
    return this.imInfo.channelId;
  }

  public int initRtcMode() {
    return this.configInfo.initRtcMode;
  }

  public boolean isCaller() {
    return isCaller;
  }

  public boolean isEnableAutoJoinWhenCalled() {
    return configInfo.enableAutoJoinWhenCalled;
  }

  public boolean isEnableJoinRtcWhenCall() {
    return configInfo.enableJoinRtcWhenCall;
  }

  /**
   * Sets the state and marks it locked. Until unlockCurrentState runs, reset leaves this state
   * unreleased.
   */
  public synchronized void lockCurrentState(CallState state) {
    ALog.dApi(TAG, new ParameterMap("lockCurrentState").append("state", state.getStatus()));
    this.lockedState = true;
    this.currentState = state;
  }

  public String otherUserAccId() {
    return otherUser.accId;
  }

  public long otherUserRtcUid() {
    return otherUser.rtcUid;
  }

  /**
   * Clears the call-scoped data: member map, callId, isCaller, RTC and IM info, and the other
   * user. currentUser, configInfo and appKey are kept. The state is released only when it is not
   * locked, and the currentState reference itself does not change here.
   */
  public void reset() {
    ALog.d(TAG, "reset");
    memberInfoMap.clear();
    callId = null;
    isCaller = false;
    RtcInfo.resetRtcInfo(rtcInfo);
    IMInfo.resetIMInfo(imInfo);
    UserInfo.resetUserInfo(otherUser);
    if (!lockedState) {
      currentState.release();
    }
  }

  /**
   * Neither reads nor changes lockedState and takes no lock, unlike lockCurrentState and
   * unlockCurrentState.
   */
  public void setCurrentState(CallState state) {
    ALog.dApi(TAG, new ParameterMap("setCurrentState").append("currentState", state.getStatus()));
    this.currentState = state;
  }

  @Override
  public String toString() {
    // Includes the nested holders' own toString output. appKey is passed through
    // InfoFilterUtils.subInfo.
    return "P2PInfoRecorder{"
        + ", idleState="
        + idleState
        + ", calloutState="
        + calloutState
        + ", invitedState="
        + invitedState
        + ", dialogState="
        + dialogState
        + ", version='"
        + version
        + '\''
        + ", lockedState="
        + lockedState
        + ", memberInfoMap="
        + memberInfoMap
        + ", otherUser="
        + otherUser
        + ", currentUser="
        + currentUser
        + ", configInfo="
        + configInfo
        + ", rtcInfo="
        + rtcInfo
        + ", imInfo="
        + imInfo
        + ", appKey='"
        + InfoFilterUtils.subInfo(appKey)
        + '\''
        + ", callId='"
        + callId
        + '\''
        + ", isCaller="
        + isCaller
        + ", currentState="
        + currentState
        + '}';
  }

  /**
   * Clears the lock flag and sets the state in one synchronized step, so a later reset releases
   * this state again.
   */
  public synchronized void unlockCurrentState(CallState state) {
    ALog.dApi(TAG, new ParameterMap("unlockCurrentState").append("state", state.getStatus()));
    lockedState = false;
    this.currentState = state;
  }
}
