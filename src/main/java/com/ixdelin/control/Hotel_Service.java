/*
 * Shows four independent hotel-service toggles: service, clean, checkout and do-not-disturb. It
 * mirrors them, plus five status-only flags, to a device over UDP through Main_Control.client. A
 * click flips one icon and its "0"/"1" string, then sends a 6-byte command packing all ten flags
 * into two bytes. Each onResume sends a 4-byte query. The static handler checks the 6-byte reply
 * and overwrites every flag and all four icons. onCreate must supply the client before resume, and
 * onCreateView must bind the static icons before a reply is handled.
 */
package com.ixdelin.control;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.iptv.HomeActivity;
import com.ixdelin.iptv.R;

public class Hotel_Service extends Fragment implements View.OnClickListener, View.OnFocusChangeListener {
    /**
     * Used on worker threads by Initdata and send, so it is taken in onCreate before the first
     * resume.
     */
    private UDPClient client;
    /**
     * Static so the static handler can update them. They must be set by onCreateView before a 0x111
     * message arrives.
     */
    private static ImageView Service_icon;
    private static ImageView Clean_icon;
    private static ImageView Checkout_icon;
    private static ImageView Not_disturb_icon;
    private TextView Title,Service,Clean,Checkout,Not_disturb;
    /**
     * Static "0"/"1" flags shared between the click path, the handler and send. SOS is changed
     * only by the handler.
     */
    private static String CLEAN="0",SERVICE="0",SOS="0";
    private static String DISTURB="0",CHECKOUT="0";
    /**
     * No click sets these. The handler writes them, and send echoes them back unchanged in every
     * command.
     */
    private static String ABNORMAL="0",SAFE="0",IR="0",YG="0",DOOR="0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        client= Main_Control.client;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.hotel_service_layout, container, false);
        Title=(TextView)rootView.findViewById(R.id.title);
        Service=(TextView)rootView.findViewById(R.id.service);
        Clean=(TextView)rootView.findViewById(R.id.clean);
        Checkout=(TextView)rootView.findViewById(R.id.checkout);
        Not_disturb=(TextView)rootView.findViewById(R.id.not_disturb);
        Service_icon=(ImageView)rootView.findViewById(R.id.service_icon);
        Clean_icon=(ImageView)rootView.findViewById(R.id.clean_icon);
        Checkout_icon=(ImageView)rootView.findViewById(R.id.checkout_icon);
        Not_disturb_icon=(ImageView)rootView.findViewById(R.id.not_disturb_icon);
        setPX();
        setListenner();
        return rootView;
    }

    @Override
    public void onResume(){
        Initdata();
        super.onResume();
    }

    private void setListenner(){
        Service.setOnClickListener(this);
        Clean.setOnClickListener(this);
        Checkout.setOnClickListener(this);
        Not_disturb.setOnClickListener(this);
        Service.setOnFocusChangeListener(this);
        Clean.setOnFocusChangeListener(this);
        Checkout.setOnFocusChangeListener(this);
        Not_disturb.setOnFocusChangeListener(this);
    }



    private void setPX(){
        Title.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.SCALE*50.0F);
        Service.setTextSize(TypedValue.COMPLEX_UNIT_PX,HomeActivity.SCALE*45.0F);
        Clean.setTextSize(TypedValue.COMPLEX_UNIT_PX,HomeActivity.SCALE*45.0F);
        Checkout.setTextSize(TypedValue.COMPLEX_UNIT_PX,HomeActivity.SCALE*45.0F);
        Not_disturb.setTextSize(TypedValue.COMPLEX_UNIT_PX,HomeActivity.SCALE*45.0F);
    }

    @Override
    public void onClick(View v) {
        // Each toggle stands alone: unlike the curtain panel, flipping one never clears another.
        // Every click sends the full state.
        switch(v.getId()){
            case R.id.service:
                if(Service_icon.getVisibility()==View.VISIBLE){
                    Service_icon.setVisibility(View.GONE);
                    SERVICE="0";
                    send();
                }else{
                    Service_icon.setVisibility(View.VISIBLE);
                    SERVICE="1";
                    send();
                }

                break;
            case R.id.clean:
                if(Clean_icon.getVisibility()==View.VISIBLE){
                    Clean_icon.setVisibility(View.GONE);
                    CLEAN="0";
                    send();
                }else{
                    Clean_icon.setVisibility(View.VISIBLE);
                    CLEAN="1";
                    send();
                }

                break;
            case R.id.checkout:
                if(Checkout_icon.getVisibility()==View.VISIBLE){
                    Checkout_icon.setVisibility(View.GONE);
                    CHECKOUT="0";
                    send();
                }else{
                    Checkout_icon.setVisibility(View.VISIBLE);
                    CHECKOUT="1";
                    send();
                }
                break;
            case R.id.not_disturb:
                if(Not_disturb_icon.getVisibility()==View.VISIBLE){
                    Not_disturb_icon.setVisibility(View.GONE);
                    DISTURB="0";
                    send();
                }else{
                    Not_disturb_icon.setVisibility(View.VISIBLE);
                    DISTURB="1";
                    send();
                }
                break;
        }

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The check makes no difference to the result: any focus change here leaves FLAG at 0.
        if(Main_Control.FLAG!=0){
            Main_Control.FLAG=0;
        }
        if(hasFocus) {
            Animator animator = AnimatorInflater.loadAnimator(getActivity(), R.anim.scale_0_0);
            animator.setTarget(v);
            animator.start();
        }else{
            Animator animator = AnimatorInflater.loadAnimator(getActivity(), R.anim.scale_0_1);
            animator.setTarget(v);
            animator.start();
        }
    }


    private void Initdata(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // tag[2] stays at Java's default 0, so the query is 04 04 00 AD. It is sent off
                // the UI thread.
                byte[] tag=new byte[4];
                tag[0]=(byte)0x04;
                tag[1]=(byte)0x04;
                tag[3]=(byte)0xAD;
                client.send(tag);
            }
        }).start();
    }

    /**
     * Acts only on what == 0x111 with a byte array under "data" of at least 6 bytes. It updates
     * views, so it must run on the UI thread.
     */
    public static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x111:
                    byte[] data = msg.getData().getByteArray("data");
                  // Accepts frames starting 04 04 02 whose byte 5 equals the low 8 bits of (sum of
                  // bytes 0..4) XOR 0xA5. Other frames change nothing.
                  if(data[1]!=4||data[0]!=4||data[2]!=2||data[5]!=((byte)(data[0]+data[1]+data[2]+data[3]+data[4]^0xa5))){
                        break;
                   }
                    // set1[7] is bit 0 of byte 3. Flags come from bits 0..7 as SOS, SERVICE,
                    // CLEAN, CHECKOUT, DISTURB, ABNORMAL, IR, SAFE. Appending "" turns each 0/1
                    // byte into "0"/"1".
                    byte[] set1=getBooleanArray(data[3]);
                    byte[] set2=getBooleanArray(data[4]);
                    SOS=set1[7]+"";
                    SERVICE=set1[6]+"";
                    CLEAN=set1[5]+"";
                    CHECKOUT=set1[4]+"";
                    DISTURB=set1[3]+"";
                    if(set1[6]==0){
                        Service_icon.setVisibility(View.GONE);
                    }else Service_icon.setVisibility(View.VISIBLE);
                    if(set1[5]==0){
                        Clean_icon.setVisibility(View.GONE);
                    }else Clean_icon.setVisibility(View.VISIBLE);
                    if(set1[4]==0){
                        Checkout_icon.setVisibility(View.GONE);
                    }else Checkout_icon.setVisibility(View.VISIBLE);
                    if(set1[3]==0){
                        Not_disturb_icon.setVisibility(View.GONE);
                    }else Not_disturb_icon.setVisibility(View.VISIBLE);
                    ABNORMAL=set1[2]+"";
                    IR=set1[1]+"";
                    SAFE=set1[0]+"";
                    // From byte 4, only bit 0 (YG) and bit 1 (DOOR) are kept.
                    YG=set2[7]+"";
                    DOOR=set2[6]+"";
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Splits a byte into bits, most significant first. Example: 0x02 gives index 6 = 1, all others
     * 0.
     */
    public static byte[] getBooleanArray(byte b) {
        byte[] array = new byte[8];
        for (int i = 7; i >= 0; i--) {
            array[i] = (byte)(b & 1);
            b >>= 1;
        }
        return array;
    }
    /**
     * 将二进制的字符串转换成byte
     */
    public static byte decodeBinaryString(String byteStr) {
        // Null or a length other than 4 or 8 gives 0. send always passes eight characters here
        // when every flag is one character.
        int re, len;
        if (null == byteStr) {
            return 0;
        }
        len = byteStr.length();
        if (len != 4 && len != 8) {
            return 0;
        }
        if (len == 8) {// 8 bit处理
            if (byteStr.charAt(0) == '0') {// 正数
                re = Integer.parseInt(byteStr, 2);
            } else {// 负数
                re = Integer.parseInt(byteStr, 2) - 256;
            }
        } else {//4 bit处理
            re = Integer.parseInt(byteStr, 2);
        }
        return (byte) re;
    }

    /**
     * Builds da1 with SAFE at bit 7 down to SOS at bit 0, the reverse of how the handler reads
     * them, so a reply round-trips.
     */
    private void send(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // All fields start "0" until a status frame sets them.
                byte da1=decodeBinaryString(SAFE+IR+ABNORMAL+DISTURB+CHECKOUT+CLEAN+SERVICE+SOS);
                // The six zero padding bits leave DOOR at bit 1 and YG at bit 0 of byte 4.
                byte da2=decodeBinaryString("000000"+DOOR+YG);
                // 0x09 is the sum of the three header bytes 04+04+01. Example: only SERVICE set
                // gives da1=0x02 and da2=0, so the checksum is 0x0B^0xA5 = 0xAE.
                byte[] tag =new byte[]{(byte)0x04,(byte)0x04,(byte)0x01,da1,da2,(byte)((byte)0x09+da1+da2^0xa5)};
                client.send(tag);

            }
        }).start();
    }
}
