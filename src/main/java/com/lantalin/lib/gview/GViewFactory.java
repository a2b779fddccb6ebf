/*
 * Builds the view object for one slot of a JSON message. createGView parses the message into j.
 * makeGView reads j's "<key>type" field to choose a class, and icon and main views also receive
 * the message text through setGcm.
 */
package com.lantalin.lib.gview;

import android.content.Context;

import com.belroria.util.interfaces.JSONPOST;

import java.util.Locale;

public class GViewFactory {
	Context context;
	JSONPOST j;
	
	public GViewFactory(Context _context){
		// Keeps the application context, so the views made here do not hold the caller's context.
		context = _context.getApplicationContext();
	}
	public GView createGView(String json, String gViewKey){
		j = new JSONPOST(json);
		return makeGView(gViewKey);
	}
	protected GView makeGView(
			String gViewKey
			){
		GView g = null;
		
		// The field name is the key in lower case plus "type", e.g. key "main" reads "maintype".
		String type = j.getString(gViewKey.toLowerCase(Locale.US)+"type").toLowerCase();
		// The key is matched as given, so only lower-case keys reach a case; any other key returns
		// null.
		switch(gViewKey){
		case "icon":
		case "main":
			switch(type.toLowerCase(Locale.US)){
			case "spider" : g = new GViewIconSpider(context, gViewKey, type); break;
			case "ball" : g = new GViewIconBall(context, gViewKey, type); break;
			case "thumb" : g = new GViewIconThumb(context, gViewKey, type); break;
			case "walk" : g = new GViewIconWalk(context, gViewKey, type); break;
			case "chat" : g = new GViewIconChat(context, gViewKey, type); break;
			case "http" : g = new GViewIconHttp(context, gViewKey, type); break;
			case "ani" : g = new GViewIconAni(context, gViewKey, type); break;
			case "heart" : g = new GViewIconHeart(context, gViewKey, type); break;
			case "video" : g = new GViewIconVideo(context, gViewKey, type); break;
			// "rocket" here, and "rocket", "walk" and "spider" under "top", return null; any
			// unknown type falls back to the basic or top class.
			case "rocket" : break;
			default: g = new GViewIconBasic(context, gViewKey, type); break;
			}
			if(g != null){
				g.setGcm(j.toString());
			}
			return g;
		case "top":
			switch(type.toLowerCase(Locale.US)){
			case "ani" : g = new GViewTopAni(context, gViewKey, type); break;
			case "chat" : g = new GViewIconChat(context, gViewKey, type); break;
			case "heart" : g = new GViewTopHeart(context, gViewKey, type); break;
			case "rocket" : break;
			case "walk" : break;
			case "spider" : break;
			default: g =new GViewTop(context, gViewKey, type); break;
			}
			return g;
		// These slots ignore the type and always build the same class.
		case "video":
			return new GViewTopVideo(context, gViewKey, type);
		case "image":
			return new GViewTopImage(context, gViewKey, type);
		case "sound":
			return new GViewTopSound(context, gViewKey, type);
		case "music":
			return new GViewTopMusic(context, gViewKey, type);
		}
		return g;
	
	}
}
