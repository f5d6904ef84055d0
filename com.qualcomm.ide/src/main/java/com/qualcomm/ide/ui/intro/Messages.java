/*
 * Holds the localized strings for the intro page as public static fields, which Eclipse NLS fills
 * from a properties bundle when the class loads. HexagonIntro imports them statically for labels,
 * tooltips, font names, dialog text and a help context suffix.
 */
package com.qualcomm.ide.ui.intro;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
  /**
   * NLS maps this dotted name to a Messages.properties resource in this package, plus its locale
   * variants.
   */
  private static final String BUNDLE_NAME = Messages.class.getCanonicalName();
  
  static
  {
    // Runs once, before any field is first read, and assigns each field the value of the key with
    // the same name.
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }
  
  /**
   * Field names must match the property keys exactly; renaming one without its key leaves the
   * field without its text.
   */
  public static String HexagonIntro_ABOUT_CDT;
  public static String HexagonIntro_ABOUT_CDT_HREF_START;
  public static String HexagonIntro_ABOUT_CDT_MORE;
  public static String HexagonIntro_ABOUT_ECLIPSE_IDE;
  public static String HexagonIntro_ABOUT_ECLIPSE_IDE_HREF_START;
  public static String HexagonIntro_ABOUT_HEXAGON_IDE;
  public static String HexagonIntro_ABOUT_HEXAGON_IDE_HREF;
  public static String HexagonIntro_ABOUT_HEXAGON_IDE_POINT1;
  public static String HexagonIntro_ABOUT_HEXAGON_IDE_POINT2;
  public static String HexagonIntro_ABOUT_HEXAGON_IDE_POINT3;
  public static String HexagonIntro_ABOUT_HEXAGON_SDK;
  public static String HexagonIntro_ABOUT_HEXAGON_SDK_HREF;
  public static String HexagonIntro_CALIBRI;
  public static String HexagonIntro_ECLIPSE_CDT;
  public static String HexagonIntro_ECLIPSE_IDE;
  public static String HexagonIntro_EXCEPTION_THROWN;
  public static String HexagonIntro_HEXAGON_IDE;
  public static String HexagonIntro_HEXAGON_IDE_BY_QUALCOMM;
  public static String HexagonIntro_HEXAGON_SDK;
  public static String HexagonIntro_HEXAGON_SDK_PREFERENCE_NOT_SET;
  public static String HexagonIntro_HEXAGON_SDK_PREFERENCE_NOT_SET_MESSAGE;
  public static String HexagonIntro_LEARN_ABOUT_CDT;
  public static String HexagonIntro_LEARN_ABOUT_ECLIPSE_IDE;
  public static String HexagonIntro_LEARN_ABOUT_HEXAGON_IDE;
  public static String HexagonIntro_LEARN_ABOUT_HEXAGON_SDK;
  public static String HexagonIntro_NEW_PROJECT_WIZARD_CONTEXT;
  public static String HexagonIntro_READ_ABOUT_HEXAGON_IDE;
  public static String HexagonIntro_READ_ABOUT_HEXAGON_SDK;
  public static String HexagonIntro_SEGOE_UI;
  public static String HexagonIntro_WELCOME;
  public static String HexagonIntro_WELCOME_TO_HEXAGON_IDE;
  
  /**
   * No instances are needed, since all access goes through the static fields.
   */
  private Messages() {}
}
