/*
 * Four-byte HSI payload: intensity, saturation, then hue as a big-endian 16-bit value in bytes 2
 * and 3. The int constructor and setHue share one hue encoding with two special values. getHue
 * turns 361 back into 213 but returns 360 as 0. The byte constructor keeps the caller's array, so
 * the setters write into it.
 */
package cn.zenbedex.smartlight.entity;

import cn.zenbedex.smartlight.broadcast.Broadcast;
import cn.zenbedex.smartlight.util.Util;

import java.security.InvalidParameterException;

public class HSIFeature extends Feature {

	public HSIFeature(int... args) {
//		[intensity(0 - 100), Sat(0 - 100), HUE(0 - 360)]
		super(args);
		if (args == null || args.length != 3) {
			throw new InvalidParameterException("CCT mode must contain intensity, saturation and hue");
		} else {
			// The payload is always four bytes, although only three values are taken, because hue
			// needs two bytes.
			mFeatureData = new byte[4];
			int i = 0;
			for (int arg : args) {
				if (i < 2) {
					mFeatureData[i] = intToHex(arg);
					i++;
				} else {
					// hue 360 is sent as 0, hue 213 is sent as 361
					if (arg != 360) {
						if (arg == 213) {
							arg = 361;
						}
						// For example, hue 300 is stored as 0x01 and 0x2C.
						mFeatureData[2] = (byte) ((arg >>> 8)&0xff);
						mFeatureData[3] = (byte) (arg & 0xff);
					} else {
						mFeatureData[2] = (byte) 0x00;
						mFeatureData[3] = (byte) 0x00;
					}
				}
			}
		}
	}

	public HSIFeature(byte... data) {
		super(data);
		if (data == null || data.length != 4) {
			throw new InvalidParameterException("CCT mode must contain intensity, saturation and 2 hue byte.");
		} else {
			mFeatureData = data;
		}
	}

	public int getHue() {
		// When both hue bytes are zero, 0 is returned here; the general formula below would give
		// the same 0.
		if (mFeatureData[2] == Broadcast.ZERO && mFeatureData[3] == Broadcast.ZERO) {
			return 0;
		}// 0 - 360
		// The masks undo sign extension of Java bytes: 0x01 and 0x2C give 256 + 44 = 300, and a
		// low byte of 0xFF adds 255 rather than -1.
		int hue = ((mFeatureData[2] << 8) & 0xff00) + (mFeatureData[3] & 0xff);
		if (hue == 361) {
			hue = 213;
		}
		return hue;
	}

	public int getSaturation() {
		if (mFeatureData[1] == Broadcast.ZERO) {
			return 0;
		}
		return Util.byteToIntDecimal(mFeatureData[1]);
	}
	
	public int getIntensity() {
		if (mFeatureData[0] == Broadcast.ZERO) {
			return 0;
		}
		return Util.byteToIntDecimal(mFeatureData[0]);
	}
	
	public void setHue(int hue) {
		if (hue != 360) {
			if (hue == 213) {
				hue = 361;
			}
			mFeatureData[2] = (byte) ((hue >>> 8)&0xff);
			mFeatureData[3] = (byte) (hue & 0xff);
		} else {
			mFeatureData[2] = (byte) 0x00;
			mFeatureData[3] = (byte) 0x00;
		}
		
	}

	public void setSaturation(int sat) {
		// Masking and casting keep only the low byte, so 256 is stored as 0.
		mFeatureData[1] = (byte) (sat & 0xFF);
	}

	public void setIntensity(int intensity) {
		mFeatureData[0] = (byte) (intensity & 0xFF);
	}
	
	@Override
	public void setBroadcastType() {
		mType = Type.HSI;
	}

	@Override
	public String getFullStringWithLabel() {
		return null;
	}

}
