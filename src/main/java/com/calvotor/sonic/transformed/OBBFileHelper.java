/*
 * Static settings: the main expansion file's version and size, the download switch, and the advert
 * switch that JavaAccessorJNI checks first.
 */
package com.calvotor.sonic.transformed;

public class OBBFileHelper
{
    public static int main_version;
    public static long main_size;
    public static boolean download_obb;
    public static boolean disable_adverts;
    
    static {
        OBBFileHelper.download_obb = true;
        OBBFileHelper.disable_adverts = true;
        OBBFileHelper.main_version = 113538689;
        OBBFileHelper.main_size = 804535891L;
    }
}
