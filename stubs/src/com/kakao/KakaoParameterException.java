/*
 * Stand-in for the Kakao link SDK's exception (com.kakao), which no package registry serves:
 * thrown when the app key is missing or a message part is empty.
 */
package com.kakao;

public class KakaoParameterException extends Exception {

	public KakaoParameterException(String message) {
		super(message);
	}
}
