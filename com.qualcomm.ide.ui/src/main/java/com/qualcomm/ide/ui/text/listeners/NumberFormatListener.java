package com.qualcomm.ide.ui.text.listeners;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Listener that can be added to a text control to limit the entry of
 * characters only allowed in a number format
 */
public class NumberFormatListener implements Listener
{
    /** number format is set to decimal */
    static public final int FORMAT_DECIMAL= 10;

    /** number format is set to hexadecimal */
    static public final int FORMAT_HEXADECIMAL= 16;

    /** number format is set to octal */
    static public final int FORMAT_OCTAL= 8;

    /** number format is set to binary */
    static public final int FORMAT_BINARY= 2;

    /**
     * Any value other than the four FORMAT_ constants makes handleEvent accept every edit.
     */
    private int number_format= FORMAT_DECIMAL;

    /** construct the listener for number entries */
    public NumberFormatListener(int format)
    {
        number_format= format;
    }

    /** checkHex is a static method to check or limit the entry of
     * hexadecimal numeric characters at the keyboard of a text widget. event
     * is the event that the keyboard user has performed. */
    static public void checkHex(Event event)
    {
        // Checks the whole text as it would be after the edit, not only the typed characters.
        char[] chars= resultingText(event).toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // An 'x' or 'X' is accepted only as the second character, as in "0x1F".
            if ( (i == 1) && ((chars[i] == 'x') ||(chars[i] == 'X')))
                continue;
            if ( ('0' <= chars[i] && chars[i] <= '9')||
                ('A' <= chars[i] && chars[i] <= 'F')||
                ('a' <= chars[i] && chars[i] <= 'f'))
                continue;
            // Setting doit to false cancels the whole edit, not only the bad character.
            event.doit= false;
            return;
        }
    }

    /** checkInt is a static method to check or limit the entry of
     * only decimal numeric characters at the keyboard of a text widget. event
     * is the event that the keybaord user has performed.*/
    static public void checkInt(Event event)
    {
        // Only the inserted text is checked, not the resulting text.
        char[] chars= event.text.toCharArray();
        for (int i= 0; i < chars.length; i++) {
            if ('0' <= chars[i] && chars[i] <= '9')
                continue;
            event.doit= false;
            return;
        }
    }

    /** checkBinary is a static method to check or limit the entry of
     * binary numeric characters at the keyboard of a text widget. event
     * is the event that the keyboard user has performed.*/
    static public void checkBinary(Event event)
    {
        char[] chars= resultingText(event).toCharArray();
        for (int i= 0; i < chars.length; i++) {
            // A 'b' or 'B' is accepted only as the second character, as in "0b101".
            if ( (i == 1) && ((chars[i] == 'b') ||(chars[i] == 'B')))
            {
                continue;
            }
            if (('0' == chars[i]) || (chars[i] == '1'))
            {
                continue;
            }
            event.doit= false;
            return;
        }
    }

    /** checkOctal is a method to check or limit the entry of
     * octal numeric characters at the keyboard of a text widget. event
     * is the event that the keyboard user has performed.*/
    private void checkOctal(Event event)
    {
        char[] chars= resultingText(event).toCharArray();
        for (int i= 0; i < chars.length; i++) {
            // An 'o' or 'O' is accepted only as the first character, as in "o17".
            if (  (i == 0) && ((chars[i] == 'o') || (chars[i] == 'O') ) )
            {
                continue;
            }

            if ('0' <= chars[i] && chars[i] <= '7')
                continue;
            event.doit= false;
            return;
        }
    }

    /** the text of the control once the event's text replaces its range */
    static private String resultingText(Event event)
    {
        String text= ((Text)event.widget).getText();
        // The range start..end is replaced by the event's text; e.g. "12" with start=1, end=1 and
        // text "3" gives "132".
        return text.substring(0, event.start) + event.text + text.substring(event.end);
    }

    /** handleEvent is implemented for the Listener interface to
     * check based on the state of the listener  */
    public void handleEvent(Event event)
    {
        switch (number_format)
        {
        case FORMAT_BINARY:
            checkBinary(event);
            break;
        case FORMAT_HEXADECIMAL:
            checkHex(event);
            break;
        case FORMAT_OCTAL:
            checkOctal(event) ;
            break;
        case FORMAT_DECIMAL:
            checkInt(event) ;
            break;
        default:
            return;
        }
    }
}
