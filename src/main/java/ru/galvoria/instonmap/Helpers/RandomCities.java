/*
 * Returns the name of a randomly chosen city from a fixed list of names held in a static map. The
 * list is written into the map again on every call before the pick.
 */
package ru.galvoria.instonmap.Helpers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Random;

public class RandomCities {
    /**
     * Shared by all calls. Repeated puts reuse the same keys, so the size stays the same across
     * calls.
     */
    static LinkedHashMap<Integer, String> cities = new LinkedHashMap<>();
    public static String getRandomCities(){

        // Key 5 is never used, so the map holds 39 entries under keys 0 to 39.
        cities.put(0, "Амстердам");cities.put(1, "Барселона");cities.put(2, "Берлин");cities.put(3, "Брюгге");
        cities.put(4, "Будапешт");cities.put(6, "Варшава");cities.put(7, "Вена");cities.put(8, "Венеция");
        cities.put(9, "Женева");cities.put(10, "Лондон");cities.put(11, "Мадрид");cities.put(12, "Мюнхен");
        cities.put(13, "Париж");cities.put(14, "Прага");cities.put(15, "Рим");cities.put(16, "Флоренция");
        cities.put(17, "Хельсинки");cities.put(18, "Бангкок");cities.put(19, "Гонконг");
        cities.put(20, "Дубай");cities.put(21, "Пекин");cities.put(22, "Сингапур");cities.put(23, "Стамбул");
        cities.put(24, "Тайбэй");cities.put(25, "Токио");cities.put(26, "Шанхай");cities.put(27, "Лас-Вегас");
        cities.put(28, "Лос-Анджелес");cities.put(29, "Сан-Франциско");cities.put(30, "Чикаго");cities.put(31, "Рио-де-Жанейро");
        cities.put(32, "Каир");cities.put(33, "Кейптаун");cities.put(34, "Сидней");
        cities.put(35, "Москва");
        cities.put(36, "Санкт-Петербург");
        cities.put(37, "Мачупикчу");
        cities.put(38, "Дубровник");
        cities.put(39, "Милан");

        // nextInt(39) yields 0 to 38, an index into the values in insertion order. For example, 4
        // picks Будапешт and 5 picks Варшава.
        Random rand = new Random();
        // keys are not contiguous, so pick by position among the stored cities
        int randomNum = rand.nextInt(cities.size());
        return new ArrayList<>(cities.values()).get(randomNum);
    }
}
