/*
 * Stand-in of the host platform: the stored status codes of a bill.
 */
package kd.tmc.fbp.common.enums;

public enum BillStatusEnum {
	SAVE("A"),// 暂存
	SUBMIT("B"),// 已提交
	AUDIT("C");// 已审核

	private String value;

	private BillStatusEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public static boolean isAudit(String value) {
		return AUDIT.value.equals(value);
	}
}
