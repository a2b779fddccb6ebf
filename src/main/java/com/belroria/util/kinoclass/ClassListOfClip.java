/*
 * Keeps the list of clips as parallel lists: a clip directory number, a bitmap and a ClassFrame
 * frame list per clip, with Length counting the clips. add fills only dirNo and dirBitmap. Frame
 * lists are built separately, all at once by LoadAllFrameList, which reads each clip's frame file
 * or scans its folder, or one clip at a time by WriteNewFrameList. The save methods write frame
 * lists back in the length;dirs;numbers;pngs;delays format that ClassFrame reads. Lookups by clip
 * number or screen number search dirNo and use the same index in the other lists, so the lists
 * have to stay in the same order.
 */
package com.belroria.util.kinoclass;

import android.graphics.Bitmap;

import com.belroria.mywallpaper.V;
import com.belroria.util.networkbitmap.VLib;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ClassListOfClip {

	/**
	 * Counts the clips in dirNo and dirBitmap; frame can be shorter than this or null.
	 */
	public int Length = 0;
	public List<Long> dirNo = new ArrayList<Long>();
	public List<Bitmap> dirBitmap = new ArrayList<Bitmap>();
	public List<ClassFrame> frame = new ArrayList<ClassFrame>();

	/**
	 * frame is not extended here, so a newly added clip has no ClassFrame until the frames are
	 * loaded or WriteNewFrameList adds one.
	 */
	public void add(long dir1, Bitmap bitmap1)
	{
		dirNo.add(dir1);
		dirBitmap.add(bitmap1);
		Length++;
	}
	
	/**
	 * Builds the path of the clip's first frame file, e.g. dir 12 with first frame number 3 gives
	 * V.path1/clip/12/3; an index out of range gives an empty string.
	 */
	public String getFirstPath(int no)
	{
		if(no < dirNo.size() && no >= 0)
		return V.path1+"/clip/"+dirNo.get(no)+"/"+frame.get(no).getNo(0);
		
		return "";
	}

	public void remove(int no)
	{
		try
		{
			if(no < Length && no >= 0)
			{
				dirNo.remove(no);
				// frames may be unloaded or fewer than Length; the other lists still lose the clip
				if(frame != null && no < frame.size()){ frame.get(no).clear(); frame.remove(no); }
				// The bitmap is recycled before its entry is removed, so callers must not keep
				// drawing it.
				try{if(dirBitmap.get(no) != null)dirBitmap.get(no).recycle();dirBitmap.set(no, null);}catch(NullPointerException e){e.printStackTrace();}
				dirBitmap.remove(no);
				Length--;
			}
		}
		catch(IndexOutOfBoundsException e){e.printStackTrace();}
		catch(NullPointerException e){e.printStackTrace();}
	}
	
	/**
	 * Recycles every bitmap and then sets all three lists to null, so dirNo, dirBitmap and frame
	 * must be assigned again before add or the lookups are used; LoadAllFrameList recreates only
	 * frame.
	 */
	public void clear()
	{
		Length = 0;
	    try 
	    {
	    	if(dirNo != null)
	    	{
	    		dirNo.clear();
	    	}
	    	if(dirBitmap != null)
	    	{
	    		for(int i = 0; i<dirBitmap.size(); i++)
	    		{
		    		try{if(dirBitmap.get(i) != null)dirBitmap.get(i).recycle();dirBitmap.set(i, null);}catch(NullPointerException e){e.printStackTrace();}
	    		}
	    		dirBitmap.clear();
	    	}
	    	if(frame != null)
	    	{
	    		frame.clear();
	    	}
	    	dirNo = null;
	    	dirBitmap = null;
	    	frame = null;
		} 
	    catch (NullPointerException e) 
	    {
			e.printStackTrace();
		}
	    // System.gc only asks the runtime to collect; it does not guarantee that memory is freed.
	    System.gc();
	}
	
	/**
	 * Returns null for an index at or past Length, or past the end of dirBitmap.
	 */
	public Bitmap getBitmap(int no)
	{
		Bitmap bitmap = null;
		if(no < Length)
		{
			try {
				bitmap = dirBitmap.get(no);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}
	
	/**
	 * The previous bitmap is recycled, so it must not be used after this call.
	 */
	public void setBitmap(int no, Bitmap bitmap)
	{
		if(no < Length)
		{
			try {
				if(dirBitmap.get(no) != null)dirBitmap.get(no).recycle();
				dirBitmap.set(no, bitmap);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * -1 when no is at or past Length.
	 */
	public long getClipDir(int no)
	{
		if(no < Length)
		return dirNo.get(no);
		return -1;
	}
	
	/**
	 * Returns the ClassFrame at the index where dirNo holds clipNo. If frame is shorter than that
	 * index, the IndexOutOfBoundsException triggers a full LoadAllFrameList and one more search.
	 * Returns null when no clip matches.
	 */
	public ClassFrame getFrameFromClipNo(long clipNo)
	{
		try
		{
			for(int i = 0; i<Length; i++)
			{
				if(getClipDir(i) == clipNo)
				{
					return frame.get(i);
				}
			}
		}
		catch(IndexOutOfBoundsException e)
		{
			LoadAllFrameList();
			for(int i = 0; i<Length; i++)
			{
				if(getClipDir(i) == clipNo)
				{
					return frame.get(i);
				}
			}
		}
		return null;
	}
	
	/**
	 * V.myWall.clipPath maps a screen number to a clip directory number; the result is that clip's
	 * index here, or -1 if no clip matches.
	 */
	public int screenNoToClipList(int screenNo)
	{
		long clipno = V.myWall.clipPath[screenNo];
		for(int i = 0; i<Length; i++)
		{
			if(getClipDir(i) == clipno)
			{
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Same search as screenNoToClipList, returning the clip's bitmap, or null when no clip
	 * matches.
	 */
	public Bitmap screenNoToClipListBitmap(int screenNo)
	{
		long clipno = V.myWall.clipPath[screenNo];
		for(int i = 0; i<Length; i++)
		{
			if(getClipDir(i) == clipno)
			{
				return dirBitmap.get(i);
			}
		}
		return null;
	}
	
	/**
	 * Appends a new ClassFrame at the end of frame, so it sits at the index of its clip only when
	 * frame already holds one entry per earlier clip. The entry is filled and saved only when the
	 * clip has a folder but no frame file yet; otherwise it stays empty.
	 */
	public void WriteNewFrameList(long vpath2, int realspeed)
	{   
		if(frame == null)
		{
			frame = new ArrayList<ClassFrame>();
		}
		frame.add(new ClassFrame());
		
	    File configfile = new File(V.path1+"/frame/"+vpath2);
	    File clippath = new File(V.path1+"/clip/"+vpath2);
	    
	    if(configfile.exists() == false && clippath.exists() == true)
	    {
	    	// loading file path list
	    	File clip[] = clippath.listFiles(); 
	    	VLib.sortByName(clip);
	    	for(File f : clip)
	    	{
		    	// Each file name is parsed as a plain frame number, and each frame gets realspeed
		    	// as its delay. A non-numeric name throws NumberFormatException, which is not
		    	// caught here.
		    	frame.get(frame.size()-1).add(vpath2, Integer.valueOf(f.getName()), realspeed);
	    	}
	    	// Saves the entry just filled to the frame file named vpath2.
	    	SaveOneFrameInfo(vpath2, frame.size()-1);
	    }
	}
	
	
	/**
	 * Rebuilds frame with one ClassFrame per clip in dirNo order, so its indexes line up with
	 * dirNo and dirBitmap.
	 */
	public void LoadAllFrameList()
	{   
		if(frame != null)
		{
			frame.clear();
		}
		frame = null;
		
		File del_frame = new File(V.path1+"/frame/-1");
		if(del_frame.exists() == true)
		{
			del_frame.delete();
		}
		
		System.gc();
		
		frame = new ArrayList<ClassFrame>();
		
		File configfile;
	    File clippath;
		for(int i = 0; i<Length; i++)
		{
			// The entry is added before its file is read, so a clip skipped by continue still has
			// an empty ClassFrame at its index.
			frame.add(new ClassFrame());
		    configfile = new File(V.path1+"/frame/"+getClipDir(i));
		    clippath = new File(V.path1+"/clip/"+getClipDir(i));
		    
	    	// Frame files of 20 bytes or fewer are deleted so that the folder scan below rebuilds
	    	// the clip's list.
	    	if(configfile.exists() == true && configfile.length() <= 20)
	    	{
	    		configfile.delete();
	    		configfile = new File(V.path1+"/frame/"+getClipDir(i));
	    	}
		    if(configfile.exists() == true && configfile.length() > 20 && clippath.exists() == true)
		    {
				try
				{
					int j;
					FileReader fileReader = new FileReader(configfile);
		            BufferedReader reader = new BufferedReader(fileReader);
		            String totalline = null;
		            String line;
		            while((line = reader.readLine()) != null)
		            	totalline+=line;
		            reader.close();
		            String[] splitline = totalline.split(";");
	              
		            if(splitline.length != 5)
		            {
		            	continue;
		            }
	                ClassFrame frame = this.frame.get(i);
	                
		            // totalline started as null, so the first field carries a null prefix, e.g.
		            // null2, which is removed to give the count.
		            int framelength = Integer.valueOf(splitline[0].replace("null", ""));
		            if(framelength != 0)
		            {
		                String[] DirTemp = splitline[1].split(",");
		                String[] NoTemp = splitline[2].split(",");
		                String[] aPNGPathTemp = splitline[3].split(",");
		                String[] delayTimeTemp = splitline[4].split(",");
		                
		                boolean replaceFrameFile = false;
		                if(	   DirTemp.length != framelength 
		                	|| NoTemp.length != framelength 
		                	|| aPNGPathTemp.length != framelength
		                	|| delayTimeTemp.length != framelength)
		                {
		                	continue;
		                }
		                long dir;
		                int no;
		                String pngPath;
		                int delay;
				    	for(j = 0; j<framelength; j++)
			            {
		                	dir = Long.valueOf(DirTemp[j]);
		                	no = Integer.valueOf(NoTemp[j]);
		                	pngPath = null;
		                	if(aPNGPathTemp[j].equals("null") == false)
		                	{
		                		pngPath = aPNGPathTemp[j];
		                	}
		                	delay = Integer.valueOf(delayTimeTemp[j]);
		                	// Frames stored under a different directory number are taken over with
		                	// this clip's number, and the file is rewritten afterwards so its
		                	// contents match the clip it is stored under.
		                	if(getClipDir(i) == dir)
		                	{
		                		this.frame.get(i).add(dir, no, pngPath, delay);
		                	}
		                	else
		                	{
		                		replaceFrameFile = true;
		                		this.frame.get(i).add(getClipDir(i), no, pngPath, delay);
		                	}
			            }
		                if(replaceFrameFile == true)
		                {
		                	// The static save names the file by getDir(0), which is now this
		                	// clip's number.
		                	SaveOneFrameInfo(this.frame.get(i));
		                }
		            }
		            else
		            {
		            	return;
		            }
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
		    }
		    else if(clippath.exists() == true)
		    {
		    	File[] files = clippath.listFiles(); 
		    	VLib.sortByName(files);
		    	int clip_i;
		    	for(File f : files)
		    	{
		    		if(f.getName().equals("Thumbs.db") == true || f.getName().equals("-1") == true)
		    		{
		    			(new File(clippath+"/"+f.getName())).delete();
		    		}
		    		else if(f.getName().contains(getClipDir(i)+"") == true
		    				|| f.getName().contains("-") == true
		    				|| f.getName().contains(".") == true
		                	|| f.getName().contains("_") == true
		                	|| f.getName().contains(".jpg") == true
		                	|| f.getName().contains(".JPG") == true
		                	|| f.getName().contains(".png") == true
		                	|| f.getName().contains(".PNG") == true
		                	|| f.getName().contains(".jpeg") == true
		                	|| f.getName().contains(".JPEG") == true)
		    		{
		    			try
				    	{
		    				// Example for clip 12 and file 12-5.jpg: removing 12 leaves -5.jpg,
		    				// keeping only digits gives 5, and the file is renamed to clip/12/5.
		    				String name = f.getName().replace(getClipDir(i)+"", "");
		    				clip_i = Integer.valueOf(name.replaceAll("[^0-9]", ""));
				    		f.renameTo(new File(V.path1+"/clip/"+getClipDir(i)+"/"+clip_i));
				    		this.frame.get(i).add(getClipDir(i), clip_i);
				    	}
				    	catch(NumberFormatException e) { } 
		    		}
			    	else
			    	{
			    		try
				    	{
			    			this.frame.get(i).add(getClipDir(i), Integer.valueOf(f.getName()));
				    	}
				    	catch(NumberFormatException e) { }
			    	}
		    	}
		    }
		}
	}
	
	/**
	 * framefilename is an index into frame, not a file name; the entry at that index is written to
	 * V.path1/frame/<vpath2>, and the loop runs exactly once. An empty entry leaves the file
	 * truncated to zero bytes.
	 */
	public void SaveOneFrameInfo(long vpath2, int framefilename) 
	{
		for(int j = framefilename; j<=framefilename; j++)
		{	
			try 
			{
			    ClassFrame f = frame.get(j);
			    FileWriter writer = new FileWriter(V.path1+"/frame/"+vpath2);
			    if(f.length <= 0)
			    {
					writer.close();
					return;
			    }
			    writer.write(f.length+";");
			    int i;
			    for(i = 0; i<f.length-1; i++)
			    	writer.write(f.getDir(i)+",");
			    // Unlike ClassFrame.writeToFile, the directory column holds each frame's own Dir
			    // value.
			    writer.write(f.getDir(i)+";");
			    for(i = 0; i<f.length-1; i++)
			    	writer.write(f.getNo(i)+",");
			    writer.write(f.getNo(i)+";");
			    for(i = 0; i<f.length-1; i++)
			    	writer.write(f.getPNG(i)+",");
			    writer.write(f.getPNG(i)+";");
			    for(i = 0; i<f.length-1; i++)
			    	writer.write(f.getDelayTime(i)+",");
			    writer.write(f.getDelayTime(i)+"");
			    writer.close();  
			} 
			catch (IOException ex) 
			{
				ex.printStackTrace();
			}	
		}
	}
	
	/**
	 * Writes a frame list to the file named by its first frame's directory number; a null or empty
	 * list writes nothing and leaves any existing file untouched.
	 */
	public static void SaveOneFrameInfo(ClassFrame f) 
	{
		try 
		{
			if(f == null || f.length <= 0)
			{
				return;
			}
		    FileWriter writer = new FileWriter(V.path1+"/frame/"+f.getDir(0));
		    writer.write(f.length+";");
		    int i;
		    for(i = 0; i<f.length-1; i++)
		    	writer.write(f.getDir(i)+",");
		    writer.write(f.getDir(i)+";");
		    for(i = 0; i<f.length-1; i++)
		    	writer.write(f.getNo(i)+",");
		    writer.write(f.getNo(i)+";");
		    for(i = 0; i<f.length-1; i++)
		    	writer.write(f.getPNG(i)+",");
		    writer.write(f.getPNG(i)+";");
		    for(i = 0; i<f.length-1; i++)
		    	writer.write(f.getDelayTime(i)+",");
		    writer.write(f.getDelayTime(i)+"");
		    writer.close();  
		} 
		catch (IOException ex) 
		{
			ex.printStackTrace();
		}	
	}
	
	/**
	 * An empty ClassFrame is written as "0;-1;-1;null;100" from the getters' out-of-range
	 * defaults; that is 16 bytes, so the next load deletes it. When frame has fewer entries than
	 * Length, the IndexOutOfBoundsException skips that clip before its file is opened.
	 */
	public void SaveFrameInfoBeforeClearAllFrameList()
	{
		for(int j = 0; j<Length; j++)
		{	
			try 
			{
				// The file is named by the clip's directory number, even when the frame's stored
				// directory numbers differ.
				long vpath2 = getClipDir(j);
				
			    ClassFrame f = frame.get(j);
			    FileWriter writer = new FileWriter(V.path1+"/frame/"+vpath2);
			    writer.write(f.length+";");
			    int i;
			    for(i = 0; i<f.length-1; i++)
			    	writer.write(f.getDir(i)+",");
			    writer.write(f.getDir(i)+";");
			    for(i = 0; i<f.length-1; i++)
			    	writer.write(f.getNo(i)+",");
			    writer.write(f.getNo(i)+";");
			    for(i = 0; i<f.length-1; i++)
			    	writer.write(f.getPNG(i)+",");
			    writer.write(f.getPNG(i)+";");
			    for(i = 0; i<f.length-1; i++)
			    	writer.write(f.getDelayTime(i)+",");
			    writer.write(f.getDelayTime(i)+"");
			    writer.close();  
			}
			catch (IndexOutOfBoundsException e) 
			{
				e.printStackTrace();
			}
			catch (IOException ex) 
			{
				ex.printStackTrace();
			}	
		}
	}
	
	/**
	 * Drops all frame lists without saving them; SaveFrameInfoBeforeClearAllFrameList writes them
	 * out first, and LoadAllFrameList rebuilds them.
	 */
	public void clearAllFrameList()
	{   
		if(frame != null)
		{
			frame.clear();
		}
		frame = null;
	}

	
}
