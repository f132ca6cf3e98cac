/*
 * Holds a payment number and a real pay amount, both kept as strings.
 */
package trip.lebian.com.frogtrip.vo;

public class NewPayInfo {
	private String paymentNo;
	private String realPayAmount;

	public String getPaymentNo() {
		// An unset or null value reads back as "" rather than null, so callers can skip null
		// checks.
		return paymentNo == null? "" : paymentNo;
	}

	public void setPaymentNo(String paymentNo) {
		this.paymentNo = paymentNo;
	}

	public String getRealPayAmount() {
		return realPayAmount == null? "" : realPayAmount;
	}

	public void setRealPayAmount(String realPayAmount) {
		this.realPayAmount = realPayAmount;
	}
}
