/*
 * Robolectric tests of the XitiTag helpers, read through the ATTag stub's log. Each tag call
 * should log one hit carrying the site, level 2 and the device id taken from ANDROID_ID. In
 * offline mode, set before init, hits are held until sendNow. Each XitiTagActionType, taken in
 * declaration order, gives its own click value.
 */
package com.solvotec.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.at.ATParams;
import com.md.buzz.TestSupport;
import com.solvotec.android.XitiTag.XitiTagActionType;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class XitiTagTest {

  private final Application context = RuntimeEnvironment.getApplication();

  @Before
  public void setUp() throws Exception {
    TestSupport.freshProcess();
    // Fixes ANDROID_ID so hits can be matched against an=device42.
    Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device42");
  }

  /**
   * Collects the hits logged under the ATTag tag as sent, dropping the five-character "sent "
   * prefix; queued hits are ignored.
   */
  private static List<String> sent() {
    List<String> hits = new ArrayList<String>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ATTag")) {
      if (item.msg.startsWith("sent ")) {
        hits.add(item.msg.substring(5));
      }
    }
    return hits;
  }

  @Test
  public void eachTagSendsOneHitWithTheDeviceIdAndLevel2() {
    XitiTag.init(context, "logs.example", "123", "7");
    XitiTag.tagPage("home");
    XitiTag.tagAction("share", XitiTagActionType.XitiTagActionTypeAction);
    XitiTag.tagRichMedia(ATParams.mediaType.mediaTypeVideo, "p1", "clip", ATParams.mediaAction.mediaActionplay, "list", "125",
        ATParams.mediaQuality.quality22khz, ATParams.mediaStream.mediaStream96kpbs, ATParams.mediaSource.mediaSourceExt, false, "v", null);
    // This overload takes no quality or stream, yet the hit below is expected to carry
    // quality22khz and mediaStream96kpbs.
    XitiTag.tagRichMedia(ATParams.mediaType.mediaTypeAudio, "p1", "clip", ATParams.mediaAction.mediaActionpause, "list", "125",
        ATParams.mediaSource.mediaSourceInt, true, "v", null);

    List<String> hits = sent();
    assertEquals(4, hits.size());
    assertEquals("http://logs.example/hit.xiti?s=123&p=home&an=device42&s2=7", hits.get(0));
    assertEquals("http://logs.example/hit.xiti?s=123&s2=7&p=share&click=action&an=device42", hits.get(1));
    assertTrue(hits.get(2), hits.get(2).contains("type=mediaTypeVideo&s2=7&plyr=p1&p=clip&a=mediaActionplay"));
    assertTrue(hits.get(3), hits.get(3).contains("a=mediaActionpause&list=list&duration=125&quality=quality22khz"
        + "&stream=mediaStream96kpbs&source=mediaSourceInt&live=true"));
    // The device id is expected as the last parameter of the rich-media hit.
    assertTrue(hits.get(3), hits.get(3).endsWith("&an=device42"));
  }

  @Test
  public void offlineModeSetBeforeInitHoldsHitsUntilSendNow() {
    // Set before init, so the offline mode is already in force when init runs.
    XitiTag.setOffLineMode(true);
    XitiTag.init(context, "logs.example", "123", "7");
    XitiTag.tagPage("home");
    // Only a queued entry is logged so far, which sent() skips.
    assertTrue(sent().isEmpty());
    XitiTag.sendNow();
    assertEquals(1, sent().size());
  }

  @Test
  public void eachActionTypeHasItsClickType() {
    XitiTag.init(context, "logs.example", "123", "7");
    // values() follows declaration order, which the indexed asserts below rely on.
    for (XitiTagActionType type : XitiTagActionType.values()) {
      XitiTag.tagAction("a", type);
    }
    List<String> hits = sent();
    assertTrue(hits.get(0).contains("click=action&"));
    assertTrue(hits.get(1).contains("click=exitPage&"));
    assertTrue(hits.get(2).contains("click=navigation&"));
    assertTrue(hits.get(3).contains("click=download&"));
  }
}
