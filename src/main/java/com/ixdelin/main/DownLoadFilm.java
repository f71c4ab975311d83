/*
 * Downloads one film record and its poster, then files both into one slot of the page the film
 * screen shows. run holds Tools.syn for its whole body, so threads started together take turns and
 * never overwrite Tools.TVsortArrays while another is reading it. The text comes through
 * downloadText and openHttpConnection, and getText strips it before it is split on "--". The
 * record is stored in Tools.FilmMessage, the poster and name go into slot slotIndex, and
 * FilmActivity.handler gets one message per slot plus one more when every slot is filled.
 */
package com.ixdelin.main;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;

import com.ixdelin.tools.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * 连续剧详细信息下载
 * 下载数据，解析成文字的详细信息以及图片Bitmap
 *
 */
public class DownLoadFilm implements Runnable{
	/* 全局变量 url反馈信息 详细信息*/
	String urlinfo;
	InputStream inputStream;
	/**
	 * Play URLs taken from record field 8 onward, one per episode counted in field 0.
	 */
	String[] film_url_arrays;
	/**
	 * Number of filled slots, recounted on each run.
	 */
	int loadedCount = 0;
	/**
	 * Position in Tools.film_name and Tools.film_image, also sent as the message's what value.
	 */
	int slotIndex ;
	/**
	 * How many slots the current page expects; the final message waits until this many names are
	 * set.
	 */
	int slotCount ;
	public DownLoadFilm(String url,int slotIndex,int slotCount ){
		urlinfo = "";
		this.slotIndex = slotIndex; 
		this.slotCount = slotCount; 
		
		urlinfo = url;
	}

		// 获得服务器连接的数据输入流
		public InputStream openHttpConnection(String urlString)
				throws IOException {   
			// Stays null unless the server answers 200, so callers must check for null as well as
			// catch the exception.
			InputStream in = null;
			int response = -1;
			URL url = new URL(urlString);
			URLConnection conn = url.openConnection();
			       
			if (!(conn instanceof HttpURLConnection))
				throw new IOException("It is not an HTTP connection");
			try {
				HttpURLConnection httpConn = (HttpURLConnection) conn;
				httpConn.setAllowUserInteraction(false);
				httpConn.setInstanceFollowRedirects(true);
				httpConn.setRequestMethod("GET");
				httpConn.connect();
				response = httpConn.getResponseCode();
				if (response == HttpURLConnection.HTTP_OK) {
					in = httpConn.getInputStream();
				}
			} catch (Exception e) {
				// Any failure after the connection is opened, including a bad method or a refused
				// connection, reaches the caller as an IOException with this generic message.
				throw new IOException("Error connecting");
			}
			return in;
		}
		
