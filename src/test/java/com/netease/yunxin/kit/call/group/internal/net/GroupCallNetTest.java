/*
 * Checks the group-call request and response classes without a network. UpdateRequest must build
 * its method, path and body from its fields, and each response type must fill its public fields
 * from a PassthroughProxyData JSON body. Success depends on both the transport code given to the
 * constructor and the code field inside the body. Unreadable bodies leave dataCode at -1 and an
 * empty member list.
 */
package com.netease.yunxin.kit.call.group.internal.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.nimlib.sdk.passthrough.model.PassthroughProxyData;
import com.netease.yunxin.kit.call.group.internal.net.request.UpdateRequest;
import com.netease.yunxin.kit.call.group.internal.net.response.BaseResponse;
import com.netease.yunxin.kit.call.group.internal.net.response.CallResponse;
import com.netease.yunxin.kit.call.group.internal.net.response.InviteResponse;
import com.netease.yunxin.kit.call.group.internal.net.response.JoinResponse;
import com.netease.yunxin.kit.call.group.internal.net.response.QueryCallInfoResponse;
import com.netease.yunxin.kit.call.group.internal.net.response.QueryMemberResponse;
import com.netease.yunxin.kit.call.group.internal.net.response.UpdateResponse;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GroupCallNetTest {

  /**
   * The members array holds a full member, a bare string and a member with only imAccid, so
   * parsers must skip non-objects and read a missing rtcUid as 0.
   */
  private static final String MEMBERS =
      "\"members\":[{\"imAccid\":\"u1\",\"rtcUid\":11,\"state\":2},\"skip\",{\"imAccid\":\"u2\"}]";

  private static PassthroughProxyData body(String body) {
    // Only the body text varies between the tests that use this helper.
    return new PassthroughProxyData("/path", "{}", 2, body);
  }

  @Test
  public void updateRequestGivesMethodPathAndBody() {
    UpdateRequest request = new UpdateRequest("c1", "u1", 42, "2", "busy");
    request.appKey = "appkey123456";
    assertEquals(2, request.prepareForMethod());
    // The path joins appKey, call id, member id and target state in that order.
    assertEquals("/scene/groupCall/appkey123456/call/c1/member/u1/state/2", request.prepareForPath());
    Map<String, Object> body = request.prepareForBodyWithMap();
    // The uid goes into the map as a Long, so comparing it with 42 as an int would fail.
    assertEquals(42L, body.get("currentUserUid"));
    assertEquals("busy", body.get("reason"));
    // toString must leave the appKey out.
    assertFalse(request.toString().contains("appkey123456"));

    UpdateRequest noUid = new UpdateRequest("", "u1", 0, "1", null);
    noUid.appKey = "k";
    // An empty call id is not rejected; it leaves a double slash in the path.
    assertEquals("/scene/groupCall/k/call//member/u1/state/1", noUid.prepareForPath());
    // A uid of 0 drops currentUserUid from the body, but a null reason still leaves the reason key
    // present.
    assertFalse(noUid.prepareForBodyWithMap().containsKey("currentUserUid"));
    assertTrue(noUid.prepareForBodyWithMap().containsKey("reason"));
  }

  @Test
  public void responsesParseTheirDataAndMembers() {
    JoinResponse join = new JoinResponse(200, null, null);
    join.parse(body("{\"code\":0,\"data\":{\"callId\":\"c1\",\"callerAccid\":\"a\",\"callerUid\":7,"
        + "\"safeMode\":1,\"rtcChannelName\":\"ch\"," + MEMBERS + "}}"));
    assertTrue(join.isSuccessfull());
    assertEquals("c1", join.callId);
    assertEquals("a", join.callerAccId);
    assertEquals(7, join.callerRtcUid);
    assertEquals(1, join.rtcSafeMode);
    assertEquals("ch", join.rtcChannelName);
    // There are two entries, not three, because the string element is skipped.
    assertEquals(2, join.userList.size());
    assertEquals("u1", join.userList.get(0).accId);
    assertEquals(11, join.userList.get(0).rtcUid);
    assertEquals(2, join.userList.get(0).state);
    // u2 has no rtcUid, so it reads as 0.
    assertEquals(0, join.userList.get(1).rtcUid);

    UpdateResponse update = new UpdateResponse(200, null, null);
    update.parse(body("{\"code\":0,\"data\":{\"groupId\":\"g\",\"callerState\":3," + MEMBERS + "}}"));
    assertEquals("g", update.groupId);
    assertEquals(3, update.callerState);
    assertEquals(2, update.userList.size());

    QueryMemberResponse members = new QueryMemberResponse(200, null, null);
    members.parse(body("{\"code\":0,\"data\":{\"callerAccid\":\"a\"," + MEMBERS + "}}"));
    assertEquals("a", members.callerAccId);
    assertEquals("u2", members.userList.get(1).accId);

    QueryCallInfoResponse info = new QueryCallInfoResponse(200, null, null);
    info.parse(body("{\"code\":0,\"data\":{\"channelName\":\"ch\",\"timeout\":30,\"joinMode\":1}}"));
    assertEquals("ch", info.rtcChannelName);
    assertEquals(30, info.timeout);
    assertEquals(1, info.joinMode);

    CallResponse call = new CallResponse(200, null, null);
    call.parse(body("{\"code\":0,\"data\":{\"callId\":\"c2\",\"callerUid\":9,\"rtcToken\":\"t\"}}"));
    assertEquals("c2", call.callId);
    assertEquals(9, call.callerRtcUid);
    assertEquals("t", call.rtcToken);

    InviteResponse invite = new InviteResponse(200, null, null);
    invite.parse(body("{\"code\":0,\"data\":{\"callId\":\"c3\"}}"));
    assertEquals("c3", invite.callId);
  }

  @Test
  public void successNeedsBothCodesAndBadBodiesLeaveMinusOne() {
    // A 200 transport code with body code 1 fails, and so does body code 0 under a 500, so success
    // needs both codes.
    BaseResponse failed = new BaseResponse(200, null, null);
    failed.parse(body("{\"code\":1}"));
    assertFalse(failed.isSuccessfull());
    BaseResponse transport = new BaseResponse(500, null, null);
    transport.parse(body("{\"code\":0}"));
    assertFalse(transport.isSuccessfull());

    // Null data, an empty body and broken JSON all leave dataCode at -1, report failure and give
    // an empty, non-null member list.
    for (PassthroughProxyData data : new PassthroughProxyData[]{null, body(""), body("{not json")}) {
      JoinResponse response = new JoinResponse(200, null, data);
      response.parse(data);
      assertEquals(-1, response.dataCode);
      assertFalse(response.isSuccessfull());
      assertTrue(response.userList.isEmpty());
    }
  }
}
