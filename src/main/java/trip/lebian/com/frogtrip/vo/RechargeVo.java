/*
 * Holds three strings, date, money and qudao, stored and returned as given. Because money is text,
 * any sum or comparison must parse it first, and parsing a null or empty value fails.
 */
package trip.lebian.com.frogtrip.vo;

public class RechargeVo {
    private String date;
    private String money;
    private String qudao;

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

    public String getQudao() {
        return qudao;
    }

    public void setQudao(String qudao) {
        this.qudao = qudao;
    }
}