		// 获得文字详细内容
		public String downloadText(String url) {
			// Every failure path returns "", which getText passes through, so a failed download
			// ends as a one-element split and fails the field-count check in run.
			String text = "";
			int BUFFER_SIZE = 2000;
			InputStream in ;
			try {
				in = openHttpConnection(url);
			} catch (IOException e1) {
				e1.printStackTrace();
				System.out.println("\ufffd\ufffd\ufffd\ufffdIO\ufffd\ucce31");
				return "";
			}
			if (in == null) {
				return "";
			}

			InputStreamReader isr = new InputStreamReader(in);
			int charRead;
			char[] inputBuffer = new char[BUFFER_SIZE];         
			try {
				// Reads up to 2000 chars at a time in the platform default charset until read
				// reports the end of the stream.
				while ((charRead = isr.read(inputBuffer))>0) {
					// --将字符转为字符串----
					String readString =String.copyValueOf(inputBuffer, 0, charRead);
					text += readString;
					inputBuffer = new char[BUFFER_SIZE];
				}
			} catch (IOException e){
				e.printStackTrace();
				text= "";
			} finally {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			return text;
		}
		
		// 线程的run方法
		@Override
		public void  run() {
			// Reset so a reused instance counts only the slots filled now.
			loadedCount = 0;
            synchronized (Tools.syn) {  
	
			String TVInfo = "";
			TVInfo = downloadText(urlinfo);// 下载内容 
			Tools.TVsortArrays = getText(TVInfo).split("--");//拆分内容  
			
			//去空格
			for(int i = 0; i < Tools.TVsortArrays.length; i++){
				Tools.TVsortArrays[i] = Tools.TVsortArrays[i].trim();
			}
			// A failed download or a short record fills no slot.
			if (Tools.TVsortArrays.length < 8) {
				return;
			}
			// Field 0 holds the episode count; if it does not parse, part_num stays 0 and the URL
			// array is empty.
			String sumnum = Tools.TVsortArrays[0];
			int part_num = 0;
			try{
				part_num = Integer.parseInt(sumnum.trim());
			}
			catch(Exception e){
				System.out.println("NumberFormatException..........");
			}
			
			//把所有连续剧的url存进了数组
			film_url_arrays = new String[part_num];
			// With fewer fields than the count, the loop stops early and leaves nulls at the end;
			// e.g. a count of 3 with only 10 fields fills indices 0 and 1 from fields 8 and 9.
			for(int i = 0; i < part_num; i++){
				try{
					film_url_arrays[i] = Tools.TVsortArrays[8 + i];
				}
				catch(Exception e){
					break; 	
				}
			}

			Map<String,Object> map2 = new HashMap<String, Object>();	
			map2.put("filmnum", part_num);
			map2.put("filmname", Tools.TVsortArrays[4]);
			map2.put("film_sort", Tools.TVsortArrays[1]);
			map2.put("director", Tools.TVsortArrays[5]);
			map2.put("main_action", Tools.TVsortArrays[6]);
			map2.put("watch_focus", Tools.TVsortArrays[7]);
			map2.put("play_url", film_url_arrays);	
				
			// Keyed by the film name in field 4, so a second record with the same name replaces
			// the first.
			Tools.FilmMessage.put(Tools.TVsortArrays[4],map2);
			// 返回的图片放在bitmap里
			try {
				// Field 3 is a path appended to the host stored under "vod".
				URL url = new URL("http://" + Tools.IPList.get("vod")
						+ Tools.TVsortArrays[3]);
				HttpURLConnection con = (HttpURLConnection) url
						.openConnection();
				con.setDoInput(true);
				con.connect();
				// 将服务端的图片信息转换为输入流，赋值给全局变量InputStream
				inputStream = con.getInputStream();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			Message msg = new Message();
			Bundle bundle = new Bundle();
			BitmapFactory.Options bitOpt = new BitmapFactory.Options();
			// A sample size of 4 decodes at a quarter of the width and height, a sixteenth of the
			// pixels.
			bitOpt.inSampleSize = 4;
			Tools.bitmap = BitmapFactory.decodeStream(inputStream, null, bitOpt);
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		    Tools.film_name [slotIndex] =  Tools.TVsortArrays[4];
		    Tools.film_image[slotIndex] =   Tools.bitmap;   
			// Counts the names set in the first slotCount slots by every thread of the page, this
			// one included.
			for(int i=0;i<slotCount;i++){
    			 if(Tools.film_name[i] !=null)
    				 loadedCount ++;
    			
    		}
			bundle.putParcelable("image", Tools.bitmap);
			// The slot index tells the handler which image view gets the bitmap in the bundle.
			msg.what = slotIndex;
			msg.setData(bundle);
			FilmActivity.handler.sendMessage(msg);
			
			// Only the thread that finds every slot filled sends the extra message, and only while
			// Tools.threadflag is set.
			if(loadedCount == slotCount &&Tools.threadflag){
				FilmActivity.handler.sendEmptyMessage(294);;
			}
           } 
		}
		
		
		private String getText(String text) {
			if (!text.equals("")) {
				// 去除所有空格字符,包括全角空格、半角空格、Tab符、换行符
				
				String str = text.replaceAll("\\s*", "");

				char[] a = str.substring(0, str.length()).toCharArray();
				int e = 0;
				for (e = 0; e < a.length; e++) {
					if (a[e] == 65279) {// \ufeff 65279 去除文件类型标识符
						str = str.substring(1);
					}
				}
				return str;
			} else
				return"";
		}
}
