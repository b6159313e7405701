/*
 * Maps stored bond type codes to enum constants and their localized display names. Callers pass
 * the raw code string and get back the constant, the label, or a floating-rate or fixed-rate
 * check.
 */
package kd.tmc.bdim.common.enums;

import java.util.Arrays;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;
import kd.tmc.fbp.common.util.EmptyUtil;

public enum BondTypeEnum {
	FLOATRATEBOND("floatratebond", new MultiLangEnumBridge("浮动利率债券", "BondTypeEnum_0", "tmc-bdim-common")),// 浮动利率债券
	FIXEDRATEBOND("fixedratebond", new MultiLangEnumBridge("固定利率债券", "BondTypeEnum_1", "tmc-bdim-common")),// 固定利率债券
	ZEROCOUPONBOND("zerocouponbond", new MultiLangEnumBridge("零息债券", "BondTypeEnum_2", "tmc-bdim-common"));//零息债券

	private String value;
	private MultiLangEnumBridge bridge = null;
	private BondTypeEnum(String value, MultiLangEnumBridge bridge) {
		this.value = value;
		this.bridge = bridge;
	}
	public String getValue() {
		return value;
	}
	/**
	 * Scans the three constants and compares each constant's value to the argument, so an unknown
	 * or null code yields null rather than an exception.
	 */
	public static BondTypeEnum ofValue(String value) {
		return Arrays.stream(BondTypeEnum.values()).filter(e-> e.getValue().equals(value)).findFirst().orElse(null);
	}
	/**
	 * Returns null when the code matches no constant, whereas DrawTypeEnum.getName returns an
	 * empty string.
	 */
	public static String getName(String value) {
		BondTypeEnum typeEnum = BondTypeEnum.ofValue(value);
		return typeEnum != null ? typeEnum.getName() : null;
	}
	public String getName(){
		return bridge.loadKDString();
	}
	public static boolean isFloatRate(String value) {
		return EmptyUtil.equals(value, FLOATRATEBOND.getValue());
	}

	public static boolean isFixedRateBond(String value) {
		return EmptyUtil.equals(value, FIXEDRATEBOND.getValue());
	}
}
