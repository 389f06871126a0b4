/*
 * Shows one board post with its replies and lets the user post a new reply. newInstance stores the
 * post id in the arguments, and onCreateView reads it and calls getBoardItem. When the request
 * succeeds, the JSON goes into the static board and into replyArray, a message to rHandler
 * rebuilds the reply rows, and the Runnable fills the header views. A successful reply POST clears
 * the input and fetches again with no Runnable, so only the reply rows are redrawn.
 * board_reply_wrapper must be set in onCreateView before any handler message arrives.
 */
package com.evsatia.mekong.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.squareup.picasso.Picasso;
import com.evsatia.mekong.MainActivity;
import com.evsatia.mekong.R;
import com.evsatia.mekong.base.HeaderManager;
import com.evsatia.mekong.base.JSONParser;
import com.evsatia.mekong.constant.CommonConstant;
import com.evsatia.mekong.models.Board;
import com.evsatia.mekong.util.FormatUtil;
import com.evsatia.mekong.util.MyToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoardDetailFragment extends Fragment {
	/**
	 * Bundle key that newInstance writes and onCreateView reads back with getLong.
	 */
	static final String ARG_BOARD_ID = "boardId";
	private Long boardId;
	private LinearLayout board_reply_wrapper;

	/**
	 * Replaced by board.reply on each successful fetch.
	 */
	private List<Board.Reply> replyList = new ArrayList<Board.Reply>();
	/**
	 * Static, so every instance of this fragment shares one post, and each successful fetch
	 * replaces it.
	 */
	static Board board;
	/**
	 * Raw reply JSON from the latest fetch, which rHandler walks to build rows;
	 * FormatUtil.getJsArray may return null, and the send step checks for that.
	 */
	private JSONArray replyArray = new JSONArray();
	static ShoppingDetailFragment.Item item;
	/**
	 * Stays null until onAttach, which runs before onCreateView, so the toast is ready before the
	 * click listener exists.
	 */
	private MyToast myToast = null;

	/**
	 * The id goes into the fragment arguments, so a fragment on the back stack or recreated by the
	 * system reads its own id.
	 */
	public static BoardDetailFragment newInstance(Long boardId) {
		BoardDetailFragment b = new BoardDetailFragment();
		Bundle args = new Bundle();
		args.putLong(ARG_BOARD_ID, boardId);
		b.setArguments(args);
		return b;
	}

	/**
	 * A Handler built with no Looper argument uses the looper of the thread that creates the
	 * fragment; only code 711 does anything, so 712 (no replies) leaves any rows already shown in
	 * place.
	 */
	private Handler rHandler = new Handler(){
		public void handleMessage(Message msg) {
			if (msg.what == 711) {
				LayoutInflater inflater = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Clearing first makes a refetch after posting replace the rows instead of adding
				// a second copy of each reply.
				board_reply_wrapper.removeAllViews();
				for (int i = 0; i < replyArray.length(); i++) {
					// Builds one inflated row per reply element, in array order.
					JSONObject replyObj = FormatUtil.getJsObject(replyArray, i);
					LinearLayout replyRow = (LinearLayout) inflater.inflate(
							R.layout.row_board_detail, null);

					ImageView profileImageView = (ImageView) replyRow.findViewById(R.id.reply_prfl);
					TextView nameTextView = (TextView) replyRow.findViewById(R.id.reply_userId);
					TextView contentsTextView = (TextView) replyRow.findViewById(R.id.reply_content);
					TextView editDtTextView = (TextView) replyRow.findViewById(R.id.reply_regDt);
					nameTextView.setTypeface(CommonConstant.MY_KHMER_TYPE);
					contentsTextView.setTypeface(CommonConstant.MY_KHMER_TYPE);
					editDtTextView.setTypeface(CommonConstant.MY_KHMER_TYPE);

					// Each missing key yields "", and an empty value leaves the row's layout text
					// in place.
					String mContents = FormatUtil.getJsString(replyObj, "contents", "");
					String mName = FormatUtil.getJsString(replyObj, "name", "");
					String mPrfUrl = FormatUtil.getJsString(replyObj, "prflURL", "");
					String mRegiDate = FormatUtil.getJsString(replyObj, "editDt", "");

					if (!FormatUtil.isNullorEmpty(mPrfUrl)) {
						// Removes every backslash and double quote, so a URL that arrives wrapped
						// in escaped quotes loses them before loading.
						mPrfUrl = mPrfUrl.replace("\\", "").replace("\"", "");
						ImageLoader.getInstance().displayImage(mPrfUrl,
								profileImageView, boardDetailLoader);
					}

					if (!FormatUtil.isNullorEmpty(mContents)) {
						contentsTextView.setText(mContents);
					}
					if (!FormatUtil.isNullorEmpty(mName)) {
						nameTextView.setText(mName);
					}
					if (!FormatUtil.isNullorEmpty(mRegiDate)) {
						editDtTextView.setText(mRegiDate);
					}
					board_reply_wrapper.addView(replyRow);
				}
			}
		}
	};

	/**
	 * The request runs in the background, and its result lands in the static board and in
	 * replyArray on the UI thread. showBoard, when given, runs only after board was filled by
	 * this request.
	 */
	private void getBoardItem(Long itemId, final Runnable showBoard) {

		final JSONParser jParser = new JSONParser(getActivity());
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		jParser.new BackGroundTask(CommonConstant.SERVER_URL + "board/" + itemId,
				"GET", pairs) {
			@Override
			protected void onPostExecute(JSONObject reader) {
				super.onPostExecute(reader);
				// A task that finishes after the fragment is detached stops here, so no view or
				// Activity is used for a gone screen.
				if (!isAdded()) return;
				try {
					// With a null or failed response, board, replyArray and the rows stay as they
					// were, and showBoard is not run.
					if (reader != null && jParser.checkResult(reader)) {
						// A missing "data" or "board" key throws JSONException, which is printed;
						// showBoard then does not run.
						JSONObject boardJson = reader.getJSONObject("data").getJSONObject("board");
						replyArray = FormatUtil.getJsArray(boardJson, "reply");
						// This empty Board is replaced at once by the Gson result on the next
						// line.
						board = new Board();
						Gson gson = new Gson();
						board = gson.fromJson(boardJson.toString(),Board.class);
						replyList = board.reply;
						// Code 711 is sent only when at least one reply exists; arg1 is set but
						// the handler never reads it.
						if (replyArray != null && replyArray.length() > 0) {
							Message	msg = new Message();
							msg.what = 711;
							msg.arg1 = 1;
							rHandler.sendMessage(msg);

						} else {
							Message	msg = new Message();
							msg.what = 712;
							msg.arg1 = 1;
							rHandler.sendMessage(msg);
						}
						// sendMessage only queues the message, so this header fill runs before the
						// handler builds the reply rows.
						if (showBoard != null) showBoard.run();
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
		}.execute();

	}



	/**
	 * One listener shared by every instance, so the fade history is kept across screens.
	 */
	private static ImageLoadingListener boardDetailLoader = new AnimateFirstDisplayListener();

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * URIs that have already faded in, kept for the life of the process; an image fades in
		 * only the first time its URI loads, and the list grows by one per new URI.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fades the bitmap in over 500 ms.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	/**
	 * Binds Board.Reply objects to the same row layout that rHandler uses, and reuses recycled
	 * rows through a ViewHolder stored in the view tag.
	 */
	public class BoardReplyListViewAdapter extends ArrayAdapter<Board.Reply> {

		Context context;
	
		public BoardReplyListViewAdapter(Context context, int resourceId,
				List<Board.Reply> items) {
			super(context, resourceId, items);
			this.context = context;
		}
	
		/*private view holder class*/
		private class ViewHolder {
			ImageView profileImageView;
			TextView nameTextView;
			TextView contentsTextView;
			TextView editDtTextView;
		}
	
		public View getView(int position, View convertView, ViewGroup parent) {
			Board.Reply inquiry = getItem(position);
	
			ViewHolder holder = null;
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflation, view lookups and typeface setup happen only for a new row; a recycled row
			// takes its holder from the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.row_board_detail, null);
				holder = new ViewHolder();
	
				holder.profileImageView = (ImageView) convertView.findViewById(R.id.reply_prfl);
				holder.nameTextView = (TextView) convertView.findViewById(R.id.reply_userId);
				holder.contentsTextView = (TextView) convertView.findViewById(R.id.reply_content);
				holder.editDtTextView = (TextView) convertView.findViewById(R.id.reply_regDt);
	
				holder.nameTextView.setTypeface(CommonConstant.MY_KHMER_TYPE);
				holder.contentsTextView.setTypeface(CommonConstant.MY_KHMER_TYPE);
				holder.editDtTextView.setTypeface(CommonConstant.MY_KHMER_TYPE);
	
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
	
			// A null prflURL throws here; an empty one skips loading, so the image view keeps
			// whatever it showed before.
			if (!inquiry.prflURL.isEmpty()) {
			Picasso.with(getActivity()).load(inquiry.prflURL).into(holder.profileImageView);
			}
			holder.nameTextView.setText(inquiry.name);
			holder.contentsTextView.setText(inquiry.contents);
			holder.editDtTextView.setText(inquiry.editDt);
	
			return convertView;
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	
		// The shared typeface is loaded once, on the first attach that finds it unset, so the
		// setTypeface calls in onCreateView get a loaded font.
		if(CommonConstant.MY_KHMER_TYPE == null)
			FormatUtil.setKmerText(activity);
	
		myToast = new MyToast(activity);
	}

	@Override

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_board_detail, container, false);

		HeaderManager Header;
		Header = new HeaderManager(view, getActivity());
		Header.setHeaderControl("back", FormatUtil.getLanguage(MainActivity.instance(), R.array.main_title_board), "0", "call_us");

		board_reply_wrapper = (LinearLayout) view
				.findViewById(R.id.board_reply_wrapper);
		// getArguments is non-null only for a fragment built through newInstance; a fragment built
		// another way fails here.
		boardId = getArguments().getLong(ARG_BOARD_ID);
		
		final ImageView userProfileImg = (ImageView) view.findViewById(R.id.prfl);
		final TextView userId = (TextView) view.findViewById(R.id.userId);
		final TextView boardReplyCnt = (TextView) view.findViewById(R.id.replyCnt);
		final TextView boardRegDt = (TextView) view.findViewById(R.id.regDt);
		final TextView boardContent = (TextView) view.findViewById(R.id.content);

		userId.setTypeface(CommonConstant.MY_KHMER_TYPE);
		boardReplyCnt.setTypeface(CommonConstant.MY_KHMER_TYPE);
		boardRegDt.setTypeface(CommonConstant.MY_KHMER_TYPE);
		boardContent.setTypeface(CommonConstant.MY_KHMER_TYPE);

		// The layout has four image slots, so a post with more than four attachments throws
		// IndexOutOfBoundsException at contentImages.get(i).
		final ArrayList<ImageView> contentImages = new ArrayList<ImageView>();
		contentImages.add((ImageView) view.findViewById(R.id.content_image1));
		contentImages.add((ImageView) view.findViewById(R.id.content_image2));
		contentImages.add((ImageView) view.findViewById(R.id.content_image3));
		contentImages.add((ImageView) view.findViewById(R.id.content_image4));


		// The board fields below are read once the request has filled board.
		getBoardItem(boardId, new Runnable() {
			public void run() {
				// writer and its prflURL must be non-null; an empty URL leaves the layout's
				// default image.
				if(!board.writer.prflURL.isEmpty()) {
					Picasso.with(getActivity()).load(board.writer.prflURL).into(userProfileImg);
				}
				// With two attachments, slots one and two become visible and load their images,
				// and slots three and four keep their layout visibility.
				for(int i=0;i<board.attach.size();i++) {
					contentImages.get(i).setVisibility(View.VISIBLE);
					// Removes double quotes from each attachment URL before loading it.
					Picasso.with(getActivity()).load(board.attach.get(i).url.replaceAll("\"","")).into(contentImages.get(i));
				}
				userId.setText(board.writer.name);

				// Appending "" passes a String, so setText does not treat the number as a resource
				// id.
				boardReplyCnt.setText(board.replyCnt + "");
				boardRegDt.setText(board.regDT);
				boardContent.setText(board.contents);
			}
		});

		final TextView commentWriteButton = (TextView) view.findViewById(R.id.write_reply_button);
		commentWriteButton.setTypeface(CommonConstant.MY_KHMER_TYPE);

		final LinearLayout write_reply_button_linear = (LinearLayout) view.findViewById(R.id.write_reply_button_linear);

		commentWriteButton.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.order_detail_question_ok));

		final EditText commentET = (EditText) view.findViewById(R.id.board_write_reply);

		write_reply_button_linear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String comment = commentET.getText().toString();
				// Whitespace-only input shows the blank-input toast and sends no request.
				if(comment.trim().isEmpty()) {
					myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.shop_detail_input_blank_toast));
				} else {

					final JSONParser parser = new JSONParser(getActivity());

					List<NameValuePair> pairs = new ArrayList<NameValuePair>();
					// The text is sent as typed, without the trim used in the check above.
					pairs.add(new BasicNameValuePair("contents", comment));

					parser.new BackGroundTask(CommonConstant.SERVER_URL + "board/" + boardId + "/reply", "POST", pairs) {
						@Override
						protected void onPostExecute(JSONObject json) {
							super.onPostExecute(json);
							if (!isAdded()) return;
							if (json != null && parser.checkResult(json)) {
								commentET.setText("");

								// Refetches with no Runnable, so the reply rows are rebuilt but
								// replyCnt and the other header views keep their first values.
								getBoardItem(boardId, null);
								myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.board_reply_success));

							} else {
								myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.board_no_write_reply));
							}
						}
					}.execute();
				}

			}
		});


		return view;

	}



	private void GetHeights() {

	}
    
	
}
