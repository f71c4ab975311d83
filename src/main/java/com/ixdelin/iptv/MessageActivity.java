/*
 * Shows a device information screen for an IPTV box: the local IPv4 address, the stream and
 * video-on-demand servers from Tools.IPList, the app version and the room number. All text is
 * sized by HomeActivity.SCALE. onCreate must bind the views and call InitData before anything else
 * touches them, and it also stores the detected address in Tools.IP. A hidden panel for editing
 * the room number opens from onKeyDown. Confirming the panel writes the number to
 * Tools.ROOM_NUMBER and to the ROOMNUM preferences, and a separate arrow-key sequence opens the
 * system settings.
 */
package com.ixdelin.iptv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelin.tools.Tools;

import java.io.FileOutputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class MessageActivity extends Activity {

	
	
	Context context;
	TextView mactext;
	String message;
	int count=0;
	EditText number;
	Button ensure;
	LinearLayout linear;
	TextView roomnumber;
	TextView version_number;
	TextView phone_number;
	 FileOutputStream outStream;
	 /**
	  * Holds the room number under the key num; it is opened in onCreate before any click can use
	  * it.
	  */
	 SharedPreferences sp;
	 /**
	  * Progress through the Up, Down, Left, Right sequence: 0 means none, 1 after Up, 3 after Down
	  * and 7 after Left; Right at 7 opens settings.
	  */
	 private int netset_mask = 0;
	 String ip="";
	 int wifi_flag=1;
	 String num1="";
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
                 WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		setContentView(R.layout.activity_mac);
		context = this;
		sp  = context.getSharedPreferences("ROOMNUM",
		MODE_PRIVATE);// 存儲模式為私有
		
	    // Computed before the info text is built; it is null when no non-loopback IPv4 address
	    // exists, and the text then shows null.
	    Tools.IP  = getLocalHostIp();
		
		// One entry each for S, E and T, where 1 means not yet typed and 0 means typed; onKeyDown
		// reads this array, so it must be set here.
		flag=new int[]{1,1,1};
		
		mactext = (TextView) this.findViewById(R.id.mactext);
		roomnumber=(TextView)findViewById(R.id.roomnumber);
		number=(EditText)findViewById(R.id.number);
		ensure=(Button)findViewById(R.id.ensure);
		linear=(LinearLayout)findViewById(R.id.room_linear);
		version_number=(TextView)findViewById(R.id.version_number);
	    phone_number=(TextView)findViewById(R.id.phone_number);
		
		
		// Needs the view fields above to be bound first.
		InitData();
		
	
		// When the server list is absent, the address view keeps its layout text and Tools.IP is
		// not shown.
		if(Tools.IPList!=null)
		{
		
		ip="流媒体服务器: "+Tools.IPList.get("hls")+"\r\n"+"点播服务器: "+Tools.IPList.get("vod");
		mactext.setText("IP地址:"+Tools.IP+"\r\n"+ip);
	
		}
		
		// The version name must parse as an integer, and it is shown divided by 100, so 203
		// appears as 2.03.
		double version=Integer.parseInt(this.getVersionName());
	  version=version/100.0;
	
		
		version_number.setText("版本号:"+version+"\r\n"+"SN:20170901002\r\n"+"直播节目:\r\n节目1:http://"+Tools.IPList.get("hls")+"/live/iptv001.m3u8\r\n节目2:http://"+Tools.IPList.get("hls")+"/live/iptv002.m3u8\r\n节目n:  .....");
		roomnumber.setText("房间号:"+Tools.ROOM_NUMBER);
		
		
		
		ensure.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				
				
	// Empty input is rejected without touching Tools.ROOM_NUMBER or the stored value; the panel
	// closes either way.
	if(number.getText().toString().equals(""))
	{
		Toast toast= Toast.makeText(context, "设置失败，房间号不能为空",
				Toast.LENGTH_SHORT);
		// Centered near the bottom and raised by 70 pixels times HomeActivity.SCALE, for example
		// 105 px at a scale of 1.5.
		toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM, 0, (int)(70*HomeActivity.SCALE));
			toast.show();
			linear.setVisibility(View.GONE);
	}
	else{
		
		linear.setVisibility(View.GONE);
		roomnumber.setText("房间号:"+number.getText().toString());
		Tools.ROOM_NUMBER=number.getText().toString();
		Toast toast=Toast.makeText(context, "设置成功，房间号:"+Tools.ROOM_NUMBER,
				Toast.LENGTH_SHORT);	
		toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM, 0, (int)(70*HomeActivity.SCALE));
		toast.show();
		
		
		SharedPreferences.Editor	ed = sp.edit(); //获取编辑器
		
		  ed.putString("num", number.getText().toString());
		  // commit writes synchronously, so the number is stored before the click handler returns.
		  ed.commit();//提交修改
	}		
				
				
			

			}});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		
		 // A completed S, E, T sequence is dropped by the next key that is not Enter, so Enter
		 // must follow T directly.
		 if (flag[0] == 0&&flag[1] == 0&&flag[2] == 0&& keyCode!=KeyEvent.KEYCODE_ENTER) {
		   flag=new int[]{1,1,1};
		  }
		
		 // S, E and T each count only after the keys before them, so E before S is ignored.
		 if (keyCode == KeyEvent.KEYCODE_S&&flag[1] != 0&&flag[2] != 0) {
			   flag[0] = 0;
			 }	  
		  
			 if (keyCode == KeyEvent.KEYCODE_E&&flag[0] == 0&&flag[2] != 0) {
			   flag[1] = 0;
			  }
				
				 if (keyCode == KeyEvent.KEYCODE_T&&flag[0] == 0&&flag[1] == 0) {
				   flag[2] = 0;
				  }
		  
		  // Enter opens the panel only after S, E, T, and it always resets the sequence.
		  if (keyCode == KeyEvent.KEYCODE_ENTER) {			
				
				if (flag[0] == 0&&flag[1] == 0&&flag[2] == 0) {
					linear.setVisibility(View.VISIBLE);
					number.requestFocus();
		}
			 flag=new int[]{1,1,1};
			  }
		  
		  // Holding right opens the panel on exactly the 25th auto-repeat event; that same press
		  // also feeds the settings sequence below.
		  if(keyCode==KeyEvent.KEYCODE_DPAD_RIGHT&&event.getRepeatCount()==25)
		  {

  			 linear.setVisibility(View.VISIBLE);
	        number.requestFocus();
		
		  }
		  
		  
		// Up always restarts the sequence at 1, and Down, Left or Right out of order leave the
		// mask unchanged, so only non-arrow keys clear it: Up, Right, Down, Left, Right still
		// opens settings.
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			netset_mask = 1;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			if (netset_mask == 1) {
				netset_mask = 3;
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			if (netset_mask == 3) {
				netset_mask = 7;
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			if (netset_mask == 7) {
				Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
				startActivity(intent);
				netset_mask=0;
			}
		} else {
			netset_mask=0;
		}
		  
		  
		// Every key, including those handled above, still gets the default handling.
		return super.onKeyDown(keyCode, event);
	}
	
	
	
	
	
	int[] flag;
	
	
