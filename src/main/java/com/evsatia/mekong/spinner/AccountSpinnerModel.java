package com.evsatia.mekong.spinner;

/** A row of the bank-account spinner. */
public class AccountSpinnerModel {
}
