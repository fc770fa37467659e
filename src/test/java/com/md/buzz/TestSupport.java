package com.md.buzz;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ImageView;

import com.ldf.lamosel.version.VersionApplication;
import com.ldf.lamosel.voting.VotingApplication;
import com.md.buzz.manager.DataManager;
import com.md.buzz.start.LoopbackServer;
import com.melvivan.connection.CacheManager;
import com.melvivan.connection.DataBaseAccess;
import com.melvivan.connection.ImageLoader;
import com.melvivan.constants.Constants;
import com.melvivan.promo.PromoRequest;
import com.solvotec.android.XitiTag;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Shared by the tests: a fresh process's state, the loopback server's files, waiting. */
public final class TestSupport {

  public static final String URL = LoopbackServer.URL;

  private TestSupport() {
  }

  /**
   * Robolectric keeps static fields from one test to the next: clears the singletons, the cache
   * files and points Constants.promoURL at the loopback server, as after a fresh start.
   */
  public static void freshProcess() throws Exception {
    for (Class<?> type : new Class<?>[] {DataManager.class, PromoRequest.class, VotingApplication.class,
        VersionApplication.class, DataBaseAccess.class, ImageLoader.class, XitiTag.class}) {
      setStatic(type, "instance", null);
    }
    setStatic(XitiTag.class, "offline", null);
    Constants.promoURL = URL + "/promo.json";
    delete(new File((String) getStatic(CacheManager.class, "STORAGE_DIRECTORY")));
    delete(new File((String) getStatic(ImageLoader.class, "STORAGE_DIRECTORY")));
  }

  public static Object getStatic(Class<?> type, String name) throws Exception {
    Field field = type.getDeclaredField(name);
    field.setAccessible(true);
    return field.get(null);
  }

  public static void setStatic(Class<?> type, String name, Object value) throws Exception {
    Field field = type.getDeclaredField(name);
    field.setAccessible(true);
    field.set(null, value);
  }

  private static void delete(File file) {
    File[] children = file.listFiles();
    for (int i = 0; children != null && i < children.length; i++) {
      delete(children[i]);
    }
    file.delete();
  }

  public static void write(File root, String path, String text) throws Exception {
    File file = new File(root, path);
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
  }

  /** A feed entry in the format that News reads, with one hqdefault thumbnail. */
  public static String entry(String title, String published, int seconds, String videoId, String thumb) {
    return "{\"title\":{\"$t\":\"" + title + "\"},\"published\":{\"$t\":\"" + published + "\"},"
        + "\"media$group\":{\"media$description\":{\"$t\":\"d\"},\"yt$duration\":{\"seconds\":\"" + seconds + "\"},"
        + "\"yt$videoid\":{\"$t\":\"" + videoId + "\"},"
        + "\"media$thumbnail\":[{\"url\":\"" + URL + "/" + thumb + "\",\"yt$name\":\"hqdefault\"}]}}";
  }

  public static String feed(String... entries) {
    return "{\"feed\":{\"entry\":[" + String.join(",", entries) + "]}}";
  }

  /** A menu of feeds served at /feeds/ID.json, from pairs of id and title. */
  public static String menu(String... idsAndTitles) {
    StringBuilder items = new StringBuilder();
    for (int i = 0; i < idsAndTitles.length; i += 2) {
      items.append(i == 0 ? "" : ",").append("{\"id\":\"").append(idsAndTitles[i]).append("\",\"t\":\"")
          .append(idsAndTitles[i + 1]).append("\",\"url\":\"").append(URL).append("/feeds/")
          .append(idsAndTitles[i]).append(".json\",\"img\":\"\"}");
    }
    return "{\"r\":[" + items + "]}";
  }

  public static boolean showsBitmap(ImageView view) {
    return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() != null;
  }

  /** Runs the main looper until condition holds, for at most ten seconds. */
  public static void waitFor(BooleanSupplier condition) throws InterruptedException {
    long deadline = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > deadline) {
        throw new AssertionError("timed out");
      }
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
  }

  /** Runs what the main looper holds, waits until the AsyncTasks queued so far have run, then runs what they posted. */
  public static void drainAsyncTasks() throws InterruptedException {
    shadowOf(Looper.getMainLooper()).idle();
    CountDownLatch done = new CountDownLatch(1);
    AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
    done.await(10, TimeUnit.SECONDS);
    shadowOf(Looper.getMainLooper()).idle();
  }
}
