/*
 * Downloads the list of film categories with their film counts and builds, for each category, the
 * URLs of its per-film detail queries. run parses each "--" separated entry into a name in
 * Tools.film_sort and a count in Tools.filmnum. Then getfilmnum turns the counts into eight URL
 * lists appended to Tools.sumlist, which FilmListener indexes by Tools.flag - 1. The work runs
 * under Tools.syn so it does not interleave with DownLoadFilm threads. On success it sets
 * Tools.flag to 0, selects the first category on FilmActivity and sends message 292 to its
 * handler.
 */
package com.ixdelin.main;

import com.ixdelin.tools.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class DownLoadFilmNum implements Runnable{
	/* 全局变量 url反馈信息 详细信息*/
	int tvNumber;
	/**
	 * Category list URL, fetched once per run.
	 */
	String urlinfo;
	public DownLoadFilmNum(String url, int tv){
		urlinfo = "";
		urlinfo = url;
		tvNumber = tv;
	}

		// 获得服务器连接的数据输入流
		public InputStream openHttpConnection(String urlString)
				throws IOException {   
			// Null unless the response is 200; downloadText treats null as an empty result.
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
				// Every failure after the connection is opened is reported with this one message.
				throw new IOException("Error connecting");
			}
			return in;
		}
		
		// 获得文字详细内容
		public String downloadText(String url) {
			// Returns "" when the connection fails, the status is not 200 or a read fails, so run
			// then parses an empty list.
			String text = "";
			int BUFFER_SIZE = 2000;
			InputStream in ;
			try {
				in = openHttpConnection(url);
			} catch (IOException e1) {
				e1.printStackTrace();
				System.out.println("IO异常1");
				return "";
			}
			if (in == null) {
				return "";
			}

			InputStreamReader isr = new InputStreamReader(in);
			int charRead;
			char[] inputBuffer = new char[BUFFER_SIZE];         
			try {
				// Appends chunks of up to 2000 chars until read signals the end of the stream.
				while ((charRead = isr.read(inputBuffer))>0) {
					String readString =String.copyValueOf(inputBuffer, 0, charRead);
					text+=readString;
					inputBuffer = new char[BUFFER_SIZE];
				}
			} catch (IOException e){
				e.printStackTrace();
				System.out.println("\ufffd\ufffd\ufffd\ufffdIO\ufffd\ucce32");
				text= "";
			} finally {
				try {
					isr.close();
				} catch (IOException e) {
				}
			}
			return text;
		}
		
		// 线程的run方法
		@Override
		public void  run() {
			synchronized(Tools.syn){
				// Cleared first so a repeated run does not append the categories a second time.
				Tools.film_sort.clear();
				try{
					String TVInfo = "";
					TVInfo = downloadText(urlinfo);// 下载内容 
					String[] TVsortArrays = getText(TVInfo).split("--");//拆分内容
					for (int i = 0; i < TVsortArrays.length; i++) {//将连续剧分类存入到数组实例中
						// Each entry is split at its last '#': the text from index 2 up to it is
						// the name, the rest is the count; e.g. "abName#12" gives "Name" and 12.
						int j=TVsortArrays[i].lastIndexOf("#");
						Tools.film_sort.add(TVsortArrays[i].substring(2, j));
						Tools.filmnum[i]=Integer.parseInt(TVsortArrays[i].substring(j+1, TVsortArrays[i].length()));
					}
					getfilmnum();
					Tools.flag = 0;
					FilmActivity.selected(0);
					FilmActivity.handler.sendEmptyMessage(292);
				}catch(Exception e){
					// An entry with no '#' or a non-numeric count ends parsing here; categories
					// already added stay, and no URLs, selection or message follow.
					System.out.println("get film sort error");
				}
			}
			
		}
         
		@SuppressWarnings("unchecked")
		public void getfilmnum(){
			// The eight lists are cleared and refilled in place; because the same objects are
			// appended to Tools.sumlist again, its earlier entries show the new contents too.
			Tools.comedyurl.clear();
			Tools.actionurl.clear();
			Tools.hoturl.clear();
			Tools.storyurl.clear();
			Tools.suspecturl.clear();
			Tools.thrillerurl.clear();
			Tools.featureurl.clear();
			Tools.cartoonurl.clear();
			for(int i=0;i<Tools.filmnum[0];i++){
				// Category k uses type=k and num from 1 up to its count; e.g. a count of 3 for the
				// first category gives num=1, 2 and 3 with type=1.
				Tools.comedyurl.add("http://"+Tools.IPList.get("vod")+"/vod/stb/film/?"+"query=single&type=1&" + "num=" + (i+1) + "&tv=" + tvNumber);
			}
			Tools.sumlist.add(Tools.comedyurl);
			for(int i=0;i<Tools.filmnum[1];i++){
				Tools.actionurl.add("http://"+Tools.IPList.get("vod")+"/vod/stb/film/?"+"query=single&type=2&" + "num=" + (i+1) + "&tv=" + tvNumber);
			}
			Tools.sumlist.add(Tools.actionurl);
			for(int i=0;i<Tools.filmnum[2];i++){
				Tools.hoturl.add("http://"+Tools.IPList.get("vod")+"/vod/stb/film/?"+"query=single&type=3&" + "num=" + (i+1) + "&tv=" + tvNumber);
			}
			Tools.sumlist.add(Tools.hoturl);
			for(int i=0;i<Tools.filmnum[3];i++){
				Tools.storyurl.add("http://"+Tools.IPList.get("vod")+"/vod/stb/film/?"+"query=single&type=4&" + "num=" + (i+1) + "&tv=" + tvNumber);
			}
			Tools.sumlist.add(Tools.storyurl);
			for(int i=0;i<Tools.filmnum[4];i++){
				Tools.suspecturl.add("http://"+Tools.IPList.get("vod")+"/vod/stb/film/?"+"query=single&type=5&" + "num=" + (i+1) + "&tv=" + tvNumber);
			}
			Tools.sumlist.add(Tools.suspecturl);
			for(int i=0;i<Tools.filmnum[5];i++){
				Tools.thrillerurl.add("http://"+Tools.IPList.get("vod")+"/vod/stb/film/?"+"query=single&type=6&" + "num=" + (i+1) + "&tv=" + tvNumber);
			}
			Tools.sumlist.add(Tools.thrillerurl);
			for(int i=0;i<Tools.filmnum[6];i++){
				Tools.featureurl.add("http://"+Tools.IPList.get("vod")+"/vod/stb/film/?"+"query=single&type=7&" + "num=" + (i+1) + "&tv=" + tvNumber);
			}
			Tools.sumlist.add(Tools.featureurl);
			for(int i=0;i<Tools.filmnum[7];i++){
				Tools.cartoonurl.add("http://"+Tools.IPList.get("vod")+"/vod/stb/film/?"+"query=single&type=8&" + "num=" + (i+1) + "&tv=" + tvNumber);
			}
			Tools.sumlist.add(Tools.cartoonurl);
		}
		
		private String getText(String text){
			// Removes all whitespace so the split on "--" and the '#' search see only the data.
			if (!text.equals("")) {
				// 去除所有空格字符,包括全角空格、半角空格、Tab符、换行符
				String str = text.replaceAll("\\s*", "");
			
				char[] a = str.substring(0, str.length()).toCharArray();
				int e = 0;
				for (e = 0; e < a.length; e++) {
					// One leading character is dropped per U+FEFF found, which strips a single
					// leading byte-order mark.
					if (a[e] == 65279) {// \ufeff 65279 去除文件类型标识符
						str = str.substring(1);
					}
				}
				return str;
			}else
				return"";
		}
	
}
