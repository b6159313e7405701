/*
 * Drawdown and repayment states keyed by stored codes, each with a label from the tmc-cfm-common
 * resource project. Static helpers map a raw code to a constant, a label, or a yes/no test for one
 * state.
 */
package kd.tmc.bdim.common.enums;

import java.util.Arrays;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

public enum DrawTypeEnum {
	DRAWING("drawing", new MultiLangEnumBridge("提款中", "DrawTypeEnum_0", "tmc-cfm-common")),// 提款中
	DRAWED("drawed", new MultiLangEnumBridge("已提款", "DrawTypeEnum_1", "tmc-cfm-common")),// 已提款
	PARTPAYMENT("partpayment", new MultiLangEnumBridge("已部分还款", "DrawTypeEnum_2", "tmc-cfm-common")),// 已部分还款
	ALLPAYMENT("allpayment", new MultiLangEnumBridge("已还清", "DrawTypeEnum_3", "tmc-cfm-common")),// 已还清
	CLOSEOUT("closeout", new MultiLangEnumBridge("已结清", "DrawTypeEnum_4", "tmc-cfm-common"));//已结清

	private String value;
	private MultiLangEnumBridge bridge;

	private DrawTypeEnum(String value, MultiLangEnumBridge bridge) {
		this.value = value;
		this.bridge = bridge;
	}

	public String getValue() {
		return value;
	}

	public MultiLangEnumBridge getBridge() {
		return bridge;
	}

	/**
	 * Scans all five constants. An unknown or null code gives null, because equals on a non-null
	 * value never matches null.
	 */
	public static DrawTypeEnum getByValue(String value) {
		return Arrays.stream(DrawTypeEnum.values()).filter(e -> e.getValue().equals(value)).findFirst().orElse(null);
	}

	/**
	 * Falls back to an empty string for an unmatched code, so callers can display the result
	 * without a null check.
	 */
	public static String getName(String value) {

		DrawTypeEnum drawType = DrawTypeEnum.getByValue(value);
		return drawType != null ? drawType.getBridge().loadKDString() : "";
	}

	/**
	 * Comparing from the constant's side means a null argument returns false instead of throwing.
	 */
	public static boolean isDrawing(String value){
		return DRAWING.value.equals(value);
	}

	public static boolean isDrawed(String value){
		return DRAWED.value.equals(value);
	}

	public static boolean isPartpayment(String value){
		return PARTPAYMENT.value.equals(value);
	}

	public static boolean isAllpayment(String value){
		return ALLPAYMENT.value.equals(value);
	}

	public static boolean isCloseout(String value){
		return CLOSEOUT.value.equals(value);
	}
}
