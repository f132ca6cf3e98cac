/*
 * Pairs a date with an amount, both kept as strings, so the caller does any parsing or formatting.
 */
package trip.lebian.com.frogtrip.vo;

public class ExpenseVo {
    private String date;
    private String money;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }
}
