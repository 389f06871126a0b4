/*
 * Collects buyer, shipping, payment and selected-item data and posts it to the server as form
 * parameters. The constructor sets most text fields to "" and the counters to 0, but payCash,
 * payPoint, items and type start as null. sendOrder posts the common fields to the "order" path.
 * sendOrderToCard posts the same fields plus LANG and payType to "orderCard". Both build a new
 * JSONParser from the given Context and return the JSONObject from makeHttpRequest unchanged.
 */
package com.evsatia.mekong.models;

import android.content.Context;

import com.google.gson.Gson;
import com.evsatia.mekong.base.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Order {
	/**
	 * Shared default for the text fields, so a field that is never set is sent as an empty value.
	 */
	private static final String EMPTY_STRING = "";
	String id;
	String buyerName;
	String buyerPhone;
	String reciver;
	String receiverPhone;
	String country;
	String shipAddr;
	String zipcode;
	String message;
	String phoneNum;
	Long itemCount;
	Long shipPirce;
	Long orderPrice;
	Long payCash;
	Long payPoint;
	
	List<SelectedItem> items;
	Type type;
	String shipType;
	String shipFree;
	String orderCnt;
	String buyCnt;
	/**
	 * Only sendOrderToCard sends this value, as decimal text under the payType key. It is 0 unless
	 * set.
	 */
	int orderPayType;
	/**
	 * Only sendOrderToCard sends this value, under the LANG key.
	 */
	String userLang;

	public enum Type {
		PIN, PRE, STD, AIR,PIN_FREE
	}

	public Order() {
		id = EMPTY_STRING;
		buyerName = EMPTY_STRING;
		buyerPhone = EMPTY_STRING;
		reciver = EMPTY_STRING;
		receiverPhone = EMPTY_STRING;
		country = EMPTY_STRING;
		shipAddr = EMPTY_STRING;
		zipcode = EMPTY_STRING;
		message = EMPTY_STRING;
		phoneNum = EMPTY_STRING;
		itemCount = 0L;
		shipPirce = 0L;
		orderPrice = 0L;
		shipType = EMPTY_STRING;
		shipFree = EMPTY_STRING;
		orderCnt = EMPTY_STRING;
		buyCnt = EMPTY_STRING;
		orderPayType = 0;
		userLang = EMPTY_STRING;
	}

	public JSONObject sendOrder(Context context) {
		// "order" is joined straight onto SERVER_URL with no separator added, so SERVER_URL must
		// already end with whatever separator the path needs.
		String url = com.evsatia.mekong.constant.CommonConstant.SERVER_URL + "order";
		JSONParser jsonParser = new JSONParser(context);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("buyerName", buyerName));
		params.add(new BasicNameValuePair("buyerPhone", buyerPhone));
		params.add(new BasicNameValuePair("reciver", reciver));
		// The keys do not match the field names: receiverPhone is sent as "reciverPhone", and
		// reciver is sent under its own spelling.
		params.add(new BasicNameValuePair("reciverPhone", receiverPhone));
		params.add(new BasicNameValuePair("country", country));
		params.add(new BasicNameValuePair("shipAddr", shipAddr));
		params.add(new BasicNameValuePair("zipcode", zipcode));
		params.add(new BasicNameValuePair("message", message));
		// String concatenation turns the Long into text, for example 1500L becomes "1500". A null
		// payCash becomes the text "null".
		params.add(new BasicNameValuePair("payCash", "" + payCash));
		params.add(new BasicNameValuePair("payPoint", "" + payPoint));
		Gson gson = new Gson();
		// The whole item list goes into one parameter as a Gson JSON array string. A null list is
		// sent as the text "null".
		params.add(new BasicNameValuePair("items", gson.toJson(items)));
		return jsonParser.makeHttpRequest(url, "POST", params);
	}

	public JSONObject sendOrderToCard(Context context) {
		// Same URL rule as sendOrder, with the "orderCard" path appended.
		String url = com.evsatia.mekong.constant.CommonConstant.SERVER_URL + "orderCard";
		JSONParser jsonParser = new JSONParser(context);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("buyerName", buyerName));
		params.add(new BasicNameValuePair("buyerPhone", buyerPhone));
		params.add(new BasicNameValuePair("reciver", reciver));
		params.add(new BasicNameValuePair("reciverPhone", receiverPhone));
		params.add(new BasicNameValuePair("country", country));
		params.add(new BasicNameValuePair("shipAddr", shipAddr));
		params.add(new BasicNameValuePair("zipcode", zipcode));
		params.add(new BasicNameValuePair("message", message));
		params.add(new BasicNameValuePair("payCash", "" + payCash));
		params.add(new BasicNameValuePair("payPoint", "" + payPoint));
		// The card request repeats the common fields in the same order and then adds LANG and
		// payType. The list keeps pairs in the order they are added.
		params.add(new BasicNameValuePair("LANG", userLang));
		params.add(new BasicNameValuePair("payType", "" + orderPayType));
		Gson gson = new Gson();
		params.add(new BasicNameValuePair("items", gson.toJson(items)));
		return jsonParser.makeHttpRequest(url, "POST", params);
	}
	public String getShipFree() {
		return shipFree;
	}

	public void setShipFree(String shipFree) {
		this.shipFree = shipFree;
	}

	public String getShipType() {
		return shipType;
	}

	public void setShipType(String shipType) {
		this.shipType = shipType;
	}

	public String getId() {
		return id;
	}

	/**
	 * These setters store values as given, with no check, so passing null replaces the "" set by
	 * the constructor.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getBuyerName() {
		return buyerName;
	}

	public void setBuyerName(String buyerName) {
		this.buyerName = buyerName;
	}

	public String getBuyerPhone() {
		return buyerPhone;
	}

	public void setBuyerPhone(String buyerPhone) {
		this.buyerPhone = buyerPhone;
	}

	public String getReciver() {
		return reciver;
	}

	public void setReciver(String reciver) {
		this.reciver = reciver;
	}

	public String getReceiverPhone() {
		return receiverPhone;
	}

	public void setReceiverPhone(String receiverPhone) {
		this.receiverPhone = receiverPhone;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getShipAddr() {
		return shipAddr;
	}

	public void setShipAddr(String shipAddr) {
		this.shipAddr = shipAddr;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public Long getItemCount() {
		return itemCount;
	}

	/**
	 * Takes a primitive long that is boxed into the Long field, so this setter can never make
	 * itemCount null.
	 */
	public void setItemCount(long itemCount) {
		this.itemCount = itemCount;
	}

	public List<SelectedItem> getItems() {
		return items;
	}

	/**
	 * The list is kept by reference, so changes the caller makes to it later are included in the
	 * next send.
	 */
	public void setItems(List<SelectedItem> items) {
		this.items = items;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public Long getOrderPrice() {
		return orderPrice;
	}

	public void setOrderPrice(Long orderPrice) {
		this.orderPrice = orderPrice;
	}

	public Long getPayCash() {
		return payCash;
	}

	public void setPayCash(Long payCash) {
		this.payCash = payCash;
	}

	public Long getPayPoint() {
		return payPoint;
	}

	public void setPayPoint(Long payPoint) {
		this.payPoint = payPoint;
	}

	public Long getShipPirce() {
		return shipPirce;
	}

	public void setShipPirce(Long shipPirce) {
		this.shipPirce = shipPirce;
	}

	public String getOrderCnt() {
		return orderCnt;
	}

	public void setOrderCnt(String orderCnt) {
		this.orderCnt = orderCnt;
	}
	public String getBuyCnt() {
		return buyCnt;
	}

	public void setBuyCnt(String buyCnt) {
		this.buyCnt = buyCnt;
	}
	public int getOrderPayType() {
		return orderPayType;
	}

	public void setOrderPayType(int orderPayType) {
		this.orderPayType = orderPayType;
	}

	public String getUserLang() {
		return userLang;
	}

	public void setUserLang(String userLang) {
		this.userLang = userLang;
	}
}
