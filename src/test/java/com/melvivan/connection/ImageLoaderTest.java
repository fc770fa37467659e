/*
 * Robolectric tests of the ImageLoader singleton against a LoopbackServer serving the example
 * folder. A downloaded image is shown, stored as a file, then shown from memory and, after
 * clearCache, from that file. An image whose URL has no extension is stored and found again.
 * Repeated loads for one view leave a single pending request, and the last one wins. Clearing the
 * queue just as a load starts must not stop later loads.
 */
package com.melvivan.connection;

import static com.md.buzz.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.md.buzz.TestSupport;
import com.md.buzz.start.LoopbackServer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Queue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

  private static final String RED = TestSupport.URL + "/thumbs/red.png";
  private static final String BLUE = TestSupport.URL + "/thumbs/blue.png";
  private static final String GREEN = TestSupport.URL + "/thumbs/green.png";

  @Before
  public void setUp() throws Exception {
    TestSupport.freshProcess();
  }

  private static ImageView view() {
    return new ImageView(RuntimeEnvironment.getApplication());
  }

  @Test
  public void aLoadedImageIsShownKeptAndShownFromItsFileLater() throws Exception {
    ImageLoader loader = ImageLoader.getInstance();
    ImageView first = view();
    try (LoopbackServer server = new LoopbackServer(new File("example"))) {
      loader.load(first, RED, true, true);
      // Loading is asynchronous, so the test polls until the view holds a bitmap.
      waitFor(() -> TestSupport.showsBitmap(first));
    }
    // The storage folder is private, so it is read by reflection; the stored name swaps the
    // image's extension for .file.
    File stored = new File((String) TestSupport.getStatic(ImageLoader.class, "STORAGE_DIRECTORY"), "thumbs/red.file");
    assertTrue(stored.exists());

    ImageView fromMemory = view();
    loader.load(fromMemory, RED);
    // With the server closed and no wait, the bitmap must come synchronously from the memory
    // cache.
    assertTrue(TestSupport.showsBitmap(fromMemory));

    loader.clearCache();
    ImageView fromFile = view();
    // The memory cache is empty and the server is closed, so only the stored file can give this
    // bitmap, and it is expected without waiting.
    loader.load(fromFile, RED);
    assertEquals(32, ((BitmapDrawable) fromFile.getDrawable()).getBitmap().getWidth());
  }

  @Test
  public void anImageWithoutExtensionIsStoredAndFound() {
    ImageLoader loader = ImageLoader.getInstance();
    // A URL without extension that nothing serves, so only the explicit cacheImageFile call can
    // make it found.
    String url = TestSupport.URL + "/thumbs/red";
    assertNull(loader.getCacheBitmap(url));
    loader.cacheImageFile(url, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
    assertEquals(4, loader.getCacheBitmap(url).getWidth());
  }

  @Test
  public void aNewRequestForAViewReplacesItsPendingOnes() throws Exception {
    ImageLoader loader = ImageLoader.getInstance();
    ImageView other = view();
    ImageView view = view();
    try (LoopbackServer server = new LoopbackServer(new File("example"))) {
      loader.load(other, RED, true, false);
      loader.load(view, BLUE);
      loader.load(view, GREEN);
      // The queue is private, so it is read by reflection to count the pending requests.
      Field field = ImageLoader.class.getDeclaredField("queue");
      field.setAccessible(true);
      // One pending entry means GREEN replaced BLUE for the same view rather than queuing behind
      // it.
      assertEquals(1, ((Queue<?>) field.get(loader)).size());
      waitFor(() -> TestSupport.showsBitmap(other) && TestSupport.showsBitmap(view));

      loader.load(view, BLUE);
      loader.load(view, GREEN);
      loader.load(view, RED);
      ImageView after = view();
      loader.load(after, GREEN);
      waitFor(() -> TestSupport.showsBitmap(after));
    }
    // view's last request was RED, the same image as other, so both are expected to share one
    // cached bitmap.
    assertSame(((BitmapDrawable) other.getDrawable()).getBitmap(), ((BitmapDrawable) view.getDrawable()).getBitmap());
  }

  @Test
  public void clearingTheQueueAsALoadStartsLetsTheNextLoad() throws Exception {
    ImageLoader loader = ImageLoader.getInstance();
    try (LoopbackServer server = new LoopbackServer(new File("example"))) {
      // Repeated three times so that clearing while a load starts is hit more than once.
      for (int i = 0; i < 3; i++) {
        loader.load(view(), RED);
        loader.clearQueue();
        ImageView view = view();
        loader.load(view, BLUE);
        waitFor(() -> TestSupport.showsBitmap(view));
      }
    }
  }
}
