package com.soldanor.client.android.eventsdk.invite;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Process-wide styling hooks read when views are built. Every field starts null, and null keeps
 * the default look. Values must be set before InviteUI or InvitesAdapter build their views,
 * because rows and containers already built are not restyled. Colors are ARGB ints as taken by
 * setBackgroundColor and setTextColor; dashboardInviteRowHeight is in dp and is converted to
 * pixels.
 */
public class InviteUIConfig
{
  // *** Dashboard settings *** 
  // Dashboard background image
  public static Drawable dashboardBackgroundImage;
  // Dashboard background color
  public static Integer dashboardBackgroundColor;
  
  // *** Dashboard REWARD section settings *** 
  // Dashboard reward background color
  public static Integer dashboardRewardBackgroundColor;
  // Dashboard reward title font
  public static Typeface dashboardRewardTitleFont;
  // Dashboard reward title color
  public static Integer dashboardRewardTitleTextColor;
  // Dashboard reward description font
  public static Typeface dashboardRewardDescriptionFont;
  // Dashboard reward description text color
  public static Integer dashboardRewardDescriptionTextColor;
  // Dashboard reward image width
  public static Integer dashboardRewardImageWidth;
  // Dashboard reward image height
  public static Integer dashboardRewardImageHeight;
  // Dashboard reward row height
  public static Integer dashboardRewardRowHeight;
  // Dashboard reward landscape row height
  public static Integer dashboardRewardLandscapeRowHeight;
  // Dashboard reward portrait row height
  public static Integer dashboardRewardPortraitRowHeight;
  
  // *** Dashboard INVITE section settings *** 
  // Dashboard invite background color
  public static Integer dashboardInviteBackgroundColor;
  // Dashboard invite title text color
  public static Integer dashboardInviteTitleTextColor;
  // Dashboard invite title text font
  public static Typeface dashboardInviteTitleFont;
  // Dashboard invite details text color
  public static Integer dashboardInviteDetailsTextColor;
  // Dashboard invite details text font
  public static Typeface dashboardInviteDetailsFont;
  // Dashboard invite row height
  public static Integer dashboardInviteRowHeight;
  
  // *** Dashboard NEW INVITE section settings *** 
  // Dashboard new invite background color
  public static Integer dashboardNewInviteBackgroundColor;
  // Dashboard new invite title text font
  public static Typeface dashboardNewInviteTitleFont;
  // Dashboard new invite title text color
  public static Integer dashboardNewInviteTitleTextColor;
  
  // *** Dashboard SECTION TITLE settings *** 
  // Dashboard section title background color
  public static Integer dashboardSectionTitleBackgroundColor;
  // Dashboard section title text font
  public static Typeface dashboardSectionTitleFont;
  // Dashboard section title text color
  public static Integer dashboardSectionTitleTextColor;
  
  // *** Dashboard SECTION FOOTER settings *** 
  // Dashboard section footer background color
  public static Integer dashboardSectionFooterBackgroundColor;
  // Dashboard section footer text color
  public static Integer dashboardSectionFooterTextColor;
  // Dashboard section footer text font
  public static Typeface dashboardSectionFooterFont;
}
