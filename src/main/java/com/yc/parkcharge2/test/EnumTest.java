/*
 * Prints the DELETED constant of ParkRec.STATE to standard output.
 */
package com.yc.parkcharge2.test;

import com.yc.parkcharge2.entity.ParkRec;

public class EnumTest {
    public static void main(String[] args) {
        ParkRec.STATE state = ParkRec.STATE.DELETED;
        System.out.println(state);
    }
}
