/*
 * Holds a fixed lookup from scale keys such as "G1" or "R5" to hex color strings, filled in the
 * constructor and returned by getColors.
 */
package com.example.thoughtful.miblt;

import java.util.HashMap;
import java.util.Map;

public class ColorsMap {

    //    Hashmap of field - color pairs
    Map colors = new HashMap();

    /**
     * Each level 1 to 5 maps to the same value under G, S and R, so "S3" and "R3" both give
     * "#f89000".
     */
    public ColorsMap(){
        colors.put("none","#00000000");
        colors.put("G1","#f0e810");
        colors.put("G2","#f8c800");
        colors.put("G3","#f89000");
        colors.put("G4","#f80000");
        colors.put("G5","#c80000");
        colors.put("S1","#f0e810");
        colors.put("S2","#f8c800");
        colors.put("S3","#f89000");
        colors.put("S4","#f80000");
        colors.put("S5","#c80000");
        colors.put("R1","#f0e810");
        colors.put("R2","#f8c800");
        colors.put("R3","#f89000");
        colors.put("R4","#f80000");
        colors.put("R5","#c80000");
    }

    public Map getColors(){
        return colors;
    }
}
