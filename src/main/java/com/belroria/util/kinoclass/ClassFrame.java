/*
 * Holds one clip's frame list as five parallel lists (directory number, frame file number,
 * optional PNG path, delay and caption), indexed by frame position, with length kept in step by
 * the add, remove and clear methods. readFromFile fills the lists from the semicolon-separated
 * text file under V.path1/frame/<clip>. When that file is missing or too short, it instead builds
 * them from the file names in V.path1/clip/<clip>, renaming image files to bare frame numbers on
 * the way. writeToFile writes the same text format back. Getters return fixed defaults for an
 * index outside the lists, and setters ignore such an index.
 */
package com.belroria.util.kinoclass;

import android.util.Log;

import com.belroria.mywallpaper.V;
import com.belroria.util.networkbitmap.VLib;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ClassFrame {

	/**
	 * Directory number of each frame; index i in every list here refers to the same frame.
	 */
	public List<Long> Dir;				 //  dir name
	/**
	 * Frame file number: the frame's image is the file of this name inside the clip folder, as
	 * getFirstPath in ClassListOfClip builds it.
	 */
	public List<Integer> No; 			 // file Name      
	/**
	 * Null when a frame has none; it is stored as the text null in the frame file and mapped back
	 * to null on reading.
	 */
	public List<String> aPNGPath;
	/**
	 * Per-frame delay, 100 unless a caller supplies another value.
	 */
	public List<Integer> delayTime;
	/**
	 * Kept in memory only: the frame file has no caption column, so captions do not survive a save
	 * and reload.
	 */
	public List<String> caption;
	/**
	 * Equals the size of each list as long as only add, remove and clear change them.
	 */
	public int length = 0;
	private final String TAG= "ClassFrame";

	public ClassFrame()
	{
		Dir =			new ArrayList<Long>();
		No =			new ArrayList<Integer>();
		aPNGPath =		new ArrayList<String>();
		delayTime =		new ArrayList<Integer>();
		caption =		new ArrayList<String>();
	}
	

	/**
	 * Writes length;dirs;numbers;pngs;delays to V.path1/frame/<framefilename>, with each column
	 * comma-separated. The directory column repeats framefilename for every frame instead of
	 * reading Dir. Example: frames 3 and 4 with no PNGs, default delays and framefilename 7 give
	 * 2;7,7;3,4;null,null;100,100. Each loop stops one item short so the last item is written with
	 * the column's ';' terminator; the final column has none.
	 */
	public void writeToFile(long framefilename) 
	{
		try 
		{
		    // Opening the writer truncates the file, so with length 0 the file is left empty and
		    // the next readFromFile deletes it as too short.
		    FileWriter writer = new FileWriter(V.path1+"/frame/"+framefilename);  
		    if(length > 0)
		    {
			    writer.write(length+";");
			    int i;
			    for(i = 0; i<length-1; i++)
			    	writer.write(framefilename+",");
			    writer.write(framefilename+";");
			    for(i = 0; i<length-1; i++)
			    	writer.write(getNo(i)+",");
			    writer.write(getNo(i)+";");
			    for(i = 0; i<length-1; i++)
			    	writer.write(getPNG(i)+",");
			    writer.write(getPNG(i)+";");
			    for(i = 0; i<length-1; i++)
			    	writer.write(getDelayTime(i)+",");
			    writer.write(getDelayTime(i)+"");
			    writer.close();  
		    }
		    else
		    {
			    writer.close();
		    }
		} 
		catch (IOException ex) 
		{
			ex.printStackTrace();
		}	
	}
	
	/**
	 * Appends to the current lists without clearing them, so it should run on a new or cleared
	 * object. The frame file is read only when it and the clip folder both exist; otherwise the
	 * folder scan rebuilds the list without writing a frame file.
	 */
	public void readFromFile(long clipPath)
	{
	    File configfile = new File(V.path1+"/frame/"+clipPath);
	    File clippath = new File(V.path1+"/clip/"+clipPath);
    	// A frame file of 20 bytes or fewer is deleted and the File recreated, so the check below
    	// fails and the clip folder is scanned instead.
    	if(configfile.exists() == true && configfile.length() <= 20)
    	{
    		configfile.delete();
    		configfile = new File(V.path1+"/frame/"+clipPath);
    	}
	    if(configfile.exists() == true && configfile.length() > 20 && clippath.exists() == true)
	    {
			try
			{
				LOG("classFrame:readFromFile, read frame file");
				FileReader fileReader = new FileReader(configfile);
	            BufferedReader reader = new BufferedReader(fileReader);
	            // Starting from null makes the concatenation prefix the text null, and line breaks
	            // are dropped: a file holding 2;7,7;3,4;null,null;100,100 becomes null2;7,7;...
	            // here.
	            String totalline = null;
	            while(true)
	            {
	            	String line = reader.readLine();
	            	if(line == null)
	            	{
		                break;
	            	}
	            	totalline+=line;
	            }
	            reader.close();
	            String[] splitline = totalline.split(";");
              
	            // Any field count other than five leaves the lists unchanged.
	            if(splitline.length != 5)
	            {
	            	return;
	            }
	            // Removing the null prefix turns the first field back into the count, e.g. null2
	            // into 2.
	            int framelength = Integer.valueOf(splitline[0].replace("null", ""));
	            if(framelength > 0)
	            {
	                
	            	String[] DirTemp = splitline[1].split(",");
	                String[] NoTemp = splitline[2].split(",");
	                String[] aPNGPathTemp = splitline[3].split(",");
	                String[] delayTimeTemp = splitline[4].split(",");
	                
	                // Every column must hold exactly framelength items, otherwise nothing is
	                // added.
	                if(	   DirTemp.length != framelength 
	                	|| NoTemp.length != framelength 
	                	|| aPNGPathTemp.length != framelength
	                	|| delayTimeTemp.length != framelength)
	                {
	                	return;
	                }
	                long dir;
	                int no;
	                String pngPath;
	                int delay;
	                // A parse error part way through throws to the catch below, so frames added
	                // before it remain in the lists.
	                for(int j = 0; j<framelength; j++)
	                {
	                	dir = Long.valueOf(DirTemp[j]);
	                	no = Integer.valueOf(NoTemp[j]);
	                	pngPath = null;
	                	if(aPNGPathTemp[j].equals("null") == false)
	                	{
	                		pngPath = aPNGPathTemp[j];
	                	}
	                	delay = Integer.valueOf(delayTimeTemp[j]);
	                	add(dir, no, pngPath, delay);
	                }
	            }
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
	    }
		else
		{
			LOG("classFrame:clippath="+clippath.getName());
			if(clippath.exists() == true)
			{
				LOG("classFrame:readFromFile:noframefile, read clip");
				// Frames are added in the order VLib.sortByName leaves the array in, which becomes
				// the frame order.
				File frame[] = clippath.listFiles(); 
				VLib.sortByName(frame);
				int clip_i;
                for(File clip : frame)
                {
                	if(clip.getName().equals("Thumbs.db") == true || clip.getName().equals("-1"))
                	{
                		(new File(clippath+"/"+clip.getName())).delete();
                	}
                	// a plain numeric name is already a frame number, even if it holds the clip's digits
                	else if((clip.getName().contains(clipPath+"") == true && !clip.getName().matches("[0-9]+"))
                			|| clip.getName().contains("-") == true
                			|| clip.getName().contains(".") == true
                			|| clip.getName().contains("_") == true
                			|| clip.getName().contains(".jpg") == true
                			|| clip.getName().contains(".JPG") == true
                			|| clip.getName().contains(".png") == true
                			|| clip.getName().contains(".PNG") == true
                			|| clip.getName().contains(".jpeg") == true
                			|| clip.getName().contains(".JPEG") == true)
                	{
                		try
            			{
                			// Example for clip 12 and file 12_frame3.png: removing 12 leaves
                			// _frame3.png, keeping only digits gives 3, and the file is renamed to
                			// clip/12/3. If no digits remain, Integer.valueOf throws and the file
                			// is skipped without being renamed.
                			String name = clip.getName().replace(clipPath+"", "");
                			clip_i = Integer.valueOf(name.replaceAll("[^0-9]", ""));
                    		clip.renameTo(new File(V.path1+"/clip/"+clipPath+"/"+clip_i));
                    		// The frame is added with the default delay whether or not renameTo
                    		// succeeded.
                    		add(clipPath, clip_i);
            			}
            			catch(NumberFormatException e) 
            			{  
            			} 
                	}
                	else
                	{
            			try
            			{
            				// Any other name is used as the frame number as it stands; a
            				// non-numeric name is skipped.
            				add(clipPath, Integer.valueOf(clip.getName()));
            			}
            			catch(NumberFormatException e) 
            			{  
            			} 
                	}
                }
			}
		}    
	}
	
	/**
	 * Joins the frame numbers with commas, e.g. 3, 4 and 9 give 3,4,9; with no frames the result
	 * is the empty string.
	 */
	public String fileNoToString()
	{
		String result = "";
		for(int i = 0; i<No.size(); i++)
		{
			if(i == 0)
			{
				result+=No.get(i);
			}
			else
				result+=","+No.get(i);
		}
		return result;
	}
	
	/**
	 * Each add overload appends to all five lists and increments length so they stay in step; an
	 * unspecified PNG path and caption are null and the delay is 100.
	 */
	public void add(long dir, int no)
	{
		length++;
		Dir.add(dir);
		No.add(no);
		aPNGPath.add(null);
		delayTime.add(100);
		caption.add(null);
	}
	
	public void add(long dir, int no, String pngpath)
	{
		length++;
		Dir.add(dir);
		No.add(no);
		aPNGPath.add(pngpath);
		delayTime.add(100);
		caption.add(null);
	}
	
	public void add(long dir, int no, int delaytime)
	{
		length++;
		Dir.add(dir);
		No.add(no);
		aPNGPath.add(null);
		delayTime.add(delaytime);
		caption.add(null);
	}
	
	public void add(long dir, int no, String pngpath, int delaytime)
	{
		length++;
		Dir.add(dir);
		No.add(no);
		aPNGPath.add(pngpath);
		delayTime.add(delaytime);
		caption.add(null);
	}
	
	/**
	 * no is a list index, not a frame file number; an index at or past length is ignored.
	 */
	public void remove(int no)
	{
		if(no < length && length > 0)
		{
			length--;
			Dir.remove(no);
			No.remove(no);
			aPNGPath.remove(no);
			delayTime.remove(no);
			caption.remove(no);
		}
	}
	
	/**
	 * The lists are emptied but kept, so the object can be filled again with add or readFromFile.
	 */
	public void clear()
	{
		length = 0;
	    try {
	    	if(Dir != null)
	    	{
	    		Dir.clear();
	    	}
	    	if(No != null)
	    	{
	    		No.clear();
	    	}	
	    	if(aPNGPath != null)
	    	{
	    		aPNGPath.clear();
	    	}
	    	if(delayTime != null)
	    	{
	    		delayTime.clear();
	    	}
	    	if(caption != null)
	    	{
	    		caption.clear();
	    	}

		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	public String getPNG(int no)
	{
		if(no >= 0 && no < aPNGPath.size())
		return aPNGPath.get(no);
		return null;
	}
	
	public void setPNG(int no, String pngpath)
	{
		if(no >= 0 && no < aPNGPath.size())
		{
			aPNGPath.set(no, pngpath);
		}
	}
	
	/**
	 * An index out of range gives the default delay of 100.
	 */
	public int getDelayTime(int no)
	{
		if(no >= 0 && no < Dir.size())
		return delayTime.get(no);
		return 100;
	}
	
	public void setDelayTime(int no, int time)
	{
		if(no >= 0 && no < delayTime.size())
		{
			delayTime.set(no, time);
		}
	}
	
	public long getDir(int no)
	{
		if(no >= 0 && no < Dir.size())
		return Dir.get(no);
		// -1 marks an index out of range; getNo uses the same value.
		return -1;
	}
	
	public void setDir(int no, long d)
	{
		if(no >= 0 && no < Dir.size())
		{
			Dir.set(no, d);
		}
	}
	
	public int getNo(int no)
	{
		if(no >= 0 && no < No.size())
		return No.get(no);
		return -1;
	}
	
	public void setNo(int no, int noName)
	{
		if(no >= 0 && no < No.size())
		{
			No.set(no, noName);
		}
	}
	
	public String getCaption(int no)
	{
		if(no >= 0 && no < caption.size())
		return caption.get(no);
		return null;
	}
	
	public void setCaption(int no, String cap)
	{
		if(no >= 0 && no < No.size())
		{
			caption.set(no, cap);
		}
	}
	
	/**
	 * Replaces every field of an existing frame and resets its caption to null; frameno outside 0
	 * to length-1 is ignored.
	 */
	public void setFrame(int frameno, long dir, int no, String png, int delaytime)
	{
		if(frameno >= 0 && frameno < length)
		{
			Dir.set(frameno, dir);
			No.set(frameno, no);
			aPNGPath.set(frameno, png);
			delayTime.set(frameno, delaytime);
			caption.set(frameno, null);
		}
	}
	
	/**
	 * Every message is logged at error level under the ClassFrame tag.
	 */
	public void LOG(String message) {
		Log.e(TAG, message);
	}

}