/**
 * Replaces any earlier contents of number.txt in app-private storage with content in the platform
 * default encoding; failures are printed and swallowed.
 */
public	void write(String content) {		
		try {
			
			outStream = context.openFileOutput("number.txt", Context.MODE_PRIVATE);
			outStream.write(content.getBytes());			
			outStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the manifest versionName, or an empty string if the package lookup fails.
	 */
	private String getVersionName() {
		  // 获取packagemanager的实例
		  PackageManager packageManager = getPackageManager();
		  // getPackageName()是当前应用的包名
	String packname=this.getPackageName();
		  PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(packname,0);
			  String version = packInfo.versionName;
			 
			  return version;
		} catch (PackageManager.NameNotFoundException e) {
		
			e.printStackTrace();
			  return "";
		}
		
		}
	
	/**
	 * The break leaves only the inner loop, so each later interface with a non-loopback IPv4
	 * address overwrites the result. The value is therefore the first such address of the last
	 * such interface. It returns null when none exists or the enumeration throws.
	 */
	public String getLocalHostIp() {
        String ipaddress=null;
        try {
            Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces();
            // 遍历所用的网络接口
            while (en.hasMoreElements()) {
                // 得到每一个网络接口绑定的所有ip
               NetworkInterface nif = en.nextElement();
                Enumeration<InetAddress> inet = nif.getInetAddresses();
                // 遍历每一个接口绑定的所有ip
                while (inet.hasMoreElements()) {
                    InetAddress ip = inet.nextElement();
                    if (!(ip instanceof Inet6Address)) {
                        String ip1 = ip.getHostAddress();
                        if (!("127.0.0.1".equals(ip1))) {
                            ipaddress = ip.getHostAddress();
                            break;
                        }
                    }
                }
            }
        } catch (SocketException e) {
        	 Log.i("MessageActivity","SocketException");
            e.printStackTrace();
        }
        return ipaddress;
    }
 
	

	/**
	 * Sets pixel text sizes from HomeActivity.SCALE: the labels are 60 px and the input, button
	 * and phone text are 30 px at scale 1.
	 */
	private void InitData() {

		
		mactext.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.SCALE*60);
		roomnumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.SCALE*60);
		version_number.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.SCALE*60);
		number.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.SCALE*30);
		ensure.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.SCALE*30);
		phone_number.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.SCALE*30);


	}
	
	@Override
    protected void onResume() {
    	
    	// Registers this screen as the current context before the default resume work.
    	GlobalData.SetCurrentContext(this);
    	super.onResume();
       
    }
	
	

}
