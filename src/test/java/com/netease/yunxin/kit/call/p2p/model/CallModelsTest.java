/*
 * Checks the defaults of the NESetupConfig and NECallParam builders, and which NESetupConfig
 * fields show up in its report map.
 */
package com.netease.yunxin.kit.call.p2p.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.netease.yunxin.kit.call.p2p.param.NECallParam;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallModelsTest {

  @Test
  public void setupConfigBuilderDefaultsAndReportMap() {
    NESetupConfig config = new NESetupConfig.Builder("key").currentUserRtcUid(7).framework("f").channel("c").build();
    assertEquals(1, config.initRtcMode);
    assertEquals("f", config.framework);
    Map<String, Object> report = config.toReportParamMap();
    assertEquals("key", report.get("appKey"));
    // The uid is reported boxed as a Long, so comparing against an Integer 7 would fail equals.
    assertEquals(7L, report.get("currentUserRtcUid"));
    // A null rtcConfig is reported as the text "null", not as a null value.
    assertEquals("null", report.get("rtcConfig"));
    assertEquals(false, report.get("enableJoinRtcWhenCall"));
    assertFalse(report.containsKey("framework"));
    assertFalse(report.containsKey("channel"));
    // The seven-argument constructor leaves framework null.
    assertNull(new NESetupConfig("key", 0, null, false, false, 1, null).framework);
  }

  @Test
  public void callParamBuilderDefaultsToAudio() {
    NECallParam param = new NECallParam.Builder("acc").extraInfo("x").build();
    assertEquals(NECallType.AUDIO, param.callType);
    assertEquals("x", param.extraInfo);
    assertEquals(NECallType.VIDEO, new NECallParam.Builder("acc").callType(NECallType.VIDEO).build().callType);
  }
}
