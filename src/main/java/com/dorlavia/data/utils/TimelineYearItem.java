package com.dorlavia.data.utils;

import java.util.ArrayList;

/**
 * One year of the photo timeline index, with its months in display order.
 */
public class TimelineYearItem {

    public String year;
    public ArrayList<Date> dates;
}
