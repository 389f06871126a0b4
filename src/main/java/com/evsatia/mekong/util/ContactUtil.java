/*
 * Reads phone numbers from the device contacts provider, which needs the contacts read permission.
 * getPhoneNumberAll scans every phone row and returns digits-only numbers, normalising each
 * through FormatUtil.getNumberCut and FormatUtil.isNullorEmpty. getPhoneNumber walks one contact's
 * phone rows until it reaches the requested type. types maps contact data MIME strings to short
 * labels. Both queries close their cursor in finally.
 */
package com.evsatia.mekong.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ContactUtil
{
    private static JSONArray arrayTest;
    private static JSONObject objLocal;

    /**
     * 전화번호 정리
     */

    public static ArrayList<String> getPhoneNumberAll(Context ctx)
    {
        // number starts empty and is reset to "" after every row, so a row whose type the switch
        // does not list leaves it empty.
        String number = "";
        ArrayList<String> arr = new ArrayList<String>();
        int arrIndex = 0;
        // Phone rows only: other data kinds (birthdays, postal codes) share the type codes below.
        Cursor phoneCursor = ctx.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{Phone.NUMBER, Phone.TYPE, Phone.DISPLAY_NAME, Phone.RAW_CONTACT_ID, Phone.CONTACT_ID, Phone.STARRED}, Data.MIMETYPE + " = ?", new String[]{Phone.CONTENT_ITEM_TYPE}, Phone.DISPLAY_NAME + " ASC");
        try
        {
            // The result of moveToFirst is ignored; with no rows, the first getString throws and
            // the catch returns the empty list.
            phoneCursor.moveToFirst();
            int dataColumn = phoneCursor.getColumnIndexOrThrow(Phone.NUMBER);
            int typeColumn = phoneCursor.getColumnIndexOrThrow(Phone.TYPE);

            do
            {
                String data = phoneCursor.getString(dataColumn);
                if (FormatUtil.isNullorEmpty(data))
                {
                    number = "";
                } else
                {
                    int type = phoneCursor.getInt(typeColumn);
                    // Only home, mobile, work, work fax, work mobile and other types copy data
                    // into number.
                    switch (type)
                    {
                        case Phone.TYPE_HOME:
                            if (data != null && data.length() > 0)
                            {
                                number = data;
                            }
                            break;
                        case Phone.TYPE_MOBILE:
                            if (data != null && data.length() > 0)
                            {
                                number = data;
                            }
                            break;
                        case Phone.TYPE_WORK:
                        case Phone.TYPE_FAX_WORK:
                        case Phone.TYPE_WORK_MOBILE:
                            if (data != null && data.length() > 0)
                            {
                                number = data;
                            }
                            break;
                        case Phone.TYPE_OTHER:
                            if (data != null && data.length() > 0)
                            {
                                number = data;
                            }
                            break;
                    }
                    // Trace for "+82 10-1234-5678": getNumberCut drops the leading "+", then the
                    // dashes and spaces, giving "821012345678", which passes the digits-only check
                    // and is added.
                    number = FormatUtil.getNumberCut(number);
                    // Numbers that keep other characters, such as parentheses or letters, are
                    // dropped. An empty string matches this pattern and is rejected by the
                    // isNullorEmpty check instead.
                    if (!number.matches("^[0-9]*$"))
                    {
                        number = "";
                    } else
                    {
                        if (FormatUtil.isNullorEmpty(number))
                        {
                            number = "";
                        } else
                        {
                            // Duplicates are all kept, in display-name order.
                            arr.add(number);
                            number = "";
                            arrIndex++;
                        }
                    }
                }
            } while (phoneCursor.moveToNext());
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            phoneCursor.close();
        }
        return arr;
    }

    /**
     * Maps a Data MIME type string to a label; any other type gives the four-letter text "null",
     * not a null reference.
     */
    private static String types(String type)
    {
        if (type.equals("vnd.android.cursor.item/name"))
        {
            return "name";
        } else if (type.equals("vnd.android.cursor.item/phone_v2"))
        {
            return "phone";
        } else if (type.equals("vnd.android.cursor.item/postal-address_v2"))
        {
            return "country_alpha2_code";
        } else
        {
            return "null";
        }
    }

    /**
     * Despite its name, rawContactId is matched against Data.CONTACT_ID, so the phone rows of the
     * whole aggregated contact are scanned.
     */
    public static String getPhoneNumber(Context context, long rawContactId, int types)
    {
        Cursor phoneCursor = context.getContentResolver().query(Data.CONTENT_URI, null, Data.CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?", new String[]{String.valueOf(rawContactId), Phone.CONTENT_ITEM_TYPE}, null);
        String number = "";
        try
        {
            if (phoneCursor.moveToFirst())
            {
                int dataColumn = phoneCursor.getColumnIndex(Phone.NUMBER);
                int typeColumn = phoneCursor.getColumnIndex(Phone.TYPE);
                // type holds the row's raw phone type, or 1, 2 or 3 when the row has a home,
                // mobile or work number; the loop ends once it equals types.
                int type = 0;
                do
                {
                    String data = phoneCursor.getString(dataColumn);
                    // If no row matches, number holds the last home, mobile or work number seen,
                    // or "" if there was none. Example: types 2 with rows home "111" then mobile
                    // "222" stops at the second row and returns "222"; with only the home row it
                    // returns "111".
                    type = phoneCursor.getInt(typeColumn);
                    switch (type)
                    {
                        case Phone.TYPE_HOME:
                            if (data != null && data.length() > 0)
                            {
                                type = 1;
                                number = data;
                            }
                            break;
                        case Phone.TYPE_MOBILE:
                            if (data != null && data.length() > 0)
                            {
                                type = 2;
                                number = data;
                            }
                            break;
                        case Phone.TYPE_WORK:
                        // Work fax and work mobile are reported as 3, the same code as work.
                        case Phone.TYPE_FAX_WORK:
                        case Phone.TYPE_WORK_MOBILE:
                            if (data != null && data.length() > 0)
                            {
                                type = 3;
                                number = data;
                            }
                    }
                } while (type != types && phoneCursor.moveToNext());
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            phoneCursor.close();
        }
        return number;
    }
}
