/*
 * Stand-in for the Kakao link SDK's AppActionBuilder (com.kakao), which no package registry
 * serves. The only action the app builds is a web link, so build() gives that URL.
 */
package com.kakao;

public class AppActionBuilder {

	private String url;

	public AppActionBuilder setUrl(String url) {
		this.url = url;
		return this;
	}

	public String build() {
		return url;
	}
}
