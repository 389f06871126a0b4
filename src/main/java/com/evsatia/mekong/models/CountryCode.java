package com.evsatia.mekong.models;

/** A country of the server's country list. */
public class CountryCode {
}
