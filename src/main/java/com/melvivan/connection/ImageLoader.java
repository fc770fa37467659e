/*
 * Loads images from URLs into ImageView widgets, one download at a time, with an in-memory map and
 * an external-storage file cache in front of the network. load checks the map, then the storage
 * file, and otherwise queues a request. loadNext takes the queue head, sets busy and downloads it
 * on a worker thread, which posts onLoad back through the handler. onLoad shows and optionally
 * caches the result, clears busy and calls loadNext, so the queue drains one request after
 * another. currentBitmap is written by the worker and read in onLoad.
 */
package com.melvivan.connection;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public class ImageLoader {
    private static final String TAG = "ImageLoader";
    
	private static final String STORAGE_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ImageLoader/images/";
    
    private static ImageLoader instance;
 
    public static ImageLoader getInstance() {
        if (instance == null) instance = new ImageLoader();
        return instance;
    }
 
    /**
     * Built along with the singleton, so it is bound to the looper of the thread that first calls
     * getInstance. Handler() throws on a thread without a looper. The worker posts threadCallback
     * here, so onLoad runs on that thread.
     */
    final Handler threadHandler = new Handler();
    final Runnable threadCallback = new Runnable() {
    	@Override
        public void run() {
            onLoad();
        }
    };
 
    /**
     * Bitmaps keyed by URL. onLoad fills it when cacheMemory is set, and load adds every storage
     * hit.
     */
    private HashMap<String, Bitmap> urlToBitmap = new HashMap<String, Bitmap>();
    /**
     * Pending requests, at most one per view. queue removes a view's older entry before adding,
     * and cancelPending removes every entry for the view.
     */
    private Queue<Group> queue = new LinkedList<Group>();
 
    /**
     * Request being downloaded. It is null when idle, or after cancelPending or clearQueue dropped
     * it; onLoad shows nothing for a null group.
     */
    private Group currentGroup;
    private Bitmap currentBitmap;
 
    /**
     * True from the moment loadNext starts a download until onLoad; while set, loadNext starts no
     * second worker.
     */
    private boolean busy = false;
    /**
     * Shown by onLoad when a download yields no bitmap; while null, the view keeps what it shows.
     */
    private Bitmap missing;
 
    private ImageLoader() {
 
    }
 
    public void load(ImageView image, String url) {
        load(image, url, false, false);
    }
 
    public void load(ImageView image, String url, boolean cacheMemory, boolean cacheSD) {
        if (urlToBitmap.get(url) != null) {
        	//Si l'image a déjà été chargée avec la fonction loader et encore présente dans le tableau, on le récupère
        	cancelPending(image);
            image.setImageBitmap(urlToBitmap.get(url));
        } else {
        	Bitmap cacheBitmapFile = getCacheBitmap(url);
        	//Si l'image n'a pas encore été cachée, on procède à son chargement
        	if(cacheBitmapFile == null){
        		// Blanks the view so it does not keep showing an earlier image while its request
        		// waits in the queue.
        		image.setImageBitmap(null);
        		queue(image, url, cacheMemory, cacheSD);
        	}else{
        		//Image trouvé sur le SDCARD, on l'affiche
        		cancelPending(image);
        		// A storage hit goes into the map whatever cacheMemory says, so the next load of
        		// this URL skips the file read.
        		urlToBitmap.put(url, cacheBitmapFile);
        	    image.setImageBitmap(cacheBitmapFile);
        	}
        }
    }

    public Bitmap getCacheBitmap(String pImageUrlPath){
    	Bitmap result = null;
    	
		try {
			final URL url = new URL(pImageUrlPath);
			final String urlPath = url.getPath();
			
			// An empty or root path has no file name to map, so no lookup is made for it.
			if(!"".equals(urlPath) && !"/".equals(urlPath)){
				final String mStrinPath = urlPath.substring(0, urlPath.lastIndexOf("/"));
				final String mStringFile = urlPath.substring(urlPath.lastIndexOf("/") + 1).replaceFirst("\\.[^.]*$", "") + ".file";
				
				final File cacheMediaFile = new File(STORAGE_DIRECTORY + mStrinPath, mStringFile);
				
				if(cacheMediaFile.exists()){
					// decodeFile returns null for an unreadable file, in which case load queues a
					// download.
					result = BitmapFactory.decodeFile(STORAGE_DIRECTORY + mStrinPath + "/" + mStringFile);
				}
			}
		} catch (MalformedURLException e) {
			Log.e(TAG, "MalformedURLException " + e.getMessage());
		}
    	
    	return result;
    }
    
    public void cacheImageFile(String pImageUrlPath, Bitmap pCurrentBitmap){
		try {
			final URL url = new URL(pImageUrlPath);
			final String urlPath = url.getPath();
			final String mStrinPath = urlPath.substring(0, urlPath.lastIndexOf("/"));
			final String mStringFile = urlPath.substring(urlPath.lastIndexOf("/") + 1).replaceFirst("\\.[^.]*$", "") + ".file";
			
			createDirectoryIfNeeded(STORAGE_DIRECTORY + mStrinPath);
			
			final File cacheMediaFile = new File(STORAGE_DIRECTORY + mStrinPath, mStringFile);
			
			try {
			    FileOutputStream out = new FileOutputStream(cacheMediaFile);
			    
			    // Always written as JPEG at quality 100, whatever the source format, so any alpha
			    // channel is not kept.
			    pCurrentBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			    closeStream(out);
			    
			} catch (FileNotFoundException e) {
				Log.e(TAG, "FileNotFoundException " + e.getMessage());
			}
		} catch (MalformedURLException e) {
			Log.e(TAG, "MalformedURLException " + e.getMessage());
		}
    }
    
    private void createDirectoryIfNeeded(String pDir) {
		// root of the external storage
		File mPath = Environment.getExternalStorageDirectory();
		
		if(mPath.canWrite() == false) {
			Log.e(getClass().getName(), "ERROR : SDCARD IS NOT WRITEABLE");
		}
		
		// create a File object for the target directory
		File mFolder = new File(pDir);

		// have the object build the directory structure, if needed.
		if (!mFolder.isDirectory()) {
			mFolder.mkdirs();
		}
	}
    
    public void queue(ImageView image, String url, boolean cacheMemory, boolean cacheSD) {
        // build instruction group
        Group group = new Group(image, url, cacheMemory, cacheSD);
        
        // if already in queue, remove (replaced with new)
        Iterator<Group> iter = queue.iterator();
        while(iter.hasNext()) {
            // Views are matched by identity. Removing only the first match suffices because at
            // most one entry per view is queued.
            if (iter.next().image == image) {
                iter.remove();
                break;
            }
        }
        
        // add to queue
        queue.add(group);
        loadNext();
    }

    /**
     * Drops the view's queued request and the result of its download in flight, so neither
     * replaces the image it shows now.
     */
    private void cancelPending(ImageView image) {
        Iterator<Group> iter = queue.iterator();
        while (iter.hasNext()) {
            if (iter.next().image == image)
                iter.remove();
        }
        // Nulling the in-flight group makes onLoad skip the display. busy stays true, so onLoad
        // still starts the next request.
        if (currentGroup != null && currentGroup.image == image)
            currentGroup = null;
    }
 
    public void clearQueue() {
        // busy is left as is: a download in flight still ends in onLoad, which resets busy and
        // resumes with the new queue.
        queue = new LinkedList<Group>();
        currentBitmap = null;
        currentGroup = null;
    }
 
    public void clearCache() {
        // Only the memory map is replaced; files on storage remain and are still found by
        // getCacheBitmap.
        urlToBitmap = new HashMap<String, Bitmap>();
    }
 
    public void setMissingBitmap(Bitmap image) {
        missing = image;
    }
 
    private void loadNext() {
        Iterator<Group> iter = queue.iterator();
 
        // check if already busy loading
        if (busy || !iter.hasNext())
            return;
        busy = true;
 
        // get next group and remove from queue
        currentGroup = iter.next();
        iter.remove();
 
        // start loading; the URL is read here, as clearQueue may null currentGroup meanwhile
        final String url = currentGroup.url;
        Thread t = new Thread() {
            public void run() {
                doLoad(url);
                // Posted after doLoad returns, whether or not it produced a bitmap, so onLoad can
                // clear busy and move on.
                threadHandler.post(threadCallback);
            }
        };
        t.start();
    }
 
    private void doLoad(String url) {
    	// 1 MB read buffer on the network stream; copy moves the data on in 4 KB chunks.
    	final int IO_BUFFER_SIZE = 1024 * 1024;
    	
        currentBitmap = null;
        InputStream in = null;
        OutputStream out = null;
        
        try {
            in = new BufferedInputStream(new URL(url).openStream(), IO_BUFFER_SIZE);
 
            final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
            out = new BufferedOutputStream(dataStream, 4 * 1024);
            copy(in, out);
            // Pushes the buffered tail into dataStream; without it the last bytes would be missing
            // from data.
            out.flush();
 
            final byte[] data = dataStream.toByteArray();
            // decodeByteArray gives null for bytes that are not an image, which onLoad handles
            // like a failed download.
            currentBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
 
        } catch (IOException e) {
        	Log.e(TAG, "1IOException " + e.getMessage());
        } catch (OutOfMemoryError e) {
        	// Frees the pending requests and the memory map on the handler thread, before onLoad.
        	// clearQueue also nulls currentGroup, so onLoad displays nothing for this request.
        	threadHandler.post(new Runnable() {
        		@Override
        		public void run() {
        			clearQueue();
        			clearCache();
        		}
        	});
    		Log.e(TAG, "OutOfMemoryError " + e.getMessage());
        } finally {
            closeStream(in);
            closeStream(out);
        }
    }
 
    private void onLoad() {
        // if bitmap was loaded, cache and display it (else put missing bitmap)
        if (currentGroup != null) {
        	if (currentBitmap != null) {
        		// The group's flags decide which caches keep the bitmap; the view is set either
        		// way.
        		if (currentGroup.cacheMemory)
        			urlToBitmap.put(currentGroup.url, currentBitmap);
        		
        		if(currentGroup.cacheSD){
        			cacheImageFile(currentGroup.url, currentBitmap);
        		}
        		
        		currentGroup.image.setImageBitmap(currentBitmap);
        	} else if (missing != null) {
        		currentGroup.image.setImageBitmap(missing);
        	}
        }
 
        // set stuff to null and start loading next in queue
        busy = false;
        currentBitmap = null;
        currentGroup = null;
        // Chains to the next queued request. After a download starts, only this method clears
        // busy, so requests run strictly one after another.
        loadNext();
    }
 
    /**
     * Copies until end of stream in 4 KB chunks; the caller flushes out and closes both streams.
     */
    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] b = new byte[4 * 1024];
        int read;
        while ((read = in.read(b)) != -1) {
            out.write(b, 0, read);
        }
    }
 
    /**
     * Close failures are only logged, so cleanup in finally blocks never throws.
     */
    private static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
            	Log.e(TAG, "2IOException " + e.getMessage());
            }
        }
    }
 
    /**
     * One request: target view, URL and the two cache flags that onLoad consults once the download
     * ends.
     */
    private class Group {
        public ImageView image;
        public String url;
        public boolean cacheMemory;
        public boolean cacheSD;
 
        public Group(ImageView image, String url, boolean cacheMemory, boolean cacheSD) {
            this.image = image;
            this.url = url;
            this.cacheMemory = cacheMemory;
            this.cacheSD = cacheSD;
        }
    }
}
