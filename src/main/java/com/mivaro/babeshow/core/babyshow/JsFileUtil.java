/*
 * Loads a page list from a JavaScript config file into a shared TemplateBean, reshapes that list
 * to match the images picked in MainApplication's result list, and writes it back as a "var
 * pageArr =" JSON array. readTemplateList has to run first, because it sets the static context and
 * templateBean that updateJsFileB, updateJsFile, updateJsTXtFile and copy all read. The update
 * methods either keep the first template pages or repeat template pages cyclically, then call
 * writeData2Js; updateJsFile and updateJsTXtFile also replace templateBean.modellist with the list
 * they wrote. Other helpers copy config.js and photo2.zip out of the assets and unpack the zip
 * into the image loader's disk-cache directory.
 */
package com.mivaro.babeshow.core.babyshow;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.core.album.model.ImportImageItem;
import com.mivaro.babeshow.core.babyshow.model.PageData;
import com.mivaro.babeshow.core.babyshow.model.TemplateBean;
import com.mivaro.babeshow.utils.ImageCompress;
import com.mivaro.babeshow.utils.LogBabyShow;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 读取js的配置文件，获得该文件所包含的页面属性（包括图片url、图片旁的文字描述）
public class JsFileUtil {
	/**
	 * Set by readTemplateList; the other methods take the path as a parameter rather than reading
	 * this field.
	 */
	static String jsFilePath;
	/**
	 * Stored by readTemplateList. copy opens assets through it, and updateJsFileB casts it to
	 * BaseActivity, so it must be an activity context before either is called.
	 */
	static Context mContext;
	/**
	 * Shared page list. readTemplateList and readNewJsFile replace it with a new bean;
	 * updateJsFile and updateJsTXtFile swap in the list they have just written.
	 */
	static TemplateBean templateBean;

