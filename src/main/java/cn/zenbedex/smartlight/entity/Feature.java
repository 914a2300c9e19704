/*
 * Base for broadcast payloads: each subclass fills mFeatureData and sets mType through
 * setBroadcastType. Every constructor here calls that abstract method, so mType is set before the
 * subclass constructor body runs. advContentToBytes exposes the payload array itself rather than a
 * copy. Type gives each payload kind a numeric id.
 */
package cn.zenbedex.smartlight.entity;

import java.io.Serializable;

/**
 * 主要是传递广播信息，即灯的product的状态信息。
 * 类型见Type：CCT、HSI、RGBW、GEL、EFX、PIXEL等。
 */

public abstract class Feature implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 包含的二进制数据，
	 * example:
	 * CCT：
	 * byte[0]: power
	 * byte[1]: adv_cct
	 * byte[2]: ratio
	 * HSI:
	 * byte[0]: intensity
	 * byte[1]: saturation
	 * byte[2]: hue
	 * byte[3]: hue
	 * 
	 */
	protected byte[] mFeatureData;
	protected Type mType;
	
	public static enum Type {
			RESERVE_A(0),
			CCT(1),
			HSI(2),
			RGBW(3),
			GEL(4),
			EFX(5),
			PIXEL(6);
		private int value;

		Type(int value) {
			// Masking with 0xff keeps the stored id within 0-255.
			this.value = value & 0xff;
		}
		
		public int getValue() {
			return value;
		}
	}

	public Feature(int... args) {
		// This calls the subclass override before the subclass's own fields are initialised, so an
		// override may only assign inherited state such as mType.
		setBroadcastType();
	}

	public Feature(byte... data){
		setBroadcastType();
	}

	public Feature() {
		setBroadcastType();
	}
	
	public byte[] advContentToBytes(){
		return mFeatureData;
	}

	public abstract String getFullStringWithLabel();

	public int length() {
		// A feature whose subclass never assigned data reports a length of 0 instead of failing.
		if (mFeatureData == null) {
			return 0;
		}
		return mFeatureData.length;
	}

	public Type getType() {
		return mType;
	}

	/**
	 * 将int类型截取为一个字节，可直接传入广播数据域。
	 */
	protected byte intToHex(int value) {
		return (byte) value;
	}
	/**
	 * 设置广播数据的类型
	 */
	public abstract void setBroadcastType();

}
