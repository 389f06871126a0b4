/*
 * Wraps server endpoints as static calls that return a NetBean holding the JSON response. Each
 * public method first stores the context in _context, which the three private helpers read. It
 * then calls callApi (POST), callApiWoong (POST through getPostRequestWoong) or callApiGet (GET)
 * with a relative path and an optional parameter table. On success the response goes into a new
 * NetBean's JsonObject; on any exception the method returns a fresh NetBean holding an empty
 * JSONObject, and in some methods also an empty JSONArray. _context, jsonObject, netBean and
 * httpManager are static fields shared by every call and overwritten each time.
 */
package com.evsatia.mekong.common.api;

import android.content.Context;

import com.evsatia.mekong.common.network.HttpManager;
import com.evsatia.mekong.common.network.bean.NetBean;
import com.evsatia.mekong.util.CommonUtil;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonApi {
	
	/**
	 * Each call assigns a new NetBean here rather than changing the old one, so a bean returned
	 * earlier is not altered by later calls.
	 */
	private static NetBean netBean = null;
	private static HttpManager httpManager = null;
	private static JSONObject jsonObject = null;
	private static JSONArray jsonArray = null;
	/**
	 * Read by callApi, callApiWoong and callApiGet instead of being passed to them, so it must be
	 * set before any of them runs.
	 */
	private static Context _context = null;
	
	// 이벤트 리스트
	public static NetBean getEventAll(Context context, String lang, String type) {
		
		try {
			
			_context = context;

			// lang and type are joined into the path as given, e.g. "en" and "1" give
			// "EventList/en/1". No parameters or cmd are sent.
			jsonObject = callApiGet("EventList/"+lang+"/"+type, null, "");

			netBean = new NetBean();
			netBean.JsonObject = jsonObject;
			
		} catch (Exception e) {
			// The failure bean carries both an empty JSONObject and an empty JSONArray, so callers
			// can read either without a null check.
			netBean = new NetBean();
			netBean.JsonObject = new JSONObject();
			netBean.JsonArray = new JSONArray();
		}
		
		return netBean;  
	}



	// 공지사항 리스트
	public static NetBean getNoticeAll(Context context, String lang) {

		try {

			_context = context;

			// The language code becomes the last path segment, e.g. "ko" gives "NoticeList/ko".
			jsonObject = callApiGet("NoticeList/"+lang, null, "");

			netBean = new NetBean();
			netBean.JsonObject = jsonObject;

		} catch (Exception e) {
			netBean = new NetBean();
			netBean.JsonObject = new JSONObject();
			netBean.JsonArray = new JSONArray();
		}

		return netBean;
	}


	
	// 상품 상세보기 - 사용자 리뷰
	public static NetBean getReplyList(Context context, String sci_id) {
		
		try {
			_context = context;
			// The item ID goes into the middle of the path, e.g. "42" gives "shop/42/replyList".
			jsonObject = callApiGet("shop/" + sci_id + "/replyList", null, "");
			
			netBean = new NetBean();
			netBean.JsonObject = jsonObject;
			
	     } catch (Exception e) {
	    	 netBean = new NetBean();
	    	 // This fallback sets only JsonObject, unlike getEventAll, which also sets an empty
	    	 // JsonArray.
	    	 netBean.JsonObject = new JSONObject();
	     }

	    return netBean;
	}
	
	
	
	// 상품 상세보기 - 구매후기
	public static NetBean getQnaList(Context context, String sci_id) {
		
		try {
			_context = context;
			jsonObject = callApiGet("shop/" + sci_id + "/qnaList", null, "");
			
			netBean = new NetBean();
			netBean.JsonObject = jsonObject;
			
	     } catch (Exception e) {
	    	 netBean = new NetBean();
	    	 netBean.JsonObject = new JSONObject();
	     }

	    return netBean;
	}
	
	
	
	// 상품 상세보기_구매후기 작성 등록
	public static NetBean getQnaListWrite(Context context, String sci_id, Hashtable<String, String> parameter) {
		
		try {
			_context = context;
			// Sends the parameter table by POST to "shop/<sci_id>/qna", whereas getQnaList reads
			// "qnaList" by GET.
			jsonObject = callApi("shop/" + sci_id + "/qna", parameter, "");
			
			netBean = new NetBean();
			netBean.JsonObject = jsonObject;
			
	     } catch (Exception e) {
	    	 netBean = new NetBean();
	    	 netBean.JsonObject = new JSONObject();
	     }

	    return netBean;
	}
	
	
	
	/* 회원 가입 */
	public static NetBean registerMyInfo(Context context, Hashtable<String, String> parameter) {
		
		try {
			_context = context;
			// Sign-up data goes by POST; the failure bean has both empty JSON containers.
			jsonObject = callApi("signup", parameter, "");
			
			netBean = new NetBean();
			netBean.JsonObject = jsonObject;
			
	     } catch (Exception e) {
	    	 netBean = new NetBean();
	    	 netBean.JsonObject = new JSONObject();
			 netBean.JsonArray = new JSONArray();
	     }

	    return netBean;
	}

	/* [도움말] 커뮤니티 리스트 */
	public static NetBean getBoardList(Context context, Hashtable<String, String> parameter) {

		try {
			_context = context;
			// Here the parameter table goes along with a GET; how it is encoded is left to
			// HttpManager.getGetRequest.
			jsonObject = callApiGet("board/list", parameter, "");

			netBean = new NetBean();
			netBean.JsonObject = jsonObject;

		} catch (Exception e) {
			netBean = new NetBean();
			netBean.JsonObject = new JSONObject();
		}

		return netBean;
	}

	/* [도움말] 정보 */
	public static NetBean getInfoDetailList(Context context, String id) {
		
		try {
			_context = context;
			// The ID is appended as given, e.g. "5" gives "information/readable/5".
			jsonObject = callApiGet("information/readable/" + id, null, "");
			
			netBean = new NetBean();
			netBean.JsonObject = jsonObject;
			
	     } catch (Exception e) {
	    	 netBean = new NetBean();
	    	 netBean.JsonObject = new JSONObject();
	     }

	    return netBean;
	}

	/* [도움말] 정보 리스트 */
	public static NetBean getInfoList(Context context, Hashtable<String, String> parameter) {
		
		try {
			_context = context;
			jsonObject = callApiGet("information/list", parameter, "");
			
			netBean = new NetBean();
			netBean.JsonObject = jsonObject;
			
	     } catch (Exception e) {
	    	 netBean = new NetBean();
	    	 netBean.JsonObject = new JSONObject();
	     }

	    return netBean;
	}
	
	
	// 프리로딩
	public static NetBean getPreloadings(Context context, Hashtable<String, String> parameter) {
		
		try {
			_context = context;
			// Preloading is sent as a POST, even though it fetches data.
			jsonObject = callApi("preloading", parameter, "");
			
			netBean = new NetBean();
			netBean.JsonObject = jsonObject;
			
	     } catch (Exception e) {
	    	 netBean = new NetBean();
	    	 netBean.JsonObject = new JSONObject();
	    	 netBean.JsonArray = new JSONArray();
	     }

	    return netBean;
	}
	
	
	// 내 이름으로 쿠폰 등록
		public static NetBean couponRecharges(Context context, Hashtable<String, String> parameter) {
			
			try {
				_context = context;
				// The coupon data goes by POST to the current user's account-charge path.
				jsonObject = callApi("about/me/account/charge", parameter, "");
				
				netBean = new NetBean();
				netBean.JsonObject = jsonObject;
				
		     } catch (Exception e) {
		    	 netBean = new NetBean();
		    	 netBean.JsonObject = new JSONObject();
		    	 netBean.JsonArray = new JSONArray();
		     }

		    return netBean;
		}
	
	// 내정보 업데이트
	public static NetBean getMyInfoUpdates(Context context, Hashtable<String, String> parameter) {
		
		try {
			_context = context;
			jsonObject = callApi("about/update", parameter, "");
			
			netBean = new NetBean();
			netBean.JsonObject = jsonObject;
			
	     } catch (Exception e) {
	    	 netBean = new NetBean();
	    	 netBean.JsonObject = new JSONObject();
			 netBean.JsonArray = new JSONArray();
	     }

	    return netBean;
	}
	
	// 비밀번호 복원 메일 보내기
	public static NetBean getEmailSend(Context context, Hashtable<String, String> parameter) {
		
		try {
			_context = context;
			// The password-reset mail request uses the "about/findId" path.
			jsonObject = callApi("about/findId", parameter, "");
			
			netBean = new NetBean();
			netBean.JsonObject = jsonObject;
			
	     } catch (Exception e) {
	    	 netBean = new NetBean();
	    	 netBean.JsonObject = new JSONObject();
			 netBean.JsonArray = new JSONArray();
	     }

	    return netBean;
	}
	
	
	// PHS 문자 전송
	public static NetBean sendPhs(Context context, Hashtable<String, String> parameter) {
		
		try {
			_context = context;
			// Unlike the other parameter-carrying senders, this one uses GET on "myphonebook".
			jsonObject = callApiGet("myphonebook", parameter, "");
			
			netBean = new NetBean();
			netBean.JsonObject = jsonObject;
			
	     } catch (Exception e) {
	    	 netBean = new NetBean();
	    	 netBean.JsonObject = new JSONObject();
			 netBean.JsonArray = new JSONArray();
	     }

	    return netBean;
	}
	
	
	
	//상품 상세 보기
	public static NetBean getMyShoppingDetailList(Context context, String sci_id, String session) {
			
		try {
			_context = context;
			// The session comes before the item ID in the path, e.g. session "abc" and ID "7" give
			// "shop/detail/abc/7".
			jsonObject = callApiGet("shop/detail/" + session + "/" + sci_id, null, "");
			
			netBean = new NetBean();
			netBean.JsonObject = jsonObject;
			
	     } catch (Exception e) {
	    	 netBean = new NetBean();
	    	 netBean.JsonObject = new JSONObject();
	     }

	    return netBean;
	}

	
	// 지역별 배송비 
	public static NetBean getMyCountryCodeList(Context context) {
		
		try {
			_context = context;
			// The path segment is fixed as KOREAN and no parameters are sent, so the language
			// argument is not used for this list.
			jsonObject = callApiGet("order/shippingprice/KOREAN", null, "");
			
			netBean = new NetBean();
			netBean.JsonObject = jsonObject;
			
	     } catch (Exception e) {
	    	 netBean = new NetBean();
	    	 netBean.JsonObject = new JSONObject();
	     }

	    return netBean;
	}
	
	// 배송지 목록
	public static NetBean getMyShipList(Context context) {
		
		try {
			_context = context;
			
			jsonObject = callApiGet("shop/delivery/history", null, "");
			
			netBean = new NetBean();
			netBean.JsonObject = jsonObject;
			
	     } catch (Exception e) {
	    	 netBean = new NetBean();
	    	 netBean.JsonObject = new JSONObject();
	     }

	    return netBean;
	}
	
	//쇼핑 리스트
	public static NetBean getMyShoppingList(Context context, Hashtable<String, String> parameter) {
		
		try {
			_context = context;
			jsonObject = callApiGet("shop/itemList", parameter, "");
			
			netBean = new NetBean();
			netBean.JsonObject = jsonObject;
			
	     } catch (Exception e) {
	    	 netBean = new NetBean();
	    	 netBean.JsonObject = new JSONObject();
	     }

	    return netBean;
	}
	
	/**
	 * [내정보] 내 정보보기
	 */
	public static NetBean getMyInfoAndCash(Context context) {
		
		try {
			_context = context;

			jsonObject = callApiGet("about/me", null, "");

			netBean = new NetBean();
			netBean.JsonObject = jsonObject;

	     } catch (Exception e) {
	    	 netBean = new NetBean();
	    	 netBean.JsonObject = new JSONObject();
	     }

	    return netBean;
	}
	
	
	
	//주문 취소 요청
	public static NetBean requestOrderItemCancel(Context context, Hashtable<String, String> parameter) {
		
		try {
			_context = context;
			// The path keeps its trailing slash, "cancel/", and the cancel data is sent by POST.
			jsonObject = callApi("cancel/", parameter, "");
			
			netBean = new NetBean();
			netBean.JsonObject = jsonObject;
			
	     } catch (Exception e) {
	    	 netBean = new NetBean();
	    	 netBean.JsonObject = new JSONObject();
	     }

	    return netBean;
	}
	
	//주문 내역
	public static NetBean getOrderhistory(Context context) {
			
			try {
				_context = context;
				jsonObject = callApiGet("order/history", null, "");
				
				netBean = new NetBean();
				netBean.JsonObject = jsonObject;
				
		     } catch (Exception e) {
		    	 netBean = new NetBean();
		    	 netBean.JsonObject = new JSONObject();
		     }

		    return netBean;
		}
	
	/*국내 카드 결제 후 결과 처리*/
	//결재 처리 
	public static NetBean orderToCardResults(Context context, Hashtable<String, String> parameter) {
		
		try {
			_context = context;
			// Card payment results go through callApiWoong, which uses HttpManager's separate
			// Woong POST request instead of the usual one.
			jsonObject = callApiWoong("ksnetPayment", parameter, "");
			
			netBean = new NetBean();
			netBean.JsonObject = jsonObject;
			
	     } catch (Exception e) {
	    	 netBean = new NetBean();
	    	 netBean.JsonObject = new JSONObject();
	    	 netBean.JsonArray = new JSONArray();
	     }

	    return netBean;
	}
	
	public static NetBean  cancelToCardRequest(Context context, Hashtable<String, String> parameter) {
		try {
			_context = context;
			// Card cancellation also uses the Woong POST route, and the failure bean has both
			// empty containers.
			jsonObject = callApiWoong("cancelCard", parameter, "");

			netBean = new NetBean();
			netBean.JsonObject = jsonObject;

		} catch (Exception e) {
			netBean = new NetBean();
			netBean.JsonObject = new JSONObject();
			netBean.JsonArray = new JSONArray();
		}

		return netBean;
	}

	//API POST 설정
	private static JSONObject callApi(String targetWebpath, Hashtable<String, String> parameter, String cmd) throws Exception {		
		// Exceptions from the request or from getSafe reach the calling public method, which turns
		// them into the empty fallback bean.
		httpManager = HttpManager.getInstance();		
		
		return CommonUtil.getSafe(httpManager.getPostRequest(_context, targetWebpath, cmd, parameter)); 
	}

	//API POST 설정(카드 결재 후 처리)
	private static JSONObject callApiWoong(String targetWebpath, Hashtable<String, String> parameter, String cmd) throws Exception {
		httpManager = HttpManager.getInstance();

		// Same flow as callApi, but through getPostRequestWoong, with the result passed through
		// CommonUtil.getSafe.
		return CommonUtil.getSafe(httpManager.getPostRequestWoong(_context, targetWebpath, cmd, parameter));
	}
	
	
	
	//API GET 설정
	private static JSONObject callApiGet(String targetWebpath, Hashtable<String, String> parameter, String cmd) throws Exception {		
		 
		// This is the GET counterpart of callApi. Callers pass null when the endpoint takes no
		// parameters, and "" as the cmd.
		httpManager = HttpManager.getInstance();
	 
		// The response is passed through CommonUtil.getSafe, like the POST helpers, before being
		// returned.
		return CommonUtil.getSafe(httpManager.getGetRequest(_context, targetWebpath, cmd, parameter)); 
	}
	
	
}
