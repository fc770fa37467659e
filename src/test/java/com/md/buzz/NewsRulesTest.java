/*
 * Robolectric tests of the rules under the home screen: how NewsAdapter writes a duration, how
 * News reads a feed entry with missing parts, how DataManager keeps its menu when the server
 * replies badly, and how a published time is parsed and stored. Each test starts from
 * freshProcess, so no singleton or cache file left by an earlier test changes the result. The menu
 * test writes its files into a temporary folder that a loopback server serves.
 */
package com.md.buzz;

import static com.md.buzz.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.md.buzz.adapter.NewsAdapter;
import com.md.buzz.manager.CacheManager;
import com.md.buzz.manager.DataManager;
import com.md.buzz.model.HideMenuItem;
import com.md.buzz.model.News;
import com.md.buzz.start.LoopbackServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the home screen and the new-video check rest on. */
@RunWith(RobolectricTestRunner.class)
public class NewsRulesTest {

  @Rule
  public TemporaryFolder root = new TemporaryFolder();
  private final Application context = RuntimeEnvironment.getApplication();

  @Before
  public void setUp() throws Exception {
    // Clears the singletons and cache folders that Robolectric would otherwise carry over from the
    // previous test.
    TestSupport.freshProcess();
  }

  @Test
  public void durationsShowMinutesAndTwoDigitSeconds() {
    NewsAdapter adapter = new NewsAdapter(context, new ArrayList<News>());
    assertEquals("05s", adapter.getDureeHeureMin(5));
    assertEquals("59s", adapter.getDureeHeureMin(59));
    // Up to 60 the value stays in seconds. From 61 it splits into minutes and two-digit seconds,
    // so 754 is 12 times 60 plus 34, giving 12m34s.
    assertEquals("60s", adapter.getDureeHeureMin(60));
    assertEquals("1m01s", adapter.getDureeHeureMin(61));
    assertEquals("2m05s", adapter.getDureeHeureMin(125));
    assertEquals("12m34s", adapter.getDureeHeureMin(754));
  }

  @Test
  public void aPartialEntryKeepsThePartsItHas() throws Exception {
    // An entry without thumbnails or a published time.
    News noThumbnail = new News(new JSONObject("{\"title\":{\"$t\":\"T\"},\"media$group\":{\"media$description\":{\"$t\":\"D\"},"
        + "\"yt$duration\":{\"seconds\":\"42\"},\"yt$videoid\":{\"$t\":\"v\"}}}"));
    assertEquals("T", noThumbnail.getTitre());
    assertEquals("42", noThumbnail.getDure());
    // With no thumbnail list and no published key, both read as empty strings rather than null.
    assertEquals("", noThumbnail.getImage());
    assertEquals("", noThumbnail.getPublished());

    News noGroup = new News(new JSONObject("{\"title\":{\"$t\":\"T\"}}"));
    assertEquals("T", noGroup.getTitre());
    // Without the media group the title is still read and the duration falls back to "0". An empty
    // thumbnail list also gives an empty image.
    assertEquals("0", noGroup.getDure());
    assertEquals("", new News(new JSONObject("{\"media$group\":{\"media$thumbnail\":[]}}")).getImage());

    // A thumbnail named default is put before the hqdefault one. The image still comes from
    // hqdefault, so it is chosen by name, not by position.
    News thumbnails = new News(new JSONObject(TestSupport.entry("T", "", 1, "v", "hq.png")
        .replace("[{", "[{\"url\":\"first.png\",\"yt$name\":\"default\"},{")));
    assertEquals(TestSupport.URL + "/hq.png", thumbnails.getImage());
  }

  @Test
  public void theMenuIsKeptWhenTheServerReplyIsBad() throws Exception {
    DataManager data = DataManager.getInstance(context);
    try (LoopbackServer server = new LoopbackServer(root.getRoot())) {
      write(root.getRoot(), "menu.json", TestSupport.menu("une", "À la une", "sport", "Sport"));
      // The server reads menu.json on each request, so rewriting the file while it runs changes
      // the next reply.
      assertEquals(2, data.setMenuForReceiver().size());

      // A reply whose array holds an item without title or url, and a bare number.
      write(root.getRoot(), "menu.json", "{\"r\":[{\"id\":\"x\"}, 3]}");
      List<HideMenuItem> menu = data.setMenuForReceiver();
      // The bad reply changes neither the returned menu, still two feeds with Sport second, nor
      // the cached copy under DIR_DATA.
      assertEquals(2, menu.size());
      assertEquals("Sport", menu.get(1).getTitre());
      assertEquals(2, CacheManager.loadCache(DataManager.DIR_DATA, "menu").getJSONArray("r").length());
    }
  }

  @Test
  public void onlyAWellFormedPublishedTimeIsStored() throws Exception {
    DataManager data = DataManager.getInstance(context);
    String published = "2026-12-15T08:30:00.0";
    News valid = new News(new JSONObject(TestSupport.entry("T", published, 1, "v", "t.png")));
    News empty = new News(new JSONObject(TestSupport.entry("T", "", 1, "v", "t.png")));
    News malformed = new News(new JSONObject(TestSupport.entry("T", "15/12/2026 08:30", 1, "v", "t.png")));

    // The expected value is parsed in the default time zone with the pattern the entry follows,
    // fraction of a second included.
    long time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S").parse(published).getTime();
    assertEquals(time, data.getTimestamp(valid));
    // An empty or day-first time gives 0 rather than an exception.
    assertEquals(0, data.getTimestamp(empty));
    assertEquals(0, data.getTimestamp(malformed));

    data.registerDateNewsInPref("empty", empty);
    data.registerDateNewsInPref("malformed", malformed);
    data.registerDateNewsInPref("valid", valid);
    // Each news is stored under its own key, and the two unparsable times are kept as 0.
    assertEquals(0, data.getPrefs("empty"));
    assertEquals(0, data.getPrefs("malformed"));
    assertEquals(time, data.getPrefs("valid"));
  }
}