	/**
	 * Each call builds a fresh TemplateBean. On any read or parse error the stack trace is printed
	 * and the bean comes back holding only the pages added before the failure, possibly none.
	 */
	public static TemplateBean readTemplateList(Context context,
			String filePath) {
		mContext = context;
		jsFilePath = filePath;
		templateBean = new TemplateBean();
		
		InputStreamReader inputReader = null;
		BufferedReader bufReader = null;
		String line = "";
		String result = "";
		try {
			inputReader = new InputStreamReader(new FileInputStream(filePath));
			bufReader = new BufferedReader(inputReader);
			while ((line = bufReader.readLine()) != null){
				// Drops everything before the first "[" on a line, so a prefix such as "var
				// pageArr =" is stripped. For example, "var pageArr =[{" becomes "[{".
				if (line.contains("[")) {
					line = line.substring(line.indexOf("["), line.length());
				}
				// The check runs on what is left after the "[" trim, and a line containing "//"
				// anywhere contributes nothing at all.
				if (line.contains("//")) {
					line = "";
				}
				// Lines are trimmed and joined with no separator, so the whole file collapses into
				// one string before parsing.
				result += line.trim();
			}
			JSONArray jsonArray = new JSONArray(result);
			
			for (int i = 0; i < jsonArray.length(); i++) {
				PageData pageData = new PageData();
				// Each element must be an object with "src", "ratio" and "info". getString throws
				// for a missing key, and the catch then ends the loop, keeping the pages added so
				// far.
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				pageData.setSrc(jsonObject.getString("src"));
				pageData.setRatio(jsonObject.getString("ratio"));
				pageData.setInfo(jsonObject.getString("info"));
				templateBean.modellist.add(pageData);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputReader != null) {
				try {
					inputReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bufReader != null) {
				try {
					bufReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return templateBean;
	}
	/**
	 * Compresses every selected image into the disk cache and then writes the page list. Unlike
	 * updateJsFile, it never stores the written list back into templateBean.
	 */
	public static void updateJsFileB(String jsFilePath){
		ArrayList<ImportImageItem> resultList = MainApplication.getInstance()
				.getResultList();
		int selectSize = resultList.size();
		///  压缩图片
		for(int i=0;i<selectSize;i++){
			String fileName = resultList.get(i).getImage();
			// Only the name after the last "/" is kept, and the compressed copy goes into the
			// disk-cache directory, e.g. "/sdcard/DCIM/a.jpg" becomes "<cache>/a.jpg". Two
			// selected images with the same file name therefore share one target.
			fileName = fileName.substring(fileName.lastIndexOf("/") + 1,
					fileName.length());
			fileName = ImageLoader.getInstance().getDiskCache().getDirectory().getAbsolutePath() + "/" +fileName;
			File file2 = new File(fileName);

			// Deleting and then recreating the file hands compressFromPath an empty destination.
			if (file2.exists()) {
				file2.delete();
			}
			try {
				file2.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			com.mivaro.babeshow.utils.ImageCompress imageCompress = new ImageCompress(mContext);

			com.mivaro.babeshow.utils.ImageCompress.CompressOptions option = new ImageCompress.CompressOptions();
			option.filepath = resultList.get(i).getImage();
			option.destFile = file2;
			// The compressed size is bounded by the screen's width and height in pixels.
			option.maxWidth = ((BaseActivity)mContext).getWindowManager().getDefaultDisplay().getWidth();
			option.maxHeight = ((BaseActivity)mContext).getWindowManager().getDefaultDisplay().getHeight();
			imageCompress.compressFromPath(mContext, option);
		}
		int sourceCount = templateBean.modellist.size();
		// When the selection fits, the first selectSize pages get new sources in place, and any
		// pages beyond them are written unchanged. Example: 3 template pages and 2 images changes
		// pages 0 and 1, keeps page 2, and writes all 3.
		if(selectSize<=sourceCount){
			for (int i = 0; i < selectSize; i++) {
				ImportImageItem item = resultList.get(i);
				if (item.getSize() == null) {
					templateBean.modellist.get(i).setSrc(item.getImage());
				} else {
					templateBean.modellist.get(i)
							.setSrc("file://" + item.getImage());
				}
			}
			writeData2Js(templateBean.modellist, jsFilePath);
		}
		else if (sourceCount > 0) {
			ArrayList<PageData> tmpList = new ArrayList<PageData>(selectSize);
			String info = "";
			String ratio = "";
			for (int i = 0; i < selectSize; i++) {
				PageData pageData = new PageData();
				// i % sourceCount cycles through the template. With 3 pages and 5 images, info and
				// ratio come from pages 0, 1, 2, 0, 1.
				info = templateBean.modellist.get(i % sourceCount)
						.getInfo();
				ratio = templateBean.modellist.get(i % sourceCount)
						.getRatio();
				pageData.setInfo(info);
				pageData.setRatio(ratio);

				ImportImageItem item = resultList.get(i);
				if (item.getSize() == null) {
					pageData.setSrc(item.getImage());
				} else {
					pageData.setSrc("file://" + item.getImage());
				}
				tmpList.add(pageData);
			}
			writeData2Js(tmpList, jsFilePath);
		}
	
	}

	/**
	 * 根据张数更新jsfile
	 * @param jsFilePath
	 */
	public static void updateJsFile(String jsFilePath){
		// With an empty template nothing is written and templateBean is left untouched.
		int sourceCount = templateBean.modellist.size();
		LogBabyShow.d("updateJsfile=====sourceCount=" + sourceCount);
		ArrayList<ImportImageItem> resultList = MainApplication.getInstance()
				.getResultList();
		int selectSize = resultList.size();
		LogBabyShow.d("updateJsfile=====selectSize=" + selectSize);
		if(sourceCount>0){
			if(selectSize<=sourceCount){
				// Copies only the first selectSize pages, so the file and the new modellist both
				// hold exactly selectSize entries (3 pages and 2 images gives 2). After that
				// shrink, a later call with more images cycles over only the pages that remain.
				ArrayList<PageData> tmpList = creatTmpData(selectSize,templateBean.modellist);
				for (int i = 0; i < selectSize; i++) {
					ImportImageItem item = resultList.get(i);
					if (item.getSize() == null) {
						tmpList.get(i).setSrc(item.getImage());
					} else {
						tmpList.get(i).setSrc("file://" + item.getImage());
					}
				}
				writeData2Js(tmpList, jsFilePath);
				templateBean.modellist = tmpList;
			}
			else {
				ArrayList<PageData> tmpList = new ArrayList<PageData>(selectSize);
				String info = "";
				String ratio = "";
				for (int i = 0; i < selectSize; i++) {
					PageData pageData = new PageData();
					info = templateBean.modellist.get(i % sourceCount)
							.getInfo();
					ratio = templateBean.modellist.get(i % sourceCount)
							.getRatio();
					pageData.setInfo(info);
					pageData.setRatio(ratio);

					ImportImageItem item = resultList.get(i);
					if (item.getSize() == null) {
						pageData.setSrc(item.getImage());
					} else {
						pageData.setSrc("file://" + item.getImage());
					}
					tmpList.add(pageData);
				}
				writeData2Js(tmpList, jsFilePath);
				// The stored list grows to selectSize, and its src values already point at the
				// selected images.
				templateBean.modellist = tmpList;
			}
		}
	}

	/**
	 * 根据更改了的文字更新js文件后，直接更新实体类就行了
	 * 该更改要根据张数更新之后的实体类，如果直接更改之前的实体类，会导致其他文字混乱
	 * @param jsFilePath
	 * @param index
	 * @param story
	 */
	public static void updateJsTXtFile(String jsFilePath,int index,String story){
		// Meant to run after updateJsFile. In the first branch, the src values are copied from the
		// current modellist, so they are only correct if that method has already set them.
		int sourceCount = templateBean.modellist.size();

		ArrayList<ImportImageItem> resultList = MainApplication.getInstance()
				.getResultList();
		int selectSize = resultList.size();
		if(selectSize<=sourceCount){
			// index must be below selectSize, or get throws IndexOutOfBoundsException. Only that
			// page's info changes.
			ArrayList<PageData> tmpList = creatTmpData(selectSize,templateBean.modellist);
			tmpList.get(index).setInfo(story);
			writeData2Js(tmpList, jsFilePath);
			templateBean.modellist = tmpList;
		}
		else {
			// Rebuilds the list cyclically from the template, in the same way as updateJsFile's
			// larger-selection branch.
			ArrayList<PageData> tmpList = new ArrayList<PageData>(selectSize);
			String info = "";
			String ratio = "";
			for (int i = 0; i < selectSize; i++) {
				PageData pageData = new PageData();
				info = templateBean.modellist.get(i % sourceCount)
						.getInfo();
				ratio = templateBean.modellist.get(i % sourceCount)
						.getRatio();
				pageData.setInfo(info);
				pageData.setRatio(ratio);
				
				ImportImageItem item = resultList.get(i);
				if (item.getSize() == null) {
					pageData.setSrc(item.getImage());
				} else {
					pageData.setSrc("file://" + item.getImage());
				}
				tmpList.add(pageData);
			}
			writeData2Js(tmpList, jsFilePath);
			templateBean.modellist = tmpList;
		}
	}

	/**
	 * Opening the FileWriter with append false empties the file first. If getJsonData returns
	 * null, bf.write throws; the exception is caught and printed, and the file is left empty.
	 */
	private static void writeData2Js(ArrayList<PageData> PageList,
			String jsFilePath) {
		FileWriter file = null;
		BufferedWriter bf = null;
		
		String source = getJsonData(PageList);
		try {
			file = new FileWriter(jsFilePath, false);// 置为true是表明在原有文件上继续添加，不是true则覆盖原内容

			bf = new BufferedWriter(file);
			bf.write(source);
			
			file.flush();
			bf.flush();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (file != null) {
				try {
					file.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bf != null) {
				try {
					bf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}
	/**
	 * Builds new PageData objects, so later edits to the copy leave Origin's entries untouched.
	 * selectSize must not exceed Origin.size().
	 */
	private static ArrayList<PageData> creatTmpData(int selectSize,ArrayList<PageData> Origin){
		ArrayList<PageData> modellist = new ArrayList<PageData>();
		for (int i = 0; i < selectSize; i++) {
			PageData pageData = new PageData();
			pageData.setSrc(Origin.get(i).getSrc());
			pageData.setInfo(Origin.get(i).getInfo());
			pageData.setRatio(Origin.get(i).getRatio());
			modellist.add(pageData);
		}
		return modellist;
	}
	// 将templatebean写成json文件
	public static String getJsonData(ArrayList<PageData> modellist) {
		// readTemplateList removes this prefix again by cutting each line at its first "[". The
		// returned text is a single line.
		String strData = "var pageArr =";
		try {
			JSONArray jsonArrayMain = new JSONArray();
			for (PageData templateBean : modellist) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("src", templateBean.getSrc());
				jsonObject.put("ratio", templateBean.getRatio());
				jsonObject.put("info", templateBean.getInfo());
				jsonArrayMain.put(jsonObject);
			}
			return strData + jsonArrayMain.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			// Returns null on failure, which writeData2Js does not check for before writing.
			return null;
		}
	}
	
	/**
	 * 复制assets中的config.js文件到tmpFile
	 * 	
	 * @param tmpFile
	 */
	public static void copy(String tmpFile) {
		BufferedReader br = null;
		BufferedWriter bw = null;
		InputStreamReader ir = null;
		FileWriter write = null;
		try{
			// Relies on mContext, which readTemplateList set.
			ir = new InputStreamReader(mContext.getResources().getAssets().open("config.js"));
			
			br = new BufferedReader(ir);
			String temp = "";
			File file = new File(tmpFile);
			if(file.exists()){
				file.delete();
			}
			file.createNewFile();
			write = new FileWriter(file,false);
			bw = new BufferedWriter(write);
			while((temp=br.readLine())!=null){
			
				// readLine strips line terminators and nothing is written between lines, so the
				// asset's lines end up joined on one line.
				bw.write(temp);
				
			}
			write.flush();
			bw.flush();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if(ir!=null){
				try {
					ir.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(bw!=null){
				try {
					bw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(br!=null){
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(write!=null){
				try {
					write.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	/**
	 * 返回该文件的内容
	 * 
	 * @param tmpFile
	 * @return
	 */
	public static String readNewJsFile(String tmpFile){
		// Resets templateBean to an empty bean before reading. The method returns the trimmed
		// lines joined together, or whatever was read before an error.
		templateBean = new TemplateBean();
		
		InputStreamReader inputReader = null;
		BufferedReader bufReader = null;
		String line = "";
		String result = "";
		try {
			inputReader = new InputStreamReader(new FileInputStream(tmpFile));
			bufReader = new BufferedReader(inputReader);
			while ((line = bufReader.readLine()) != null)
				result += line.trim();
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputReader != null) {
				try {
					inputReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bufReader != null) {
				try {
					bufReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
		
	}
	
	/**
	 * Copies the assets' photo2.zip into the disk-cache directory, replacing any earlier copy.
	 * unzip reads that same path, so this must run first.
	 */
	public static void copyZip(Context context) {
		// 目的地
		String downloadOutPath = ImageLoader.getInstance().getDiskCache().getDirectory().getAbsolutePath() + File.separator + "photo2.zip";
		File mFile = new File(downloadOutPath);
		
		InputStream fileInputStream = null;
		FileOutputStream mOutputStream = null;
		try {
			if(mFile.exists()){
				mFile.delete();
			}
			mFile.createNewFile();
			fileInputStream = context.getResources().getAssets().open("photo2.zip");
			mOutputStream = new FileOutputStream(mFile);

			copy(fileInputStream, mOutputStream);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (mOutputStream != null) {
				try {
					mOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Copies in 8 KB chunks and returns the number of bytes written. It closes both wrapper
	 * streams itself, so the close calls in copyZip run on streams that are already closed.
	 */
	private static int copy(InputStream input, OutputStream output) {
		byte[] buffer = new byte[1024 * 8];
		BufferedInputStream in = new BufferedInputStream(input, 1024 * 8);
		BufferedOutputStream out = new BufferedOutputStream(output, 1024 * 8);
		int count = 0, n = 0;
		try {
			while ((n = in.read(buffer, 0, 1024 * 8)) != -1) {
				out.write(buffer, 0, n);
				// If an IOException interrupts the loop, count holds only the bytes copied up to
				// that point.
				count += n;
			}
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return count;
	}
	// 解压包，如果已经存在了 那么就是全部覆盖
	public static void unzip(){
		// Reads the file that copyZip wrote.
		String zipFilePath = ImageLoader.getInstance().getDiskCache().getDirectory().getAbsolutePath() + File.separator + "photo2.zip";
		ZipInputStream zipStream = null;
		ZipEntry zipEntry = null;
		try {  
           // 解压目标目录，用于防止条目名跳出该目录
           String cacheDir = ImageLoader.getInstance().getDiskCache().getDirectory().getCanonicalPath() + File.separator;
           zipStream = new ZipInputStream(new FileInputStream(zipFilePath));  
           while ((zipEntry = zipStream.getNextEntry()) != null) {  
               String entryName = zipEntry.getName();  
               if (zipEntry.isDirectory()) {  
                   // Directory entry names end in "/", and the last character is removed, e.g.
                   // "img/" becomes "img".
                   entryName = entryName.substring(0,entryName.length() - 1);  
                       
                       File folder = new File(ImageLoader.getInstance().getDiskCache().getDirectory().getAbsolutePath() + File.separator + entryName); 
                       // cacheDir ends with a separator, so a sibling path such as "<cache>2/x"
                       // does not pass the prefix test. Entries that fail the test are skipped.
                       if (!folder.getCanonicalPath().startsWith(cacheDir)) {
                           continue;
                       }
                       folder.mkdirs();  
               } else {//if is file  
                       //write zipEntry  
                       
                       File file = new File(ImageLoader.getInstance().getDiskCache().getDirectory().getAbsolutePath() + File.separator + entryName);  
                       if (!file.getCanonicalPath().startsWith(cacheDir)) {
                           continue;
                       }
                       // createNewFile does not create parent directories. An earlier directory
                       // entry must have made them, or the IOException ends the whole extraction.
                       file.createNewFile();  
                       
                       // FileOutputStream truncates an existing file, which is how earlier copies
                       // get overwritten.
                       FileOutputStream out = new FileOutputStream(file);  
                       byte buffer[] = new byte[1024];  
                       int count = -1;  
                       // zipStream.read returns -1 at the end of the current entry, not at the end
                       // of the archive, and getNextEntry then moves on.
                       while ((count = zipStream.read(buffer)) != -1) {  
                           out.write(buffer, 0, count);  
                           out.flush();  
                       }  
                       out.close();  
               }  
           }  
     } catch (FileNotFoundException ex) {  
          ex.printStackTrace();  
     } catch (IOException ex) {  
          ex.printStackTrace();  
     } finally{  
           try {  
               if (zipStream != null){  
                   zipStream.close();  
                }  
           } catch (IOException ex) {  
           	ex.printStackTrace();
           } 
     }  
	}
}
