/*
 * Two-byte GEL payload (power, then gel number), plus a static list of 48 test features that
 * nextTestGel cycles through. The list is built on the first nextTestGel call, and the iterator is
 * then recreated over the filled list. After the last entry, the cycle wraps back to gel 0.
 */
package cn.zenbedex.smartlight.entity;

import cn.zenbedex.smartlight.broadcast.Broadcast;
import cn.zenbedex.smartlight.util.Util;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The adv content has a length of 2 bytes for this feature type.
 * 
 * 0  Power
 * 
 * 1  GEL
 * 
 */

public class GelFeature extends Feature {
	
	public static ArrayList<GelFeature> list;
	private static Iterator<GelFeature> iterator;

    private static final int EFX_TOTAL_NUM = 10;

	static {
		list = new ArrayList<GelFeature>();
		// This iterator is created over the empty list; adding to an ArrayList invalidates its
		// iterators, so nextTestGel replaces it after filling the list.
		iterator = list.iterator();
	}
	
	public GelFeature(int... args) {
        super(args);
		// feature的形式：亮度及Gel编号
		if (args == null || args.length != 2) {
			// Exactly two values are required; each is cut to its low byte.
			throw new InvalidParameterException("CCT mode must contain 2 parameters.");
		} else {
			mFeatureData = new byte[args.length];
            int i = 0;
            for (int arg : args) {
                mFeatureData[i] = intToHex(arg);
                i++;
            }
		}
	}

	public GelFeature(byte... data) {
		super(data);
		// feature的形式：亮度及Gel编号
		if (data == null || data.length != 2) {
			throw new InvalidParameterException("CCT mode must contain 2 parameters.");
		} else {
			mFeatureData = data;
		}
	}

    public GelFeature(Byte... data) {
        super();
        mType = Type.GEL;
        // feature的形式：亮度及Gel编号
        if (data == null || data.length != 2) {
            throw new InvalidParameterException("CCT mode must contain 2 parameters.");
        } else {
            mFeatureData = Util.BytesTobytes(data);
        }
    }

	public int getPower() {
		if (mType == Type.GEL) {
			int power = Util.byteToIntDecimal(mFeatureData[0]);
			if (power == Broadcast.ZERO) {
				return 0;
			}
			return power;
		}
		return 0;
	}

	public int getGelNum() {
		if (mType == Type.GEL) {
			int gelPos = Util.byteToIntDecimal(mFeatureData[1]);
			if (gelPos == Broadcast.ZERO) {
				return 0;
			}
			return gelPos;
		}
		return 0;
	}

	@Override
	public void setBroadcastType() {
		mType = Type.GEL;
	}

	public static GelFeature nextTestGel() {
		if (list.isEmpty()) {
			initList();
			iterator = list.iterator();
		}
		if (iterator.hasNext()) {
			return iterator.next();
		}
		iterator = list.iterator();
		// The 49th call lands here and returns gel 0 again.
		return iterator.next();
	}

	private static void initList() {
		// Builds 48 entries at power 100, numbered 0-47 like the GelList positions.
		for (int i = 0; i < 48; i++) {
			GelFeature gelFeature = new GelFeature(100, i);
			list.add(gelFeature);
		}
	}

	@Override
	public String getFullStringWithLabel() {
		return null;
	}
}
