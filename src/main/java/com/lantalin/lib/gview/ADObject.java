/*
 * Holds one ad's layout: parallel per-item lists of file name, text, image position and scale, and
 * text position, plus a type string and six link strings. It is filled from a JSON string or a
 * file through JSONPOST, using keys with the item index added, such as "file0" and "textX0".
 * composeJson writes the same key scheme back from the current fields, and the write methods save
 * that result. The load methods add to the lists without clearing them. Images are read from
 * external storage, under GOLDENGOOSE_DIR, in a folder named after thisfile's file name, one file
 * per item index.
 */
package com.lantalin.lib.gview;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.belroria.util.interfaces.JSONPOST;
import com.belroria.util.networkbitmap.VLib;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;

public class ADObject {
	/**
	 * Built once, when the class loads, from the external storage root.
	 */
	public static final String GOLDENGOOSE_DIR = Environment.getExternalStorageDirectory().getPath() + "/goldengoose";
	// start	set in readFromJSONString()
	public JSONPOST json;
	HashMap<Integer, String> edit_link_buttons2;
	public int count;
	public String thisfile;
	public String adfileID;
	public String type;
	/**
	 * Index i in each of these seven lists describes item i. composeJson reads all of them up to
	 * file.size(), so they must stay the same length.
	 */
	public ArrayList<String> file;
	public ArrayList<String> text;
	public ArrayList<Float> imageX;
	public ArrayList<Float> imageY;
	public ArrayList<Float> imageScale;
	public ArrayList<Float> textX;
	public ArrayList<Float> textY;

	public String faceBook;
	public String twitter;
	public String youtube;
	public String dial;
	public String email;
	public String url;
	// end

	public void readFromJSONString(String jsonstring){
		// thisfile is taken from the JSON here, whereas readFromFile sets it to the path that was
		// read.
		json = new JSONPOST(jsonstring);
		count = json.getInt("count");
		thisfile = json.getString("thisfile");
		adfileID = json.getString("adfileID");
		type = json.getString("type");
		// With count 2 this reads file0, text0, imageX0 and so on, then the same keys ending in 1.
		for(int i=0; i<count; i++){
			file.add(json.getString("file" + i));
			text.add(json.getString("text" + i));
			imageX.add(json.getFloat("imageX" + i));
			imageY.add(json.getFloat("imageY" + i));
			imageScale.add(json.getFloat("imageScale" + i));
			textX.add(json.getFloat("textX" + i));
			textY.add(json.getFloat("textY" + i));
		}
		faceBook = json.getString("faceBook");
		twitter = json.getString("twitter");
		youtube = json.getString("youtube");
		dial = json.getString("dial");
		email = json.getString("email");
		url = json.getString("url");
	}

	public void readFromFile(String filename){
		File f = new File(filename);
		// If the file does not exist, nothing is changed and nothing is reported.
		if(f.exists()){
			Log.e("", "readFromFile="+filename+" exists");
			FileInputStream fis;
			try {
				fis = new FileInputStream(f);
	
				ByteArrayOutputStream fileContent = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int n;
				// Reads in 1 KB chunks until read returns -1 at end of file.
				while ((n = fis.read(buffer)) != -1) {
					fileContent.write(buffer, 0, n);
				}
				fis.close();
				
				String content = fileContent.toString();
				json = new JSONPOST(content);
				// Recording the real path lets the no-argument writeJsonToFile save back to the
				// same file.
				thisfile = filename;
				adfileID = json.getString("adfileID");
				count = json.getInt("count");
				type = json.getString("type");
				for(int i=0; i<count; i++){
					file.add(json.getString("file" + i));
					text.add(json.getString("text" + i));
					imageX.add(json.getFloat("imageX" + i));
					imageY.add(json.getFloat("imageY" + i));
					imageScale.add(json.getFloat("imageScale" + i));
					textX.add(json.getFloat("textX" + i));
					textY.add(json.getFloat("textY" + i));
				}
				faceBook = json.getString("faceBook");
				twitter = json.getString("twitter");
				youtube = json.getString("youtube");
				dial = json.getString("dial");
				email = json.getString("email");
				url = json.getString("url");
	
			} catch (FileNotFoundException e) {
				e.printStackTrace();
	    	} catch (IOException e) {
	    		e.printStackTrace();
	    	}
		}
	}

	private void writeToFile(String filename, String jsonstr) {
		File file = new File(filename);
		try {
			FileOutputStream fos;
			fos = new FileOutputStream(file);
			// Saved as UTF-8 bytes, and any existing file is replaced.
			fos.write(jsonstr.getBytes(Charset.forName("UTF-8")));
			fos.close();
	    } catch (IOException e) {
	    	e.printStackTrace();
	    }
	}

	public void writeJsonToFile(String filename){
		composeJson();
		if(json!=null) writeToFile(filename, json.toString());
	}
	
