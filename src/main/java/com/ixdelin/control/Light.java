/*
 * Drives a screen of light switches and keeps it in step with a remote device reached through the
 * UDPClient taken from Main_Control. A click flips an icon's visibility and the matching static
 * flag, then send() packs all the flags, plus the two Curtain flags, into a ten-byte frame with a
 * checksum. On resume a short query frame is sent, and the static handler decodes a reply with the
 * same bit layout to reset icons and flags. The icons therefore show the state, whether it came
 * from a click or from a reply. Because views and flags are static, the handler writes into
 * whichever view tree onCreateView built last.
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

/**
 * 灯光类
 * */

public class Light extends Fragment implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Static so that the static handler can reach these views; they are null until onCreateView
     * has run, so the handler needs that to have happened first.
     */
    private static TextView title, Light_on, Light_off;
    private static TextView zoulang, left_light, right_light, wc_light, night_light, read_light, top_light, wall_light;
    private static TextView ok, select, back;
    private static ImageView zoulang_icon, left_icon, right_icon, wc_icon, night_icon, read_icon, top_icon, wall_icon;
    /**
     * Copied once in onCreate; a later reassignment of Main_Control.client is not seen here.
     */
    private static UDPClient client;
    /**
     * Bit flags "0" or "1" that send() concatenates into the light byte: li1 zoulang, li2 night,
     * li3 wc, li4 read, li5 top, li6 wall. Each is "1" while its icon is visible.
     */
    public static String li1 = "0";
    public static String li2 = "0";
    public static String li3 = "0";
    public static String li4 = "0";
    public static String li5 = "0";
    public static String li6 = "0";
    /**
     * Inverted compared with li1 to li6: 1 goes with a hidden icon and 0 with a visible one.
     * trans() turns it into the high nibble of byte 8 of the frame, and RIGHT_LEVEL into the low
     * nibble.
     */
    public static int LEFT_LEVEL = 1;//1 关 0  开
    public static int RIGHT_LEVEL = 1;
    /**
     * Sent as byte 7 of every command frame, and a reply is only decoded when its byte 7 equals
     * this value.
     */
    public static byte MAX_LEVEL = 0x02;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        client = Main_Control.client;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.light, container, false);
        title = (TextView) rootview.findViewById(R.id.title);
        Light_on = (TextView) rootview.findViewById(R.id.Light_on);
        Light_off = (TextView) rootview.findViewById(R.id.Light_off);
        zoulang = (TextView) rootview.findViewById(R.id.zoulang);
        left_light = (TextView) rootview.findViewById(R.id.left_light);
        right_light = (TextView) rootview.findViewById(R.id.right_light);
        wc_light = (TextView) rootview.findViewById(R.id.wc_light);
        night_light = (TextView) rootview.findViewById(R.id.night_light);
        read_light = (TextView) rootview.findViewById(R.id.read_light);
        top_light = (TextView) rootview.findViewById(R.id.top_light);
        wall_light = (TextView) rootview.findViewById(R.id.wall_light);
        ok = (TextView) rootview.findViewById(R.id.ok);
        select = (TextView) rootview.findViewById(R.id.select);
        back = (TextView) rootview.findViewById(R.id.back);
        //电灯
        zoulang_icon = (ImageView) rootview.findViewById(R.id.zoulang_icon);
        left_icon = (ImageView) rootview.findViewById(R.id.left_icon);
        right_icon = (ImageView) rootview.findViewById(R.id.right_icon);
        night_icon = (ImageView) rootview.findViewById(R.id.night_icon);
        wc_icon = (ImageView) rootview.findViewById(R.id.wc_icon);
        read_icon = (ImageView) rootview.findViewById(R.id.read_icon);
        top_icon = (ImageView) rootview.findViewById(R.id.top_icon);
        wall_icon = (ImageView) rootview.findViewById(R.id.wall_icon);
        // setPX and setListenner both use the static fields just assigned, so they have to come
        // after all the findViewById calls.
        setPX();
        setListenner();
        return rootview;
    }

    // 重写resume
    @Override
    public void onResume() {
        // 加载初始化数据
        Initdata();
        // Initdata only starts a thread and returns, so any reply reaches the handler later, after
        // this call has finished.
        super.onResume();
    }

    // 需要进入页面进行加载的数据
    private void Initdata() {
        // 在线程中发送初始化请求
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The query frame is four bytes: 0x04, 0x01, byte 2 left at its default zero, and
                // 0xA0. Unlike send() it carries no checksum.
                byte[] tag = new byte[4];
                tag[0] = 0x04;
                tag[1] = 0x01;
                tag[3] = (byte) 0xA0;
                client.send(tag);
            }
        }).start();
    }

    /**
     * Only the eight single-light views get focus listeners; Light_on and Light_off react to
     * clicks but not to focus changes.
     */
    private void setListenner() {
        Light_on.setOnClickListener(this);
        Light_off.setOnClickListener(this);
        zoulang.setOnClickListener(this);
        wc_light.setOnClickListener(this);
        left_light.setOnClickListener(this);
        right_light.setOnClickListener(this);
        night_light.setOnClickListener(this);
        read_light.setOnClickListener(this);
        top_light.setOnClickListener(this);
        wall_light.setOnClickListener(this);
        zoulang.setOnFocusChangeListener(this);
        wc_light.setOnFocusChangeListener(this);
        night_light.setOnFocusChangeListener(this);
        read_light.setOnFocusChangeListener(this);
        top_light.setOnFocusChangeListener(this);
        wall_light.setOnFocusChangeListener(this);
        left_light.setOnFocusChangeListener(this);
        right_light.setOnFocusChangeListener(this);
    }

    // 按钮点击
    public void onClick(View v) {
        // For a single light, the icon's visibility is the state read back: visible means on. The
        // click hides the icon and clears the flag, or shows it and sets the flag. It then sends
        // the whole frame again, not just one light.
        switch (v.getId()) {
            // Sets all six li flags and both levels to on in one frame; the two Curtain flags are
            // sent as they stand.
            case R.id.Light_on:
                zoulang_icon.setVisibility(View.VISIBLE);
                left_icon.setVisibility(View.VISIBLE);
                right_icon.setVisibility(View.VISIBLE);
                wc_icon.setVisibility(View.VISIBLE);
                night_icon.setVisibility(View.VISIBLE);
                read_icon.setVisibility(View.VISIBLE);
                top_icon.setVisibility(View.VISIBLE);
                wall_icon.setVisibility(View.VISIBLE);
                li1 = "1";
                li2 = "1";
                li3 = "1";
                li4 = "1";
                li5 = "1";
                li6 = "1";
                LEFT_LEVEL = 0;
                RIGHT_LEVEL = 0;
                send();
                break;
            // Mirror of Light_on: every li flag goes to "0", both levels to 1 and all icons are
            // hidden. The curtain flags are again untouched.
            case R.id.Light_off:
                zoulang_icon.setVisibility(View.GONE);
                left_icon.setVisibility(View.GONE);
                right_icon.setVisibility(View.GONE);
                wc_icon.setVisibility(View.GONE);
                night_icon.setVisibility(View.GONE);
                read_icon.setVisibility(View.GONE);
                top_icon.setVisibility(View.GONE);
                wall_icon.setVisibility(View.GONE);
                li1 = "0";
                li2 = "0";
                li3 = "0";
                li4 = "0";
                li5 = "0";
                li6 = "0";
                LEFT_LEVEL = 1;
                RIGHT_LEVEL = 1;
                send();
                break;
            case R.id.zoulang:
                if (zoulang_icon.getVisibility() == View.VISIBLE) {
                    zoulang_icon.setVisibility(View.GONE);
                    li1 = "0";
                    send();
                } else {
                    li1 = "1";
                    zoulang_icon.setVisibility(View.VISIBLE);
                    send();
                }
                break;
            // For left_light and right_light the levels run the other way: hiding the icon sets
            // the level to 1, showing it sets 0.
            case R.id.left_light:
                if (left_icon.getVisibility() == View.VISIBLE) {
                    left_icon.setVisibility(View.GONE);
                    LEFT_LEVEL = 1;
                    send();
                } else {
                    LEFT_LEVEL = 0;
                    left_icon.setVisibility(View.VISIBLE);
                    send();
                }
                break;
            case R.id.right_light:
                if (right_icon.getVisibility() == View.VISIBLE) {
                    right_icon.setVisibility(View.GONE);
                    RIGHT_LEVEL = 1;
                    send();
                } else {
                    RIGHT_LEVEL = 0;
                    right_icon.setVisibility(View.VISIBLE);
                    send();
                }
                break;
            case R.id.night_light:
                if (night_icon.getVisibility() == View.VISIBLE) {
                    li2 = "0";
                    night_icon.setVisibility(View.GONE);
                    send();
                } else {
                    li2 = "1";
                    night_icon.setVisibility(View.VISIBLE);
                    send();
                }
                break;
            case R.id.wc_light:
                if (wc_icon.getVisibility() == View.VISIBLE) {
                    li3 = "0";
                    wc_icon.setVisibility(View.GONE);
                    send();
                } else {
                    li3 = "1";
                    wc_icon.setVisibility(View.VISIBLE);
                    send();
                }
                break;
            case R.id.read_light:
                if (read_icon.getVisibility() == View.VISIBLE) {
                    li4 = "0";
                    read_icon.setVisibility(View.GONE);
                    send();
                } else {
                    li4 = "1";
                    read_icon.setVisibility(View.VISIBLE);
                    send();
                }
                break;
            case R.id.top_light:
                if (top_icon.getVisibility() == View.VISIBLE) {
                    li5 = "0";
                    top_icon.setVisibility(View.GONE);
                    send();
                } else {
                    li5 = "1";
                    top_icon.setVisibility(View.VISIBLE);
                    send();
                }
                break;
            case R.id.wall_light:
                if (wall_icon.getVisibility() == View.VISIBLE) {
                    li6 = "0";
                    wall_icon.setVisibility(View.GONE);
                    send();
                } else {
                    li6 = "1";
                    wall_icon.setVisibility(View.VISIBLE);
                    send();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Any focus change, gained or lost, puts Main_Control.FLAG back to 0 before the animation. A
     * fresh Animator is loaded from resources on each call: scale_0_0 for the view gaining focus
     * and scale_0_1 for the one losing it.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        /*焦点变化时重置 Main_Control.FLAG*/
        if (Main_Control.FLAG != 0) {
            Main_Control.FLAG = 0;
        }

        if (hasFocus) {
            Animator anim = AnimatorInflater.loadAnimator(getActivity(), R.anim.scale_0_0);
            anim.setTarget(v);
            anim.start();
        } else {
            Animator anim = AnimatorInflater.loadAnimator(getActivity(), R.anim.scale_0_1);
            anim.setTarget(v);
            anim.start();
        }
    }

    // 根据像素设置内容
    private void setPX() {
        // Sizes are given in raw pixels scaled by HomeActivity.SCALE, not in sp. For a SCALE of
        // 1.5 the title is 75 px, the switches 67.5 px and the ok, select and back hints 54 px.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (50 * HomeActivity.SCALE));
        Light_on.setTextSize(TypedValue.COMPLEX_UNIT_PX, (45 * HomeActivity.SCALE));
        Light_off.setTextSize(TypedValue.COMPLEX_UNIT_PX, (45 * HomeActivity.SCALE));
        zoulang.setTextSize(TypedValue.COMPLEX_UNIT_PX, (45 * HomeActivity.SCALE));
        //电灯
        left_light.setTextSize(TypedValue.COMPLEX_UNIT_PX, (45 * HomeActivity.SCALE));
        right_light.setTextSize(TypedValue.COMPLEX_UNIT_PX, (45 * HomeActivity.SCALE));
        wc_light.setTextSize(TypedValue.COMPLEX_UNIT_PX, (45 * HomeActivity.SCALE));
        night_light.setTextSize(TypedValue.COMPLEX_UNIT_PX, (45 * HomeActivity.SCALE));
        read_light.setTextSize(TypedValue.COMPLEX_UNIT_PX, (45 * HomeActivity.SCALE));
        top_light.setTextSize(TypedValue.COMPLEX_UNIT_PX, (45 * HomeActivity.SCALE));
        wall_light.setTextSize(TypedValue.COMPLEX_UNIT_PX, (45 * HomeActivity.SCALE));
        ok.setTextSize(TypedValue.COMPLEX_UNIT_PX, (36 * HomeActivity.SCALE));
        select.setTextSize(TypedValue.COMPLEX_UNIT_PX, (36 * HomeActivity.SCALE));
        back.setTextSize(TypedValue.COMPLEX_UNIT_PX, (36 * HomeActivity.SCALE));
    }

    /**
     * Writes the most significant bit first: array[0] holds bit 7 and array[7] holds bit 0, each
     * as 0 or 1. For 0x81 the result is 1,0,0,0,0,0,0,1. The right shift copies the sign bit on
     * negative bytes, but each step reads only the lowest bit and there are just eight steps, so
     * this does not change the result.
     */
    public static byte[] getBooleanArray(byte b) {
        byte[] array = new byte[8];
        for (int i = 7; i >= 0; i--) {
            array[i] = (byte) (b & 1);
            b = (byte) (b >> 1);
        }
        return array;
    }

    /**
     * Parses a string of '0' and '1' characters into a byte. Null, or any length other than 4 or
     * 8, gives 0, so send() gets 0 for its light byte unless its flags together make exactly four
     * or eight characters. A character other than 0 or 1 makes Integer.parseInt throw
     * NumberFormatException.
     */
    public static byte decodeBinaryString(String byteStr) {
        byte re;
        int len;
        if (null == byteStr) {
            return 0;
        }
        len = byteStr.length();
        if (len != 4 && len != 8) {
            return 0;
        }
        if (len == 8) {// 8 bit处理
            if (byteStr.charAt(0) == '0') {// 正数
                re = (byte) Integer.parseInt(byteStr, 2);
            } else {// 负数
                // Example: "10000001" parses to 129, and minus 256 gives -127, the byte with the
                // same eight bits.
                re = (byte) (Integer.parseInt(byteStr, 2) - 256);
            }
        } else {// 4 bit处理
            // Four characters fill only the low nibble, e.g. "1010" gives 10.
            re = (byte) Integer.parseInt(byteStr, 2);
        }
        return re;
    }

    // 发送灯光命令
    private void send() {
        // Each call starts a new thread, and the flags are read when that thread runs, not when
        // send() is called.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // From bit 7 down to bit 0 the byte holds CURTAIN_OFF, CURTAIN_ON, li6, li5, li4,
                // li3, li2, li1, the same order the handler reads back from byte 3 of a reply.
                // With both curtain flags "0" and only li1 on, the string is "00000001" and a is
                // 1.
                byte a = decodeBinaryString(Curtain.CURTAIN_OFF + Curtain.CURTAIN_ON + li6 + li5 + li4 + li3 + li2 + li1);
                // trans gives "0000" or "0001", so LEFT_LEVEL sits in bit 4 and RIGHT_LEVEL in bit
                // 0. With both at 1 the string is "00010001", which is 0x11.
                byte c = decodeBinaryString(trans(LEFT_LEVEL) + trans(RIGHT_LEVEL));
                byte[] tag = new byte[10];
                tag[0] = (byte) 0x04;
                tag[1] = (byte) 0x01;
                tag[2] = (byte) 0x01;
                tag[3] = a;
                tag[7] = MAX_LEVEL;
                tag[8] = c;
                // Java adds before it applies ^, so this is the low byte of the sum XORed with
                // 0xA5; bytes 4 to 6 stay zero and add nothing. Example: a=1, then 4+1+1,
                // MAX_LEVEL 2 and c 0x11 sum to 26 (0x1A), and 0x1A ^ 0xA5 is 0xBF.
                tag[9] = (byte) (a + tag[0] + tag[1] + tag[2] + tag[7] + tag[8] ^ 0xa5);
                client.send(tag);
            }
        }).start();
    }

    /**
     * Zero-pads the binary digits of value to four places: 0 gives "0000", 1 gives "0001", 2 gives
     * "0010". The digits are read as a decimal number first, so this holds only while that number
     * fits in an int, as it does for 0 to 1023.
     */
    private static String trans(int value) {
        return String.format("%04d", Integer.parseInt(Integer.toBinaryString(value)));
    }

    /**
     * Masking first turns the byte into an int in 0 to 255, so a negative byte brings no sign
     * bits. For 0xF3 this gives 15, and getLow4 gives 3.
     */
    public static int getHigh4(byte data) {
        return (data & 0xf0) >> 4;
    }

    public static int getLow4(byte data) {
        return data & 0x0f;
    }

    // 接收数据处理
    public static Handler handler = new Handler() {
        // Only messages with what 0x111 are read. The byte array comes from the "data" key of the
        // bundle and needs at least ten bytes, since bb[9] is read.
        @Override
        public void handleMessage(Message msg) {
            // 灯的应答
            if (msg.what == 0x111) {
                Bundle b = msg.getData();
                byte[] bb = b.getByteArray("data");
                System.out.println("灯光类应答:" + bb[0] + bb[1] + bb[2] + bb[7]);
                // A reply is accepted only when byte 0 is 4, byte 1 is 1, byte 2 is 2, byte 7
                // equals MAX_LEVEL and byte 9 matches the checksum. Otherwise nothing on the
                // screen or in the flags changes.
                if (bb[1] == 1 && bb[0] == 4 && bb[2] == 2) {
                    if (bb[7] == MAX_LEVEL) {
                        // Same checksum as send(), but taken over all of bytes 0 to 8, including
                        // bytes 4 to 6 that send() leaves at zero.
                        if (bb[9] == (byte) (bb[0] + bb[1] + bb[2] + bb[3] + bb[4] + bb[5] + bb[6] + bb[7] + bb[8] ^ 0xa5)) {
                            // lig[j] is bit 7-j of byte 3. So lig[0] and lig[1] are the curtain
                            // bits, and lig[2] to lig[7] map back to li6 down to li1, mirroring
                            // the string built in send().
                            byte[] lig = getBooleanArray(bb[3]);
                            for (int j = 0; j < lig.length; j++) {
                                switch (j) {
                                    case 0:
                                        // A 0 bit leaves the curtain flags as they were. Only a 1
                                        // changes them, and clears the other one.
                                        if (lig[0] == 1) {
                                            Curtain.CURTAIN_OFF = "1";
                                            Curtain.CURTAIN_ON = "0";
                                        }
                                        break;
                                    // If both curtain bits are 1, this case runs last and leaves
                                    // CURTAIN_ON at "1" and CURTAIN_OFF at "0".
                                    case 1:
                                        if (lig[1] == 1) {
                                            Curtain.CURTAIN_ON = "1";
                                            Curtain.CURTAIN_OFF = "0";
                                        }
                                        break;
                                    // Each light bit sets both its icon and its li flag, so the
                                    // next send() carries the state the reply reported.
                                    case 2:
                                        if (lig[2] == 1) {
                                            wall_icon.setVisibility(View.VISIBLE);
                                            li6 = "1";
                                        } else {
                                            wall_icon.setVisibility(View.GONE);
                                            li6 = "0";
                                        }
                                        break;
                                    case 3:
                                        if (lig[3] == 1) {
                                            top_icon.setVisibility(View.VISIBLE);
                                            li5 = "1";
                                        } else {
                                            top_icon.setVisibility(View.GONE);
                                            li5 = "0";
                                        }
                                        break;
                                    case 4:
                                        if (lig[4] == 1) {
                                            read_icon.setVisibility(View.VISIBLE);
                                            li4 = "1";
                                        } else {
                                            read_icon.setVisibility(View.GONE);
                                            li4 = "0";
                                        }
                                        break;
                                    case 5:
                                        if (lig[5] == 1) {
                                            wc_icon.setVisibility(View.VISIBLE);
                                            li3 = "1";
                                        } else {
                                            wc_icon.setVisibility(View.GONE);
                                            li3 = "0";
                                        }
                                        break;
                                    case 6:
                                        System.out.println("夜灯:" + lig[6]);
                                        if (lig[6] == 1) {
                                            night_icon.setVisibility(View.VISIBLE);
                                            li2 = "1";
                                        } else {
                                            night_icon.setVisibility(View.GONE);
                                            li2 = "0";
                                        }
                                        break;
                                    case 7:
                                        if (lig[7] == 1) {
                                            zoulang_icon.setVisibility(View.VISIBLE);
                                            li1 = "1";
                                        } else {
                                            zoulang_icon.setVisibility(View.GONE);
                                            li1 = "0";
                                        }
                                        break;

                                    default:
                                        break;
                                }
                            }
                            // bed[3] is bit 4 and bed[7] is bit 0 of byte 8, the same places
                            // trans() fills in send(). The other six bits are printed but not
                            // otherwise used.
                            byte[] bed = getBooleanArray(bb[8]);
                            for (int i = 0; i < bed.length; i++) {
                                System.out.println(bed[i] + "   床头灯显示");

                            }
                            // A set bit means off here: the icon is hidden and the level is 1,
                            // matching the inverted meaning of LEFT_LEVEL. For byte 8 equal to
                            // 0x10, the left icon is hidden and the right one shown.
                            if (bed[3] == 1) {
                                left_icon.setVisibility(View.GONE);
                                LEFT_LEVEL = 1;
                            } else {
                                left_icon.setVisibility(View.VISIBLE);
                                LEFT_LEVEL = 0;
                            }
                            if (bed[7] == 1) {
                                right_icon.setVisibility(View.GONE);
                                RIGHT_LEVEL = 1;
                            } else {
                                right_icon.setVisibility(View.VISIBLE);
                                RIGHT_LEVEL = 0;
                            }
                        }
                    }
                }
            }

        }
    };
}
