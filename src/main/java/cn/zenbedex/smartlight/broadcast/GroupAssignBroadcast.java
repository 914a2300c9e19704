package cn.zenbedex.smartlight.broadcast;

import cn.zenbedex.smartlight.util.Util;

import java.util.ArrayList;

/**
 * saturn->light assign new group broadcast
 */
public class GroupAssignBroadcast extends Broadcast {

    public static final int FLAG = 0X40;

    public GroupAssignBroadcast(Mode mode, int ID, int newGroup, int password){

        mHead = Head.MOBILE;
        ArrayList<Object> param = new ArrayList<>();
        param.add(mode);
        param.add(ID);
        param.add(newGroup);
        mMiddleContent = setMiddleContent(param);
        setPassword(PW_PREFIX+ Util.toTwoDigits(password));

    }

    @Override
    Byte[] setMiddleContent(ArrayList<Object> param) {
        Mode mode = (Mode) param.get(0);
        int ID = (int) param.get(1);
        int newGroup = (int) param.get(2);

        // Byte 0 is 0x40 | 7 | mode, giving 0x57 for SINGLE and 0x5F for GROUP. Byte 1 is fixed at
        // 2, followed by ID and newGroup.
        return new Byte[]{(byte) (FLAG | 7 | mode.getValue()), (byte) 2, (byte) ID, (byte) newGroup};
    }

    /**
     * Raw index 2 is the first middle byte after the two head bytes. The new group is read at raw
     * index 5. Anything but six bytes with a SINGLE or GROUP flag gives -1.
     */
    public static int extractNewGroup(byte[] fullRawContent){
        if (fullRawContent.length != 6
                || (fullRawContent[2] != (byte) (FLAG | 7 | Mode.SINGLE.getValue())
                && fullRawContent[2] != (byte) (FLAG | 7 | Mode.GROUP.getValue()))){
            return -1;
        }
        return Util.byteToIntDecimal(fullRawContent[5]);
    }

    /**
     * Returns the ID at raw index 4 for a SINGLE flag, 0 for a GROUP flag, and -1 otherwise or
     * when the array is not six bytes long.
     */
    public static int extractPreID(byte[] fullRawContent){
        if (fullRawContent.length != 6
                || (fullRawContent[2] != (byte) (FLAG | 7 | Mode.SINGLE.getValue())
                && fullRawContent[2] != (byte) (FLAG | 7 | Mode.GROUP.getValue()))){
            return -1;
        }
        if (fullRawContent[2] == (byte) (FLAG | 7 | Mode.SINGLE.getValue())){
            return Util.byteToIntDecimal(fullRawContent[4]);
        }else if (fullRawContent[2] == (byte) (FLAG | 7 | Mode.GROUP.getValue())){
            return 0;
        }
        return -1;
    }


}