	public void writeJsonToFile(){
		composeJson();
		if(json!=null) {
			// A new object has thisfile set to "", so nothing is written until a load or
			// assignment sets a path.
			if(thisfile!=null && !"".equals(thisfile)) writeToFile(thisfile, json.toString());
		}
	}

	/**
	 * Sets every string to "" and every list to empty, so the loaders can add items and
	 * composeJson can read fields without null checks.
	 */
	public ADObject(){
		thisfile = "";
		adfileID = "";
		type = "";
		file = new ArrayList<String>();
		text = new ArrayList<String>();
		imageX = new ArrayList<Float>();
		imageY = new ArrayList<Float>();
		imageScale = new ArrayList<Float>();
		textX = new ArrayList<Float>();
		textY = new ArrayList<Float>();
		faceBook = "";
		twitter = "";
		youtube = "";
		dial = "";
		email = "";
		url = "";
	}

	public String composeJson(){
		json = new JSONPOST("");
		// count is rebuilt from file.size(), which replaces any value that was loaded.
		count = file.size();
		json.putInt("count", count);
		json.putString("type", type);
		json.putString("thisfile", thisfile);
		json.putString("adfileID", adfileID);
		for(int i=0; i<count; i++){
			json.putString("file" + i, file.get(i));
			json.putString("text" + i, text.get(i));
			json.putFloat("imageX" + i, imageX.get(i));
			json.putFloat("imageY" + i, imageY.get(i));
			json.putFloat("imageScale" + i, imageScale.get(i));
			json.putFloat("textX" + i, textX.get(i));
			json.putFloat("textY" + i, textY.get(i));
		}
		json.putString("faceBook", faceBook);
		json.putString("twitter", twitter);
		json.putString("youtube", youtube);
		json.putString("dial", dial);
		json.putString("email", email);
		json.putString("url", url);
		return json.toString();
	}

	/**
	 * Maps "0" to "count-1" onto image paths. For example, thisfile "/x/ad1.gg" with count 2 gives
	 * "1" mapped to GOLDENGOOSE_DIR/ad1.gg/1. It uses the count field, so it reflects the last
	 * load or composeJson.
	 */
	public HashMap<String, String> getFileHash(){
		HashMap<String, String> ret = new HashMap<String, String>();
		for(int i=0; i<count;i++){
			ret.put(""+i, GOLDENGOOSE_DIR + "/" + new File(thisfile).getName() + "/" + i); // i th image file
			Log.e("", i+"    = "+GOLDENGOOSE_DIR + "/" + new File(thisfile).getName() + "/" + i); // i th image file
		}
		// For video ads the first item's file is added under "video", which needs at least one
		// item.
		if("video".equals(type)) ret.put("video", file.get(0));
		ret.put("gg", thisfile); // ADObject stored file
		return ret;
	}
	
	/**
	 * dir is used as a full directory path here, while getBitmap puts GOLDENGOOSE_DIR in front of
	 * it.
	 */
	public Bitmap getIDBitmap(String dir, int bmIndex){
		Bitmap bm = null;
		File bf = new File(dir + "/"+bmIndex);
		if(bf.exists()) bm = VLib.decodeFile(bf,0);
		return bm;
	}
	
	public Bitmap getBitmap(int bmIndex){
		return getBitmap(new File(thisfile).getName(), bmIndex);
	}
	
	public Bitmap getBitmap(String dir, int bmIndex){
		Bitmap bm = null;
		String fullpath;
		File bf;
		// Returns null when bmIndex is at or past the number of items, or when the image file is
		// missing.
		if(file!=null && file.size()>bmIndex){
			fullpath =GOLDENGOOSE_DIR + "/"+dir+"/"+bmIndex ;
			bf = new File(fullpath);
			if(bf.exists()){
				bm = VLib.decodeFile(bf, 0);
			}
		}
		return bm;
	}

	public String getLinkString(String key){
		String ret = "";
		// Keys are matched without regard to case, so "Facebook" selects the faceBook field; an
		// unknown key gives "".
		if("facebook".equalsIgnoreCase(key)) ret = faceBook;
		else if("twitter".equalsIgnoreCase(key)) ret = twitter;
		else if("youtube".equalsIgnoreCase(key)) ret = youtube;
		else if("dial".equalsIgnoreCase(key)) ret = dial;
		else if("email".equalsIgnoreCase(key)) ret = email;
		else if("url".equalsIgnoreCase(key)) ret = url;
		return ret;
	}
	
	public void putLinkString(String key, String ss){
		// A key that matches none of the six names leaves every field unchanged.
		if("facebook".equalsIgnoreCase(key)) faceBook = ss;
		else if("twitter".equalsIgnoreCase(key)) twitter = ss;
		else if("youtube".equalsIgnoreCase(key)) youtube = ss;
		else if("dial".equalsIgnoreCase(key)) dial = ss;
		else if("email".equalsIgnoreCase(key)) email = ss;
		else if("url".equalsIgnoreCase(key)) url = ss;
	}
}
