/*
 * Wraps the ATTag analytics library behind static calls that tag page views, rich media events and
 * clicks. An init overload must run first: it stores the device's Android ID and the level-2
 * subsite in static fields, and hands the offline mode to ATTag.init. Each tag method then builds
 * a fresh ATParams, adds the subsite and the ID under the "an" key, and sends it with xt_sendTag.
 * The instance itself carries no state; all shared values are static.
 */
package com.solvotec.android;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.at.ATParams;
import com.at.ATTag;
import com.solvotec.application.ConfigXiti;

public class XitiTag {

	/**
	 * Created by the first init call and reused by later calls, so only the first Context supplies
	 * the Android ID.
	 */
	private static XitiTag instance = null;
	private XitiTag(Context context) {
		XitiTag.identifiant = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Null until setOffLineMode or init runs; only init reads it, so a change made after init
	 * reaches ATTag only if init is called again.
	 */
	private static ATTag.OfflineMode offline;
	private static String identifiant;
	/**
	 * Replaced on every init call, even with null from the two-resource overload.
	 */
	private static String subsiteId;

	/** the different kind actions */
	public static enum XitiTagActionType {
		XitiTagActionTypeAction,
		XitiTagActionTypeExit,
		XitiTagActionTypeNavigation,
		XitiTagActionTypeDownload,
	};
	/**  the source of a media */
	public enum XitiTagMediaSource {
		mediaSourceInt,mediaSourceExt
	};
	/** type of media */
	public enum XitiTagMediaType {
		mediaTypeAudio, mediaTypeVideo, mediaTypeAnimation
	};
	/** all action that can be done on media */
	public enum XitiTagMediaAct{
		mediaActionplay,mediaActionpause,mediaActionstop
	};

	/**
	 * Returns the single instance; offline falls back to OfflineModeNever only when setOffLineMode
	 * was not called earlier.
	 */
	public static XitiTag init(Context context, String subdomain, String siteId, String subsiteId) {
		if(instance==null){
			instance = new XitiTag(context);
		}

		XitiTag.subsiteId=subsiteId;
		if(offline == null) {
			offline = ATTag.OfflineMode.OfflineModeNever;
		}

		ATTag.init(context, subdomain, siteId, subsiteId,  offline);
		return instance;
	}

	/**
	 * Resolves the three string resource IDs and delegates to the String overload.
	 */
	public static XitiTag init(Context context, int site, int siteId, int key) {
		return init(context, context.getResources().getString(site), context.getResources().getString(siteId), context.getResources().getString(key));
	}

	/**
	 * Passes null as the subsite, so later tags carry a null level 2.
	 */
	public static XitiTag init(Context context, int site, int key) {
		return init(context, context.getResources().getString(site), context.getResources().getString(key), null);
	}


	/**
	 * true maps to OfflineModeRequired and false to OfflineModeNever; call this before init for
	 * the mode to reach ATTag.
	 */
	public static void setOffLineMode(boolean val) {
		XitiTag.offline = val ? ATTag.OfflineMode.OfflineModeRequired : ATTag.OfflineMode.OfflineModeNever; 
	}

	public static void sendNow(){
		ATTag.sendNow();
	}

	public static void tagPage(String page) {
		if(ConfigXiti.LOGGING)Log.i("XITI", "XITI_TAGPAGE : S2 -> " + subsiteId + " : PAGE -> " + page);

		ATParams atp = new ATParams();
		atp.setPage(page);
		atp.put("an", identifiant);

		// subsiteId is still null if init has not run yet.
		atp.setLevel2(subsiteId);
		atp.xt_sendTag();
	}

	public static void tagRichMedia(ATParams.mediaType mediaTp, String playerId, String mediaName, ATParams.mediaAction mediaAct, String currentListName,
			String duration, ATParams.mediaQuality quality, ATParams.mediaStream pbs, ATParams.mediaSource source,
			boolean live, String variable, ATParams.mediaExtension ext) {
		if(ConfigXiti.LOGGING)Log.i("XITI", "XITI_TAGRICHMEDIA : S2 -> " + subsiteId + " : PAGE -> " + mediaName + "/" + mediaAct);

		ATParams atp = new ATParams();
		atp.xt_rm(mediaTp, subsiteId, playerId, mediaName, mediaAct, currentListName, duration, quality,pbs, source, live, variable, ext);
		atp.put("an", identifiant);
		atp.xt_sendTag();

	}

	public static void tagRichMedia(ATParams.mediaType mediaTp, String playerId, String mediaName, ATParams.mediaAction mediaAct, String currentListName,
			String duration, ATParams.mediaSource source, boolean live, String variable, ATParams.mediaExtension ext) {
		if(ConfigXiti.LOGGING)Log.i("XITI", "XITI_TAGRICHMEDIA : S2 -> " + subsiteId + " : PAGE -> " + mediaName + "/" + mediaAct);

		ATParams atp = new ATParams();
		// Fixes quality to 22 kHz and the stream to 96 kbps; this is the only difference from the
		// full overload.
		atp.xt_rm(mediaTp, subsiteId, playerId, mediaName, mediaAct, currentListName, duration, ATParams.mediaQuality.quality22khz ,ATParams.mediaStream.mediaStream96kpbs, source, live, variable, ext);
		atp.put("an", identifiant);

		atp.xt_sendTag();

	}



	public static void tagAction(String action, XitiTag.XitiTagActionType type) {
		if(ConfigXiti.LOGGING)Log.i("XITI", "XITI_TAGACTION : S2 -> " + subsiteId + " : Action -> " + action + " : TYPE -> " + type);

		ATParams atp = new ATParams();
		// For example, XitiTagActionTypeExit becomes clicType.exitPage.
		atp.xt_click(subsiteId, action, clicTypeForActionType(type));

		atp.put("an", identifiant);
		atp.xt_sendTag();
	}

	/**
	 * Maps each of the four action types to its ATParams click type; the default branch leaves it
	 * as action. A null type makes the switch throw NullPointerException.
	 */
	private static ATParams.clicType clicTypeForActionType(XitiTag.XitiTagActionType type) {
		ATParams.clicType clicType = ATParams.clicType.action;
		switch(type) {
		case XitiTagActionTypeAction:                                        
			clicType = ATParams.clicType.action;
			break;
		case XitiTagActionTypeDownload:                                      
			clicType = ATParams.clicType.download;
			break;
		case XitiTagActionTypeExit:                                                
			clicType = ATParams.clicType.exitPage;
			break;
		case XitiTagActionTypeNavigation:                                    
			clicType = ATParams.clicType.navigation;
			break;
		default:
			break;

		}

		return clicType;
	}
}
