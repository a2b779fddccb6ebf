/*
 * Holds one wallpaper set and moves it between a ClassWall screen slot and a text file under
 * PATH_SET named by a numeric id. The setWall methods copy the fields into the slot, either the
 * shared V.myWall or a passed instance. They then refresh the last-modified time of the related
 * user image, clip, set and thumb files and load the slot's album. The readFromWall methods copy a
 * slot back into the fields. writeToFile stores the fields as "key,value;" pairs in SETPREF order,
 * and readFromFile parses them back by matching keys against SETPREF.
 */
package com.belroria.util.kinoclass;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.belroria.mywallpaper.V;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class ClassWallpaperSet {
	private final String TAG="ClassWallpaperSet";
	/**
	 * Only screen numbers 1 to SET_COUNT-1 (1..7) are accepted by setWall and readFromWall; slot 0
	 * and anything larger are ignored.
	 */
	final int SET_COUNT=8;
	/**
	 * Computed once when the class loads, from the external storage root; every PATH_* prefix is
	 * built from it and a file name is appended directly.
	 */
	public final static String path1 = Environment.getExternalStorageDirectory().getPath()+"/.framegrabber";
	
	public final String PATH_SET= path1+"/set/";
	public final String PATH_THUMB= path1+"/thumb/";
	public final String PATH_USERJPG= path1+"/userjpg/";
	public final String PATH_CLIP= path1+"/clip"+"/";
	public final String PATH_SETALBUM= path1+"/setalbum/";
	/**
	 * Each index here is the switch case in readFromFile and the write order in writeToFile, so
	 * reordering or inserting a key must change all three together.
	 */
	public final String[] SETPREF={"JPGPath","bPNGx","bPNGy","bPNGOption","bPNGrotate","clipPath","thumb","setalbum"};

	public String JPGPath; //background
	public int bPNGx;
	public int bPNGy;
	public int bPNGoption;
	public int bPNGrotate;
	public long clipPath;
	public long thumb;
	/**
	 * Numeric id of the set file this object was read from; zero or negative skips the file and
	 * album handling in setWall.
	 */
	public long thisFile;
	public String setalbum="";
	
	public ClassWallpaperSet(){
		JPGPath="";
		setalbum="";
	}
	
	public ClassWallpaperSet(long _thisFile, String _JPGPath, int _bPNGx, int _bPNGy, int _bPNGoption, 
			int _bPNGrotate, long _clipPath, long _thumb){
		JPGPath="";
		setalbum="";
		thisFile = _thisFile;
		JPGPath = _JPGPath;
		bPNGx = _bPNGx;
		bPNGy = _bPNGy;
		bPNGoption = _bPNGoption;
		bPNGrotate = _bPNGrotate;
		clipPath = _clipPath;
		thumb = _thumb;
	}
	public ClassWallpaperSet(long _thisFile, String _JPGPath, int _bPNGx, int _bPNGy, int _bPNGoption, 
			int _bPNGrotate, long _clipPath, long _thumb, int _alphaWidth, int _alphaHeight){
		JPGPath="";
		setalbum="";
		thisFile = _thisFile;
		JPGPath = _JPGPath;
		bPNGx = _bPNGx;
		bPNGy = _bPNGy;
		bPNGoption = _bPNGoption;
		bPNGrotate = _bPNGrotate;
		clipPath = _clipPath;
		thumb = _thumb;
	}
	public void setThisFile(long _thisFile){
		thisFile = _thisFile;
	}
	public void setJPGPath(String _JPGPath){
		JPGPath = _JPGPath;
	}
	public void setbPNGx(int _bPNGx){
		bPNGx = _bPNGx;
	}
	public void setbPNGy(int _bPNGy){
		bPNGy = _bPNGy;
	}
	public void setbPNGoption(int _bPNGoption){
		bPNGoption = _bPNGoption;
	}
	public void setbPNGrotate(int _bPNGrotate){
		bPNGrotate = _bPNGrotate;
	}
	public void setClipPath(long _clipPath){
		clipPath = _clipPath;
	}
	public void setThumb(long _thumb){
		thumb=_thumb;
	}
	public void setalbum(String _setalbum){
		setalbum = _setalbum;
	}
	
	/**
	 * Any NullPointerException, such as an unset V.myWall or a null slot array, is caught and
	 * printed, leaving the slot partly written.
	 */
	public void setWall(Context context, int screenNo){  // this 를 wallpaperservice 에 대입
		try {
			if(screenNo>0&&screenNo<SET_COUNT){ // 하나만 지정
				V.myWall.clipPath[screenNo]=this.clipPath;
				V.myWall.setWall(screenNo, this.JPGPath, null, this.bPNGx, this.bPNGy);
				V.myWall.bPNGOption[screenNo]=this.bPNGoption;
				V.myWall.bPNGrotate[screenNo]=this.bPNGrotate;
				V.myWall.setNo[screenNo]=this.thisFile;
				V.myWall.setalbum[screenNo]=this.setalbum;
				// Touching the user image marks it as recently applied; a missing image is left
				// alone here.
				if(JPGPath!=null&&JPGPath.equals("")==false){ //적용할때 파일을 체크후 속성 갱신
					File tmpfile= new File(PATH_USERJPG+JPGPath);
					if(tmpfile.exists()==true){
						tmpfile.setLastModified(System.currentTimeMillis());							
					}
				}
				// A missing clip file resets clipPath to 0 both here and in the slot, after the
				// slot already received the old value.
				if(clipPath!=0){
					File tmpfile= new File(PATH_CLIP+clipPath);
					if(tmpfile.exists()==true){
						tmpfile.setLastModified(System.currentTimeMillis());							
					}else{
						clipPath=0;
						V.myWall.clipPath[screenNo] = clipPath;
					}							
				}
				if(thisFile>0){
					File tmpfile = new File(PATH_SET + thisFile);
					if (tmpfile.exists() == true) {
						tmpfile.setLastModified(System.currentTimeMillis());
					}else{
						// Only this object's JPGPath becomes null; the slot keeps the path copied
						// earlier.
						JPGPath=null;
					}
					tmpfile = new File(PATH_THUMB+ thisFile);
					if (tmpfile.exists() == true) {
						tmpfile.setLastModified(System.currentTimeMillis());
					}
					
					// A value starting with "http" is handed to ClassSetAlbum directly. Otherwise
					// the album file named by thisFile is used if present, and the slot gets that
					// path as its album name; if it is absent, both slot album entries become
					// null.
					if(setalbum!=null&&setalbum.equals("")==false
							&&setalbum.startsWith("http")==true){
						V.myWall.setAlbum[screenNo]=new ClassSetAlbum(context);
						V.myWall.setAlbum[screenNo].readFromFile(setalbum);
						V.myWall.setalbum[screenNo]=setalbum;
					}else{
						File albumfile=new File(PATH_SETALBUM+ thisFile);
						if(albumfile.exists()==true){
							V.myWall.setAlbum[screenNo]=new ClassSetAlbum(context);
							V.myWall.setAlbum[screenNo].readFromFile(PATH_SETALBUM+ thisFile);
							V.myWall.setalbum[screenNo]=PATH_SETALBUM+thisFile;
						}else{
							V.myWall.setAlbum[screenNo]=null;
							V.myWall.setalbum[screenNo]=null;
						}
					}
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}				
	}
	/**
	 * Out-of-range screens leave the fields unchanged; thumb takes the slot's setNo value.
	 */
	public void readFromWall(int screenno) { // 특정 스크린의 데이터 읽기 
		if(screenno>0&&screenno<SET_COUNT){
			try {

					JPGPath = V.myWall.JPGName[screenno];
					bPNGx = V.myWall.bPNGx[screenno];
					bPNGy = V.myWall.bPNGy[screenno];
					bPNGoption = V.myWall.bPNGOption[screenno];
					bPNGrotate = V.myWall.bPNGrotate[screenno];
					clipPath = V.myWall.clipPath[screenno];
					setalbum = V.myWall.setalbum[screenno];
					thumb = V.myWall.setNo[screenno];
				
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}



	/**
	 * Same flow as the V.myWall version but against the given slot. Here a missing user image
	 * clears this object's JPGPath, and only the album branch catches NullPointerException.
	 */
	public void setWall(Context context, int screenNo, ClassWall v_myWall){  // this 를 wallpaperservice 에 대입
		if(screenNo>0&&screenNo<SET_COUNT){ // 하나만 지정 
			String _JPGPath=JPGPath;
			int _bPNGx=bPNGx;
			int _bPNGy=bPNGy;
			int _bPNGOption=bPNGoption;
			int _bPNGrotate=bPNGrotate;
		
			v_myWall.clipPath[screenNo]=clipPath;
			v_myWall.setWall(screenNo, _JPGPath, null, _bPNGx, _bPNGy);
			v_myWall.bPNGOption[screenNo]=_bPNGOption;
			v_myWall.bPNGrotate[screenNo]=_bPNGrotate;
			v_myWall.setNo[screenNo]=thisFile;
			v_myWall.setalbum[screenNo]=setalbum;
			if(JPGPath!=null&&JPGPath.equals("")==false){ //적용할때 파일을 체크후 속성 갱신
				File tmpfile= new File(PATH_USERJPG+JPGPath);
				if(tmpfile.exists()==true){
					tmpfile.setLastModified(System.currentTimeMillis());							
				}else{
					JPGPath=null;
				}
			}
			if(clipPath!=0){
				File tmpfile= new File(PATH_CLIP+clipPath);
				if(tmpfile.exists()==true){
					tmpfile.setLastModified(System.currentTimeMillis());							
				}else{
					clipPath=0;
					v_myWall.clipPath[screenNo] = clipPath;
				}							
			}
			if(thisFile>0){
				File tmpfile = new File(PATH_SET + thisFile);
				if (tmpfile.exists() == true) {
					tmpfile.setLastModified(System.currentTimeMillis());
				}
				
				tmpfile = new File(PATH_THUMB+ thisFile);
				if (tmpfile.exists() == true) {
					tmpfile.setLastModified(System.currentTimeMillis());
				}
				
				if(setalbum!=null&&setalbum.equals("")==false
						&&setalbum.startsWith("http")==true){
					v_myWall.setAlbum[screenNo]=new ClassSetAlbum(context);
					v_myWall.setAlbum[screenNo].readFromFile(setalbum);
					v_myWall.setalbum[screenNo]=setalbum;
				}else{
					File albumfile=new File(PATH_SETALBUM+ thisFile);
					try {
						if(albumfile.exists()==true){
							// Unlike the V.myWall version, the slot's setalbum string is not
							// replaced here; it keeps the value copied above.
							v_myWall.setAlbum[screenNo]=new ClassSetAlbum(context);
							v_myWall.setAlbum[screenNo].readFromFile(PATH_SETALBUM+ thisFile);
						}else{
							v_myWall.setAlbum[screenNo]=null;
							v_myWall.setalbum[screenNo]=null;
						}
					} catch (NullPointerException e) {
						e.printStackTrace();
					}

				}
			}
		}				
	}
	
	
	
	/**
	 * No exception handling here, so a null v_myWall or slot array throws to the caller.
	 */
	public void readFromWall(int screenno, ClassWall v_myWall) { // 특정 스크린의 데이터 읽기 
		if(screenno>0&&screenno<SET_COUNT){
			
				JPGPath = v_myWall.JPGName[screenno];
				bPNGx = v_myWall.bPNGx[screenno];
				bPNGy = v_myWall.bPNGy[screenno];
				bPNGoption = v_myWall.bPNGOption[screenno];
				bPNGrotate = v_myWall.bPNGrotate[screenno];
				clipPath = v_myWall.clipPath[screenno];
				thumb = v_myWall.setNo[screenno];
				setalbum = v_myWall.setalbum[screenno];
			
		}
	}	
	
	/**
	 * Returns false for a non-numeric name, and also when readFromFile(long) throws
	 * NumberFormatException on a bad numeric field, because the catch covers that call too; for
	 * example "12x" gives false.
	 */
	public boolean readFromFile(String _long_filename) { 
		boolean read=false;
		try{
			long filename = Long.valueOf(_long_filename);
			read=readFromFile(filename);
		}catch(NumberFormatException e){
		}
		return read;
	}	
	
	/**
	 * Returns false if the file is missing or unreadable. Only thisFile, JPGPath, clipPath and
	 * setalbum are reset first, so numeric keys absent from the file keep their previous values.
	 */
	public boolean readFromFile(long _filename) {
		try {
			File tmpfile=new File(PATH_SET+_filename);
			if(tmpfile.exists()==false){
				LOG("readFromFile : fileNotFound 1");
				return false;
			}else{
				thisFile=_filename;
				JPGPath="";
				clipPath=0;
				setalbum="";
			}
			FileReader fr = new FileReader(PATH_SET+_filename);
			BufferedReader br = new BufferedReader(fr);
			String totalline=null;
			String line;
			try {
				while ((line = br.readLine()) != null) {
					totalline+=line;
				}
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			try {
				// For example "JPGPath,a;bPNGx,10;" splits into ["JPGPath,a", "bPNGx,10"], then
				// each entry splits into key and value.
				String [] splitline = totalline.split(";");
				String [] var_val;
				if(splitline.length<1){
					return true;
				}
				for(int i=0;i<splitline.length;i++){
					var_val=splitline[i].split(",");		
					// Entries without exactly two comma parts are skipped: a value containing a
					// comma, or an empty value such as "setalbum," (split drops the trailing empty
					// part).
					if(var_val.length==2){
						// the first entry carries the "null" prefix left by concatenating onto a null string
						var_val[0]=var_val[0].replace("null", "");
					for(int j=0;j<this.SETPREF.length;j++){
						if(var_val[0].equals(SETPREF[j])){
							// The text "null", which writeToFile writes for a null String field,
							// is skipped so the field keeps its reset value.
							if(var_val[1]!=null&&var_val[1]!=""&&var_val[1].equals("null")==false){
								switch(j){
								case 0:
									// URLs are kept whole; for other values every ".j" substring
									// is removed.
									if(var_val[1].startsWith("http")){
										JPGPath=var_val[1];
									}else{
										JPGPath=var_val[1].replace(".j", "");
									}
									break;
								case 1:
									bPNGx=Integer.valueOf(var_val[1]);
									break;
								case 2:
									bPNGy=Integer.valueOf(var_val[1]);
									break;
								case 3:
									bPNGoption=Integer.valueOf(var_val[1]);
									break;
								case 4:
									bPNGrotate=Integer.valueOf(var_val[1]);
									break;
								case 5:
									clipPath=Long.valueOf(var_val[1]);
									break;
								case 6:
									thumb=Long.valueOf(var_val[1]);
									break;
								case 7:
									setalbum=""+var_val[1];
									break;
								}
							}
							// Stops scanning SETPREF after the first matching key, even if its
							// value was skipped.
							break;
						}
					} // for loop j
					} // if var_val.length==2
				}// for loop i
				return true;
			}catch(NullPointerException e) {
				e.printStackTrace();
				return false;
			}

		} catch (FileNotFoundException e) {
			LOG("readFromFile: fileNotFound 2");
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Replaces any existing file. The thumb key always stores _filename rather than the thumb
	 * field, and thisFile is not updated. A write failure is only logged.
	 */
	public void writeToFile(long _filename) {
		try {
			if(new File(PATH_SET+_filename).exists()==true){
				new File(PATH_SET+_filename).delete();
			}
			FileWriter writer = new FileWriter(PATH_SET+_filename );
			writer.write(SETPREF[0]+","+JPGPath+";");
			writer.write(SETPREF[1]+","+bPNGx+";");
			writer.write(SETPREF[2]+","+bPNGy+";");
			writer.write(SETPREF[3]+","+bPNGoption+";");
			writer.write(SETPREF[4]+","+bPNGrotate+";");
			writer.write(SETPREF[5]+","+clipPath+";");
			writer.write(SETPREF[6]+","+_filename+";");
			writer.write(SETPREF[7]+","+setalbum+";");
			writer.flush();
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
			LOG("write error "+SETPREF[0]+","+JPGPath+";");
		}
	}
	/**
	 * All messages go out at error level under TAG.
	 */
	public void LOG(String message){
		Log.e(TAG, message);
	}
}
