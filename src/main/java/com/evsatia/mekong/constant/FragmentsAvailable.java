/*
 * Names each fragment screen of the app as an enum constant; UNKNOW is declared first, so its
 * ordinal is 0.
 */
package com.evsatia.mekong.constant;

public enum FragmentsAvailable
{
    UNKNOW,
    BOARD,
    BOARD_DETAIL,
    BOARD_WRITE,
    CART,
    CASH_CHARGE,
    CONTACT,
    CONTACT_FAQ,
    CONTACT_MAIL,
    EVENT,
    INFORMATION,
    INFORMATION_DETAIL,
    MAIN,
    MY_INFO,
    MY_INFO_CHANGE,
    MY_INFO_TERMS,
    NOTICE,
    ORDER,
    ORDER_HISTORY,
    ORDER_HISTORY_DETAIL,
    PAYMENT,
    SHOPPING,
    SHOPPING_DETAIL,
    USEAGE,
}
