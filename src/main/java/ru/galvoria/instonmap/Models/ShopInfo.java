package ru.galvoria.instonmap.Models;

/**
 * Balance and prices of the shop (GET /donat/shop) as Parsers.shopInfo reads them.
 */
public class ShopInfo {
    public int balance;
    public int price_one;
    public int price_two;
}
