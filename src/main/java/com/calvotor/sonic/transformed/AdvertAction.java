/*
 * Holds one queued advert command: action code, ad type, three strings.
 */
package com.calvotor.sonic.transformed;

class AdvertAction {
    public int action;
    public int type;
    public String strArg1;
    public String strArg2;
    public String strArg3;
}
