/*
 * Carries the settings for ending a call: the check id and its check type, the hangup reason codes
 * and message, extra info, and flags for state checking and recording. The values are fixed at
 * construction. Builder collects them, with checkType 1, terminalNotifyType 1, fromSignalType 0
 * and both flags false by default. Codes left unset are 0 and strings are null. The constructor is
 * public, so the Builder is not the only way to create one.
 */
package com.netease.yunxin.kit.call.p2p.internal;

import com.netease.yunxin.kit.call.p2p.model.NEHangupReasonCode;

/** 在即将终结本次通话时，控制终结信号发送相关的配置类 */
class TerminalOptions {

  public static class Builder {
    private String checkId;

    private int checkType = 1;

    private int reasonCode;

    private String extraInfo;

    private String reasonMessage;

    private int notifyReasonCode;

    private boolean enableStateCheck = false;

    private boolean needRecord = false;

    private int terminalNotifyType = 1;

    private int fromSignalType = 0;

    /**
     * Arguments follow the constructor's order, where reasonMessage comes before extraInfo. Both
     * are Strings, so swapping them would still compile and would silently exchange the values.
     */
    public TerminalOptions build() {
      return new TerminalOptions(
          checkId,
          checkType,
          reasonCode,
          notifyReasonCode,
          reasonMessage,
          extraInfo,
          enableStateCheck,
          needRecord,
          terminalNotifyType,
          fromSignalType);
    }

    /**
     * @param checkId 信令id，用于强制比较
     * @return this Builder
     */
    public Builder checkId(String checkId) {
      this.checkId = checkId;
      return this;
    }

    /**
     * 强制进行信令id判读方式
     *
     * @param checkType {@link CheckType}
     * @return this Builder
     */
    public Builder checkType(int checkType) {
      this.checkType = checkType;
      return this;
    }

    /**
     * @param enableCheck 是否进行状态的判断
     * @return this Builder
     */
    public Builder enableStateCheck(boolean enableCheck) {
      this.enableStateCheck = enableCheck;
      return this;
    }

    public Builder extraInfo(String extraInfo) {
      this.extraInfo = extraInfo;
      return this;
    }

    /**
     * 设置当终止时，收到事件的意图是什么
     *
     * @param fromSignalType {@link FromSignalType}
     * @return this Builder
     */
    public Builder fromSignalType(int fromSignalType) {
      this.fromSignalType = fromSignalType;
      return this;
    }

    public Builder needRecord(boolean needRecord) {
      this.needRecord = needRecord;
      return this;
    }

    public Builder notifyReasonCode(int notifyReasonCode) {
      this.notifyReasonCode = notifyReasonCode;
      return this;
    }

    public Builder reasonCode(int reasonCode) {
      this.reasonCode = reasonCode;
      return this;
    }

    public Builder reasonMessage(String reasonMessage) {
      this.reasonMessage = reasonMessage;
      return this;
    }

    public Builder terminalNotifyType(int terminalNotifyType) {
      this.terminalNotifyType = terminalNotifyType;
      return this;
    }
  }

  /**
   * The signalling id compared during the forced check. It is null if the Builder never set it.
   */
  public final String checkId;

  /** check类型 */
  @CheckType public final int checkType;

  /** 挂断理由码 */
  @NEHangupReasonCode public final int reasonCode;

  @NEHangupReasonCode public final int notifyReasonCode;

  public final String extraInfo;

  public final String reasonMessage;

  // 是否进行当前状态判断
  public final boolean enableStateCheck;

  public final boolean needRecord;

  @TerminalNotifyType public final int terminalNotifyType;

  @FromSignalType public final int fromSignalType;

  /**
   * type becomes checkType and notifyType becomes terminalNotifyType.
   */
  public TerminalOptions(
      String checkId,
      int type,
      int reasonCode,
      int notifyReasonCode,
      String reasonMessage,
      String extraInfo,
      boolean enableStateCheck,
      boolean needRecord,
      int notifyType,
      int fromSignalType) {
    this.checkId = checkId;
    this.checkType = type;
    this.reasonCode = reasonCode;
    this.notifyReasonCode = notifyReasonCode;
    this.extraInfo = extraInfo;
    this.reasonMessage = reasonMessage;
    this.enableStateCheck = enableStateCheck;
    this.needRecord = needRecord;
    this.terminalNotifyType = notifyType;
    this.fromSignalType = fromSignalType;
  }

  @Override
  public String toString() {
    return "TerminalOptions{"
        + "checkId='"
        + checkId
        + '\''
        + ", checkType="
        + checkType
        + ", reasonCode="
        + reasonCode
        + ", notifyReasonCode="
        + notifyReasonCode
        + ", extraInfo='"
        + extraInfo
        + '\''
        + ", reasonMessage='"
        + reasonMessage
        + '\''
        + ", enableStateCheck="
        + enableStateCheck
        + ", needRecord="
        + needRecord
        + ", terminalNotifyType="
        + terminalNotifyType
        + ", fromSignalType="
        + fromSignalType
        + '}';
  }
}
