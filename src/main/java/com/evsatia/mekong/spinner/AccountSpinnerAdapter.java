package com.evsatia.mekong.spinner;

/** The bank-account spinner's adapter. */
public class AccountSpinnerAdapter {
}
