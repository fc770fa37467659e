package com.melvivan.connection;

import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Classe permettant la gestion du 'cache' local
 */
public class CacheManager {

	/**
	 * Ensemble de constantes
	 */
	private static final String TAG = "CacheManager";
	/**
	 * Read once when the class loads. Every path below is this root + "/" + directory + "/" +
	 * file, so directory "lists" and file "a.json" give <root>/lists/a.json.
	 */
	private static final String STORAGE_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath();

	/**
	 * Constructeur vide
	 */
	public CacheManager() {
	}
	
	/**
	 * Fonction permettant de charger le fichier en 'cache' donée en paramètre
	 * @param pInternalDirectory Nom du dossier
	 * @param pInternalNameFile Nom du fichier
	 */
	public static JSONArray loadCache(String pInternalDirectory, String pInternalNameFile) {
		// Returns null when the file is missing, cannot be read, or does not hold a JSON array. An
		// empty file also ends up as null, because "" is not valid JSON.
		FileInputStream fstrm = null;
		byte[] buffer = new byte[1024];
		JSONArray jsonArrayResult = null;
		
		try { 
            String result = null;
            int n;
            
            fstrm = new FileInputStream(STORAGE_DIRECTORY + "/" + pInternalDirectory + "/" + pInternalNameFile);
            // Les octets sont décodés en une seule fois pour ne pas couper un caractère multi-octets
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	        while((n = fstrm.read(buffer)) >= 0) {
	            bytes.write(buffer, 0, n);
	        }
	        // Decoded with the platform default charset, the same one createCache uses in
	        // getBytes(), so text written there reads back unchanged.
	        result = bytes.toString();
	        jsonArrayResult = new JSONArray(result);
            
            // The finally block closes the stream again on every path. Closing an already closed
            // FileInputStream has no effect.
            fstrm.close();
        } catch (FileNotFoundException e) {
            Log.e(TAG, "FileNotFoundException : CacheManager : " + e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "IOException : CacheManager : " + e.getMessage());
        } catch (JSONException e) {
            Log.e(TAG, "JSONException : CacheManager : " + e.getMessage());
        } finally {
        	closeStream(fstrm);
        }
	    
	    return jsonArrayResult;
	}
	
	/**
	 * Fonction permettant de créer un fichier en 'cache'
	 * @param pFileResult Tableau JSON à enregistrer
	 * @param pInternalDirectory Nom du dossier
	 * @param pInternalNameFile Nom du fichier
	 */
	public static void createCache(JSONArray pFileResult, String pInternalDirectory, String pInternalNameFile) {
		
		FileOutputStream mFileOutputStream = null;
		
		try {
			// Built before the file is opened. If the directory still cannot be created,
			// FileOutputStream throws FileNotFoundException, which is only logged.
			createDirectoryIfNeeded(STORAGE_DIRECTORY + "/" + pInternalDirectory);
			
			final File cacheMediaFile = new File(STORAGE_DIRECTORY + "/" + pInternalDirectory, pInternalNameFile);
			// Truncates any existing file, so a new cache fully replaces the old one instead of
			// appending to it.
			mFileOutputStream = new FileOutputStream(cacheMediaFile);
			// Serialising a large array can run out of memory. That error is caught and logged, so
			// the caller goes on without a cache file.
			mFileOutputStream.write(pFileResult.toString().getBytes());
		} catch (FileNotFoundException e) {
			Log.e(TAG, "FileNotFoundException : saveJson : " + e.getMessage());
		} catch (IOException e) {
			Log.e(TAG, "IOException : saveJson : " + e.getMessage());
		} catch (OutOfMemoryError e){
			Log.e(TAG, "OutOfMemoryError : saveJson : " + e.getMessage());
		} finally {
			closeStream(mFileOutputStream);
		}
	}
	
	/**
	 * Fonction permettant de créer un fichier en 'cache'
	 * @param pBinaryFile Fichier en array
	 * @param pInternalDirectory Nom du dossier
	 * @param pInternalNameFile Nom du fichier
	 */
	public static void createCache(byte[] pBinaryFile, String pInternalDirectory, String pInternalNameFile) {
		
		FileOutputStream mFileOutputStream = null;
		
		try {
			createDirectoryIfNeeded(STORAGE_DIRECTORY + "/" + pInternalDirectory);
			
			final File cacheMediaFile = new File(STORAGE_DIRECTORY + "/" + pInternalDirectory, pInternalNameFile);
			mFileOutputStream = new FileOutputStream(cacheMediaFile);
			mFileOutputStream.write(pBinaryFile);
		} catch (FileNotFoundException e) {
			Log.e(TAG, "FileNotFoundException : saveJson : " + e.getMessage());
		} catch (IOException e) {
			Log.e(TAG, "IOException : saveJson : " + e.getMessage());
		} catch (OutOfMemoryError e){
			Log.e(TAG, "OutOfMemoryError : saveJson : " + e.getMessage());
		} finally {
			closeStream(mFileOutputStream);
		}
	}
	
	/**
	 * Fonction permettant de charger le fichier en 'cache' et de le retourner en byte
	 * @param pInternalDirectory Nom du dossier
	 * @param pInternalNameFile Nom du fichier
	 * @return Byte[]
	 */
	public static byte[] loadCacheByte(String pInternalDirectory, String pInternalNameFile) {
		// Returns null on any failure, including a missing file. An existing empty file gives a
		// zero-length array, not null.
		FileInputStream fstrm = null;
		byte[] buffer = new byte[1024];
		byte[] bytesResult = null;
		
		try { 
            int n;
            
            fstrm = new FileInputStream(STORAGE_DIRECTORY + "/" + pInternalDirectory + "/" + pInternalNameFile);
            // Les octets sont conservés tels quels, sans passer par une chaîne
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	        while((n = fstrm.read(buffer)) >= 0) {
	            bytes.write(buffer, 0, n);
	        }
	        bytesResult = bytes.toByteArray();
            
            fstrm.close();
        } catch (Exception e) {
            Log.e(TAG, "Exception : CacheManager : " + e.getMessage());
        } finally {
        	closeStream(fstrm);
        }
	    
	    return bytesResult;
	}
	
	/**
	 * Permet de créer un dossier sur le SDCARD si besoin
	 * @param pDir Chemin du dossier à créer
	 */
	private static void createDirectoryIfNeeded(String pDir) {
		// root of the external storage
		File mPath = Environment.getExternalStorageDirectory();
		
		// Only logs. Folder and file creation are still attempted, and their failure is reported
		// by the caller.
		if(mPath.canWrite() == false) {
			Log.e(TAG, "ERROR : SDCARD IS NOT WRITEABLE");
		}
		
		// create a File object for the target directory
		File mFolder = new File(pDir);

		// have the object build the directory structure, if needed.
		if (!mFolder.isDirectory()) {
			// Creates every missing parent folder. Its result is not checked here.
			mFolder.mkdirs();
		}
	}
	  
	/**
	 * Fonction permettant de fermer la donnée
	 * @param pClosed Flux à fermer
	 */
	private static void closeStream(Closeable pClosed) {
		// Null when the stream was never opened, for example after FileNotFoundException.
		if(pClosed != null){
			try{
				pClosed.close();
			}catch(IOException e){
				Log.e(TAG, "IOException " + e.getMessage());
			}
		}
	}
	

}
