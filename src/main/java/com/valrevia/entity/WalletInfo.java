package com.valrevia.entity;

/** The user's SDK-coin wallet, kept in DataManager as "walletInfo". */
public class WalletInfo {
    private String amount;
    private String balance;

    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }
    public String getBalance() { return balance; }
    public void setBalance(String balance) { this.balance = balance; }
}
