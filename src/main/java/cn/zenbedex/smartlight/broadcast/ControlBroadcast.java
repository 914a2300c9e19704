/*
 * Builds a MOBILE-headed control frame. Its middle bytes are one flag byte, one length byte and
 * one receiver byte, followed by the bytes the Feature supplies. The constructor packs its
 * arguments into a list for setMiddleContent and then sets the password.
 */
package cn.zenbedex.smartlight.broadcast;

import cn.zenbedex.smartlight.entity.Feature;
import cn.zenbedex.smartlight.util.Util;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * mobile/saturn/control broadcast
 */
public class ControlBroadcast extends Broadcast{

    private int mPackageNumber = 0;

    public static final int FLAG = 0x60;
    public static final int GROUP_MODE_NO_LIGHT = 0xFE;

    /**
     *
     * @param mode broadcast mode.
     * @param receiver id/group.
     * @param password broadcast password.
     * @param feature advanced content.
     */

    public ControlBroadcast(Mode mode, int receiver, int password, Feature feature){
        mHead = Head.MOBILE;
        ArrayList<Object> param = new ArrayList<>();
        param.add(mode);
        param.add(receiver);
        param.add(feature);
        mMiddleContent = setMiddleContent(param);
        // The prefix plus the two-digit password form the six characters that setPassword
        // requires.
        setPassword(PW_PREFIX+Util.toTwoDigits(password));
    }


    @Override
    public Byte[] setMiddleContent(ArrayList<Object> param){
        Mode mode = (Mode) param.get(0);
        int receiver = (int) param.get(1);
        Feature feature = (Feature) param.get(2);
        Byte[] content = new Byte[3 + feature.length()];
        byte[] advStream;
        // The flag byte ORs 0x60 with the mode bits and the feature type bits; with SINGLE (0x10),
        // that gives 0x70 before the type bits are added.
        content[0] = (byte) (FLAG | mode.getValue() | feature.getType().getValue());;
        // The high nibble is mPackageNumber, which is still 0 when the constructor calls this
        // method. The low bits are the feature length plus one, so a 2-byte feature gives 0x03.
        content[1] = (byte) ((mPackageNumber << 4) | (feature.length() + 1));
        content[2] = (byte) receiver;
        // advContentToBytes is expected to return exactly feature.length() bytes, which fill
        // indexes 3 onward of content.
        advStream = feature.advContentToBytes();
        int stmLength = advStream.length;
        int index = 3;
        for (int i = 0; i < stmLength; ++i, ++index){
            content[index] = advStream[i];
        }
        return content;
    }
    /**
     * Equality compares the middle content and the password, the parts that the loop byte of
     * each frame does not change.
     */
    public boolean equals(Object b){
        if(b instanceof ControlBroadcast)
        {
            ControlBroadcast broadcast = (ControlBroadcast) b;
            return Arrays.equals(broadcast.mMiddleContent, mMiddleContent)
                    && broadcast.getPassword().equals(getPassword());
        }
        else
            return false;

    }

}
