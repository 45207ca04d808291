/*
 * Sorts Swichdiarybean items by getTime() in descending order, because p2 is compared to p1.
 */
package com.garbeno.manage;

import com.garbeno.bean.Swichdiarybean;

import java.util.Comparator;

public class DateComparator implements Comparator<Swichdiarybean> {
    @Override
    public int compare(Swichdiarybean p1, Swichdiarybean p2) {
        return p2.getTime().compareTo(p1.getTime());
    }
}
