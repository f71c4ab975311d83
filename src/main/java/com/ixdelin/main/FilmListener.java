/*
 * Handles clicks on the eight poster images and on the two paging buttons of the film screen. A
 * poster click opens SitcomDetail with the slot number and the name shown under that poster. A
 * paging click switches the screen to the progress view, starts one DownLoadFilm thread per slot
 * of the new page, moves Tools.currentpage and sends message 291. Pages hold 8 films from the
 * category list at Tools.sumlist index Tools.flag - 1, and pages are counted from 1.
 */
package com.ixdelin.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ixdelin.iptv.R;
import com.ixdelin.tools.Tools;

@SuppressLint("ShowToast") 
public class FilmListener implements View.OnClickListener{
	Context context;
	/**
	 * One intent is reused for every click, so each click overwrites the "num" and "msg" extras of
	 * the last one.
	 */
	Intent intent;
	String filmName;
	public FilmListener(Context context, Intent  intent){
		this.intent = intent;
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		intent.setClass(context, SitcomDetail.class);
		switch(v. getId()) {
			case R.id.image1:
				filmName = FilmActivity.name1.getText().toString();
				// The slot number is passed as a string, "1" to "8".
				intent.putExtra("num", "1");
				intent.putExtra("msg", filmName);
			    context.startActivity(intent);
			    break; 
			
			case R.id.image2:
				filmName = FilmActivity.name2.getText().toString();
				intent.putExtra("num", "2");
				intent.putExtra("msg", filmName);
				context.startActivity(intent);
			    break; 
			
			case R.id.image3:
				filmName = FilmActivity.name3.getText().toString();
				intent.putExtra("num", "3");
				intent.putExtra("msg", filmName);
				context.startActivity(intent);
			    break; 
			
			case R.id.image4:
				filmName = FilmActivity.name4.getText().toString();
				intent.putExtra("num", "4");
				intent.putExtra("msg", filmName);
				context.startActivity(intent);
			    break; 
			
			case R.id.image5:
				filmName = FilmActivity.name5.getText().toString();
				intent.putExtra("num", "5");
				intent.putExtra("msg", filmName);
				context.startActivity(intent);
				break;
				
			case R.id.image6:
				filmName = FilmActivity.name6.getText().toString();
				intent.putExtra("num", "6");
				intent.putExtra("msg", filmName);
				context.startActivity(intent);
			    break; 
			
			case R.id.image7:
				filmName = FilmActivity.name7.getText().toString();
				intent.putExtra("num", "7");
				intent.putExtra("msg", filmName);
				context.startActivity(intent);
			    break; 
			
			case R.id.image8:
				filmName = FilmActivity.name8.getText().toString();
				intent.putExtra("num", "8");
				intent.putExtra("msg", filmName);
				context.startActivity(intent);	
			    break; 
            case R.id.last_page:
            	// Nothing happens on page 1.
            	if(Tools.currentpage > 1){
            		Tools.resetarrays();
    				FilmActivity.bar_linear.setVisibility(View.VISIBLE);
    				FilmActivity.page_linear.setVisibility(View.GONE);
    				FilmActivity.dialog.show();
    				Tools.resetview();
    				for(int i = 0; i < 8; i++){
    					// Loads the previous page: film (currentpage - 2) * 8 + i; e.g. from page
    					// 3 this loads films 8 to 15 into slots 0 to 7.
    					new Thread(new DownLoadFilm(Tools.sumlist.get(Tools.flag -1).get((Tools.currentpage-2)*8 + i), i, 8)).start();
    				}
    				FilmActivity.last_page.requestFocus();
    				Tools.currentpage--;
    				FilmActivity.handler.sendEmptyMessage(291);   
               }
    		   break;
            case R.id.next_page:
            	try{
            		// Page count is the film count divided by 8, rounded up; e.g. 20 films give 3
            		// pages.
            		if(Tools.filmnum[Tools.flag -1]%8 == 0){
    					Tools.sumpage = Tools.filmnum[Tools.flag -1]/8; 
    				}
    				else{
    					Tools.sumpage = Tools.filmnum[Tools.flag -1]/8 + 1;
    				}
            		// 最后一页的影片数
            		int sumnum = Tools.filmnum[Tools.flag -1]%8;
            		if ( Tools.currentpage < Tools.sumpage){
            			Tools.resetarrays();
            			FilmActivity.bar_linear.setVisibility(View.VISIBLE);
        				FilmActivity.page_linear.setVisibility(View.GONE);
            			FilmActivity.dialog.show();
        				Tools.resetview();
        				if ( Tools.currentpage <  Tools.sumpage-1){
        					for(int i = 0; i < 8; i++){
        						// Any page before the last is full, so 8 threads load films
        						// currentpage * 8 to currentpage * 8 + 7.
        						new Thread(new DownLoadFilm(Tools.sumlist.get(Tools.flag-1).get(Tools.currentpage * 8 + i), i, 8)).start();
        					}
        				}
        				else if( Tools.currentpage ==  Tools.sumpage-1){
        					// A remainder of 0 means the last page is full.
        					if(sumnum == 0)
        						sumnum = 8;
        					for(int i = 0; i < sumnum; i++){
        						// slotCount is the real number of films here, so DownLoadFilm's
        						// final message fires once those slots are filled; with 20 films,
        						// going from page 2 to 3 loads films 16 to 19 into 4 slots.
        						new Thread(new DownLoadFilm(Tools.sumlist.get(Tools.flag-1).get(Tools.currentpage * 8 + i), i, sumnum)).start();
        					}
        				}
        				FilmActivity.next_page.requestFocus();
    					 Tools.currentpage++;
        				FilmActivity.handler.sendEmptyMessage(291);
        				
            		}  
            	}catch(Exception e){};
            	break;
		}
	}

}
