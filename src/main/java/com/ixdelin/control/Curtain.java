/*
 * Drives a curtain panel with two mutually exclusive choices, "on" and "off", and keeps them in
 * step with a device over UDP through the shared Main_Control.client. A click flips a choice,
 * updates its icon and the CURTAIN_ON/CURTAIN_OFF strings, then sends a 10-byte command on a
 * worker thread. That command also packs Light's static li1..li6, LEFT_LEVEL, RIGHT_LEVEL and
 * MAX_LEVEL. Each onResume sends a 4-byte query. The static handler checks the 10-byte status
 * reply and writes back both the curtain state and those Light fields. onCreate must run before
 * any send, and onCreateView must run before a reply reaches the handler.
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

public class Curtain extends Fragment implements View.OnClickListener, View.OnFocusChangeListener {
    private TextView Curtain_on;
    private TextView Curtain_off;
    /**
     * Each holds "0" or "1". send reads CURTAIN_OFF as bit 7 and CURTAIN_ON as bit 6 of the state
     * byte. Clicks and status frames both overwrite them.
     */
    public static String CURTAIN_ON="0";
    public static String CURTAIN_OFF="0";
    /**
     * Static so the static handler can reach them. They hold the views from the latest
     * onCreateView and must be set before a 0x111 message arrives.
     */
    private static ImageView Curtain_on_icon;
    private static ImageView Curtain_off_icon;
    /**
     * These labels are only bound so setPX can size them; they get no listeners.
     */
    private TextView title,back,ok,select;

    /**
     * Read on worker threads by Initdata and send, so it must be non-null by the first onResume.
     */
    private UDPClient client;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The client is taken before any resume, so the query in onResume already has a client to
        // use.
        client=Main_Control.client;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
        View rootview= inflater.inflate(R.layout.curtain,container,false);
        Curtain_on=(TextView)rootview.findViewById(R.id.curtain_on);
        Curtain_off=(TextView)rootview.findViewById(R.id.curtain_off);
        Curtain_on_icon=(ImageView)rootview.findViewById(R.id.curtain_on_icon);
        Curtain_off_icon=(ImageView)rootview.findViewById(R.id.curtain_off_icon);
        title=(TextView)rootview.findViewById(R.id.title);
        back=(TextView)rootview.findViewById(R.id.back);
        ok=(TextView)rootview.findViewById(R.id.ok);
        select=(TextView)rootview.findViewById(R.id.select);
        // Sizes are applied before the view is returned, so the first layout pass already uses the
        // scaled pixel sizes.
        setPX();
        setListenner();
        return rootview;
    }

    @Override
    public void onResume() {
        // Runs on every resume, so the reply handled by handler refreshes the icons each time the
        // panel comes back.
        Initdata();
        super.onResume();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // This is set on both gaining and losing focus, so any focus move within this panel leaves
        // FLAG at 4.
        Main_Control.FLAG=4;
        if (hasFocus) {
            // A new animator is inflated on every change: scale_0_0 runs when the view gains focus
            // and scale_0_1 when it loses focus.
            Animator animator = AnimatorInflater.loadAnimator(getActivity(), R.anim.scale_0_0);
            animator.setTarget(v);
            animator.start();
        } else {
            Animator animator = AnimatorInflater.loadAnimator(getActivity(), R.anim.scale_0_1);
            animator.setTarget(v);
            animator.start();
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.curtain_on:
                // Clicking a lit choice clears it, leaving neither selected. Clicking an unlit one
                // selects it, and the block below clears the other. Trace: on hidden, off shown,
                // so on becomes shown ("1"), then off is hidden ("0").
                if(Curtain_on_icon.getVisibility()==View.VISIBLE) {
                    Curtain_on_icon.setVisibility(View.GONE);
                    CURTAIN_ON="0";
                }else {
                    Curtain_on_icon.setVisibility(View.VISIBLE);
                    CURTAIN_ON="1";
                }
                // Only reached with off showing when on was just toggled. It forces on back to
                // visible, so the two choices never both stay lit.
                if(Curtain_off_icon.getVisibility()==View.VISIBLE){
                    Curtain_on_icon.setVisibility(View.VISIBLE);
                    Curtain_off_icon.setVisibility(View.GONE);
                    CURTAIN_ON="1";
                    CURTAIN_OFF="0";

                }
                // send reads the static strings after they are updated here, on its own thread.
                send();
                break;
            case R.id.curtain_off:
                if(Curtain_off_icon.getVisibility()==View.VISIBLE) {
                    Curtain_off_icon.setVisibility(View.GONE);
                    CURTAIN_OFF="0";
                }else {
                    Curtain_off_icon.setVisibility(View.VISIBLE);
                    CURTAIN_OFF="1";
                }
                if(Curtain_on_icon.getVisibility()==View.VISIBLE){
                    Curtain_on_icon.setVisibility(View.GONE);
                    Curtain_off_icon.setVisibility(View.VISIBLE);
                    CURTAIN_ON="0";
                    CURTAIN_OFF="1";
                }
                send();
                break;
        }
    }

    /**
     * Handles only what == 0x111. It reads a byte array under key "data", and that array needs at
     * least 10 bytes. It touches views, so messages must arrive on the UI thread.
     */
    public static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x111:
                    byte[] data = msg.getData().getByteArray("data");
                    // Accepts only frames that start 04 02 02 and whose byte 9 equals the low 8
                    // bits of (sum of bytes 0..8) XOR 0xA5. Any other frame is dropped unchanged.
                    // Addition binds tighter than ^, so the XOR applies to the whole sum.
                    if(data[1]!=2||data[0]!=4||data[2]!=2||data[9]!=((byte)(data[0]+data[1]+data[2]+data[3]+data[4]+data[5]+data[6]+data[7]+data[8]^0xa5))){
                        break;
                    }
                    // lig[0] is bit 7 and lig[7] is bit 0. Example: data[3]=0x41 (0100 0001) gives
                    // lig[1]=1 and lig[7]=1. That selects curtain on, sets li1 to "1" and sets
                    // li2..li6 to "0".
                    byte[] lig=getBooleanArray(data[3]);
                    System.out.println(lig[0]+" "+lig[1]+"发送");
                    // Unlike the curtain bits, bits 5..0 always overwrite li6..li1, whether set or
                    // clear.
                    for(int j=0;j<lig.length;j++){
                        switch (j){
                            // A set bit only ever selects a curtain state; a clear bit leaves the
                            // strings and icons as they were. Setting OFF here resets CURTAIN_ON,
                            // and the reverse. With both bits set, bit 6 is handled
                            // last, so the on icon stays shown.
                            case 0:{
                                if(lig[0]==1){
                                    CURTAIN_OFF="1";
                                    CURTAIN_ON="0";
                                    Curtain_off_icon.setVisibility(View.VISIBLE);
                                    Curtain_on_icon.setVisibility(View.GONE);
                                                                    }
                                break;}
                            case 1:{if(lig[1]==1){
                                CURTAIN_ON="1";
                                CURTAIN_OFF="0";
                                Curtain_off_icon.setVisibility(View.GONE);
                                Curtain_on_icon.setVisibility(View.VISIBLE);
                                                                }
                                break;}
                            case 2:{if(lig[2]==1){
                                Light.li6="1";
                                                                }else{
                                Light.li6="0";
                            }
                                break;}
                            case 3:{
                                if(lig[3]==1){
                                    Light.li5="1";
                                }else{
                                    Light.li5="0";
                                }
                                break;
                            }
                            case 4:{
                                if(lig[4]==1){
                                    Light.li4="1";
                                }else{
                                    Light.li4="0";
                                }
                                break;
                            }
                            case 5:{
                                if(lig[5]==1){
                                    Light.li3="1";
                                }else{
                                    Light.li3="0";
                                }
                                break;
                            }
                            case 6:{
                                if(lig[6]==1){
                                    Light.li2="1";
                                }else{
                                    Light.li2="0";
                                }
                                break;
                            }
                            case 7:{
                                if(lig[7]==1){
                                    Light.li1="1";
                                }else{
                                    Light.li1="0";
                                }
                                break;
                            }
                        }
                    }
                    // Only two bits of byte 8 are read: bed[3] is bit 4 and goes to LEFT_LEVEL;
                    // bed[7] is bit 0 and goes to RIGHT_LEVEL. Other bits are ignored.
                    byte[] bed=getBooleanArray(data[8]);
                    if(bed[3]==1){
                        Light.LEFT_LEVEL=1;
                    }else{
                        Light.LEFT_LEVEL=0;
                    }
                    if(bed[7]==1){
                        Light.RIGHT_LEVEL=1;
                    }else{
                        Light.RIGHT_LEVEL=0;
                    }
                    break;
                default:
                    break;
            }
        }

    };

    private void Initdata(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // tag[2] keeps Java's default 0, so the query is 04 02 00 A3. The thread keeps
                // client.send off the UI thread.
                byte[] tag=new byte[4];
                tag[0]=(byte)0x04;
                tag[1]=(byte)0x02;
                tag[3]=(byte)0xA3;
                client.send(tag);
            }
        }).start();
    }

    private void setListenner(){
        Curtain_on.setOnClickListener(this);
        Curtain_off.setOnClickListener(this);
        Curtain_on.setOnFocusChangeListener(this);
        Curtain_off.setOnFocusChangeListener(this);
    }
    /**
     * Splits a byte into its bits, most significant first. Example: 0x40 gives [0,1,0,0,0,0,0,0].
     * The >>= on a byte sign-extends, but only eight low bits are read, so negative bytes split
     * correctly too.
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
        // Null and lengths other than 4 or 8 return 0. A string with characters other than 0/1
        // makes Integer.parseInt throw NumberFormatException.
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
                // An 8-character string starting with '1' is read as two's complement. Example:
                // "10000000" gives 128-256 = -128, the same bits the byte cast would keep.
                re = Integer.parseInt(byteStr, 2) - 256;
            }
        } else {//4 bit处理
            re = Integer.parseInt(byteStr, 2);
        }
        return (byte) re;
    }

    private void send(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String left=trans(Light.LEFT_LEVEL);
                String right=trans(Light.RIGHT_LEVEL);
                // The order places CURTAIN_OFF at bit 7, CURTAIN_ON at bit 6 and li6..li1 at bits
                // 5..0, mirroring how the handler reads byte 3. Any piece that is not a single
                // character breaks the length-8 check and yields 0.
                byte da1=decodeBinaryString(CURTAIN_OFF+CURTAIN_ON+Light.li6+Light.li5+Light.li4+Light.li3+Light.li2+Light.li1);
                byte da2=decodeBinaryString(left+right);
                // Bytes 4..6 are zero, so the checksum only adds 0x07 (0x04+0x02+0x01), da1,
                // MAX_LEVEL and da2 before the XOR. Example: da1=0x40, MAX_LEVEL=0, da2=0 gives
                // 0x47^0xA5 = 0xE2.
                byte[] tag=new byte[]{(byte)0x04,(byte)0x02,(byte)0x01,da1,(byte)0x00,(byte)0x00,(byte)0x00,Light.MAX_LEVEL,da2,(byte)((byte)0x07+da1+Light.MAX_LEVEL+da2^0xa5)};
                client.send(tag);
            }
        }).start();
    }

    /**
     * The binary digits are re-read as a decimal number and zero-padded to four places. Example: 1
     * → "1" → "0001", and 2 → "10" → "0010". So left+right is eight characters for values up to
     * 15.
     */
    private String trans(int data){
        return String.format("%04d",Integer.parseInt(Integer.toBinaryString(data)));
    }

    /**
     * Sizes are raw pixels scaled by HomeActivity.SCALE. Example: SCALE 1.5 makes the title 75px
     * and the choices 67.5px.
     */
    private void setPX(){
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.SCALE*50.0F);
        Curtain_on.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.SCALE*45.0F);
        Curtain_off.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.SCALE*45.0F);
        ok.setTextSize(TypedValue.COMPLEX_UNIT_PX,HomeActivity.SCALE*36.0F);
        select.setTextSize(TypedValue.COMPLEX_UNIT_PX,HomeActivity.SCALE*36.0F);
        back.setTextSize(TypedValue.COMPLEX_UNIT_PX,HomeActivity.SCALE*36.0F);
    }
}
