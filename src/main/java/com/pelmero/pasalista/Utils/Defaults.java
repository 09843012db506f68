/*
 * Static helpers that return fixed int values: zero twice, and 27.
 */
package com.pelmero.pasalista.Utils;

/**
 * Default values
 */
public class Defaults {
    public static int zero(){
        return 0;
    }
    public static int zeroAlt(){
        return 0;
    }
    public static int conditionCount(){
        return 27;
    }
}
