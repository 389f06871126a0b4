/*
 * Shows one information board entry: the body is rendered by a WebView that loads the server page
 * for the entry's id, and the replies below it are fetched as JSON and rebuilt as rows in a
 * LinearLayout. The fragment must be created through newInstance so that the id argument exists.
 * onCreateView reads that argument, starts the reply fetch and wires the submit button.
 * loadReplyData runs a JSONParser background task whose onPostExecute stores the raw array in
 * replyArray and posts message 711 to rHandler, which inflates one row per reply. A successful
 * post calls loadReplyData again, so both network calls share informationId and replyArray.
 */
package com.evsatia.mekong.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InformationDetailFragment extends Fragment{

    /**
     * Base of both reply endpoints: the id plus "/replyList" for GET and the id plus "/reply" for
     * POST, so id 42 gives ".../information/42/replyList".
     */
    static final String INFORMATION_DETAIL_URI = CommonConstant.SERVER_URL + "information/";
    /**
     * Bundle key under which newInstance stores the id; onCreateView reads it back, so the id
     * survives the system re-creating the fragment from its arguments, unlike the direct field
     * assignment.
     */
    static final String ARG_INFORMATION_ID = "boardId";
    /**
     * Created in onAttach, so it is null until the fragment is attached.
     */
    private MyToast myToast = null;
    /**
     * Filled by Gson in loadReplyData alongside replyArray; the rows drawn by rHandler come from
     * replyArray, not from this list.
     */
    private List<Board.Reply> replyList = new ArrayList<Board.Reply>();
    /**
     * Raw reply array from the last successful fetch; it starts empty, so the row loop in rHandler
     * runs zero times before any fetch.
     */
    private JSONArray replyArray = new JSONArray();
    /**
     * Set in newInstance and reassigned from the arguments in onCreateView; both reply URLs are
     * built from it.
     */
    Long informationId;

    /**
     * Assigned in onCreateView, then cleared and refilled by rHandler each time message 711
     * arrives.
     */
    private LinearLayout info_reply_wrapper;

    /**
     * @param boardIdx             게시판인데스

     * @return fragment         fragment객체
     */
    public static InformationDetailFragment newInstance(Long boardIdx) {
        InformationDetailFragment fragment = new InformationDetailFragment();

        /*/ 디테일 했을때 넘기는 파라미터 */
        Bundle args = new Bundle();

        // putLong takes a primitive long, so the Long is unboxed here and a null boardIdx throws.
        args.putLong(ARG_INFORMATION_ID, boardIdx);
        // Sets the field as well, so the id is available before onCreateView runs; after
        // re-creation only the Bundle value remains.
        fragment.informationId = boardIdx;
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Loads the shared typeface only when it is still missing, so later attaches reuse
        // CommonConstant.MY_KHMER_TYPE for every setTypeface call in this class.
        if(CommonConstant.MY_KHMER_TYPE == null)
        {
            FormatUtil.setKmerText(activity);
        }
        this.myToast = new MyToast(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_information_detail, container, false);
        this.info_reply_wrapper = (LinearLayout)view.findViewById(R.id.info_reply_wrapper);
        HeaderManager Header = new HeaderManager(view, this.getActivity());
        Header.setHeaderControl(
                "back"
                , FormatUtil.getLanguage(MainActivity.instance(), R.array.main_title_information)
                , "0"
                ,"call_us"
        );

		WebView detail = (WebView)view.findViewById(R.id.info_detail);
        Log.d("url", CommonConstant.SERVER_URL + "information/"+this.getArguments().getLong(ARG_INFORMATION_ID));
        // JavaScript is enabled so scripts in the server page run inside the WebView; the URL is
        // the same one logged just above.
        detail.getSettings().setJavaScriptEnabled(true);
		detail.loadUrl(CommonConstant.SERVER_URL + "information/"+this.getArguments().getLong(ARG_INFORMATION_ID));

        // Re-reads the id from the arguments so it is valid even when the fragment was re-created
        // without newInstance; this must come before loadReplyData, which builds its URL from this
        // field.
        informationId = this.getArguments().getLong(ARG_INFORMATION_ID);
        // Starts the asynchronous fetch; rows appear only later, when rHandler handles the posted
        // message.
        loadReplyData();

        // 댓글 등록하기
        TextView commentWirteButton = (TextView)view.findViewById(R.id.info_write_reply_button);
        commentWirteButton.setTypeface(CommonConstant.MY_KHMER_TYPE);
        LinearLayout info_write_reply_button_linear = (LinearLayout)view.findViewById(R.id.info_write_reply_button_linear);

        commentWirteButton.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.order_detail_question_ok));
        // Declared final so the click listener and the POST callback can both read and clear it.
        final EditText commentET = (EditText)view.findViewById(R.id.info_write_reply);
        // The click target is the enclosing LinearLayout, not the TextView label.
        info_write_reply_button_linear.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {

                String comment = commentET.getText().toString();

                // trim makes whitespace-only input such as "   " count as blank, so nothing is
                // sent and a toast is shown instead.
                if(comment.trim().isEmpty()){
                    myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.shop_detail_input_blank_toast));
                    return;

                }else{
                    final JSONParser parser = new JSONParser(InformationDetailFragment.this.getActivity());
                    List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                    // The untrimmed text is sent as the "contents" form field.
                    pairs.add(new BasicNameValuePair("contents", comment));

                    // The qualified new is needed because BackGroundTask is an inner class of
                    // JSONParser, bound to this parser, whose checkResult the callback then uses.
                    parser.new BackGroundTask(INFORMATION_DETAIL_URI + informationId + "/reply", "POST", pairs) {
                        @Override
                        protected void onPostExecute(JSONObject json) {
                            super.onPostExecute(json);
                            // The fragment may have been detached while the request ran; returning
                            // early keeps the callback from using the fragment after that.
                            if (!isAdded()) return;
                            // On success the input is cleared and the whole list is fetched again
                            // rather than appended locally; a null or rejected response only shows
                            // the error toast and keeps the typed text.
                            if(json != null && parser.checkResult(json)){
                                commentET.setText("");
                                loadReplyData();
                                myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.board_reply_success));
                            }else{
                                myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.board_no_write_reply));
                            }
                        }
                    }.execute();
                }
            }
        });

        return view;
    }

    private void GetHeights()
    {
    }


    /**
     * Shared by every row; being static, its record of already shown images outlives any single
     * fragment instance.
     */
    private static ImageLoadingListener infoDetailLoader = new AnimateFirstDisplayListener();

    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Records each URI on its first completed load so later displays of the same image skip
         * the fade; entries are only ever added.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // contains on a LinkedList is a linear scan, so its cost grows with the number of
                // distinct images shown.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // Fades the image in over 500 ms.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment;
     * loadReplyData posts what 711 when replies exist and 712 when the array is empty.
     */
    private Handler rHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 711:
                    // Rebuild the reply rows from replyArray
                    JSONObject replyObj = null;
                    LinearLayout replyRow = null;
                    // Uses the activity's inflater, so it relies on the fragment still being
                    // attached when the message is handled.
                    LayoutInflater inflater = (LayoutInflater) InformationDetailFragment.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    // Removing every row first means a reload after a post replaces the list
                    // instead of duplicating it.
                    info_reply_wrapper.removeAllViews();
                    for(int i=0; i< replyArray.length(); i++) {
                        replyObj = FormatUtil.getJsObject(replyArray, i);
                        replyRow = (LinearLayout) inflater.inflate(R.layout.row_board_detail, null);

                        ImageView profileImageView = (ImageView)replyRow.findViewById(R.id.reply_prfl);
                        TextView nameTextView = (TextView)replyRow.findViewById(R.id.reply_userId);
                        TextView contentsTextView = (TextView)replyRow.findViewById(R.id.reply_content);
                        TextView editDtTextView = (TextView)replyRow.findViewById(R.id.reply_regDt);

                        nameTextView.setTypeface(CommonConstant.MY_KHMER_TYPE);
                        contentsTextView.setTypeface(CommonConstant.MY_KHMER_TYPE);
                        editDtTextView.setTypeface(CommonConstant.MY_KHMER_TYPE);

                        // Missing keys fall back to "", and the isNullorEmpty checks below then
                        // leave the layout's default text in place.
                        String mContents = FormatUtil.getJsString(replyObj, "contents", "");
                        String mName = FormatUtil.getJsString(replyObj, "name", "");

                        String mPrfUrl = FormatUtil.getJsString(replyObj, "prflURL", "");
                        String mRegiDate = FormatUtil.getJsString(replyObj, "editDt", "");

                        if(!FormatUtil.isNullorEmpty(mPrfUrl)) {
                            mPrfUrl = mPrfUrl.replace("\\", "").replace("\"", "");
                            // An empty URL requests nothing, and the ImageView keeps the image
                            // from the row layout.
                            ImageLoader.getInstance().displayImage(mPrfUrl, profileImageView, infoDetailLoader);
                        }
                        if(!FormatUtil.isNullorEmpty(mContents)) contentsTextView.setText(mContents);
                        if(!FormatUtil.isNullorEmpty(mName)) nameTextView.setText(mName);
                        if(!FormatUtil.isNullorEmpty(mRegiDate)) editDtTextView.setText(mRegiDate);

                        info_reply_wrapper.addView(replyRow);
                    }


                // Message 712 (an empty list) does nothing, so rows from an earlier load stay on
                // screen.
                case 712:
            }
        }
    };

    /**
     * Fetches the reply list with a GET that sends no parameters; it is called from onCreateView
     * and after each successful post.
     */
    private void loadReplyData() {

        final JSONParser parser = new JSONParser(getActivity());

        // params
        List<NameValuePair> params = new ArrayList<NameValuePair>();


        parser.new BackGroundTask(INFORMATION_DETAIL_URI + informationId +"/replyList", "GET", params) {
            @Override
            protected void onPostExecute(JSONObject json) {
                super.onPostExecute(json);
                if (!isAdded()) return;
                // Cleared before the result is checked, so a failed response empties replyList
                // while replyArray keeps its previous data.
                replyList.clear();

                try {
                    if(json != null && parser.checkResult(json)){
                        // Expects the response shape data.reply holding an array; a missing key
                        // throws JSONException, which is caught below and only printed, with no
                        // toast.
                        JSONArray replyListJson = json.getJSONObject("data").getJSONArray("reply");
                        replyArray = json.getJSONObject("data").getJSONArray("reply");

                        Type listType = new TypeToken<List<Board.Reply>>() {}.getType();
                        Gson gson = new Gson();

                        // Gson maps each array element onto Board.Reply by field name.
                        replyList = gson.fromJson(replyListJson.toString(), listType);
                        // Drawing goes through the handler, which keeps row building in one place;
                        // arg1 is set to 1, but handleMessage never reads it.
                        if(replyArray != null && replyArray.length() > 0){
                            Message msg = new Message();
                            msg.what = 711;
                            msg.arg1 = 1;
                            rHandler.sendMessage(msg);

                        }else{
                            Message msg = new Message();
                            msg.what = 712;
                            msg.arg1 = 1;
                            rHandler.sendMessage(msg);
                        }
                    }else{
                        myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.board_can_not_load_contents));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    /**
     * Renders Board.Reply items with the same row layout, using a view holder so recycled rows
     * skip findViewById, and loads profile images with Picasso instead of Universal Image Loader.
     */
    public class ReplyListViewAdapter extends ArrayAdapter<Board.Reply> {

        /**
         * Kept for getSystemService in getView.
         */
        Context context;

        public ReplyListViewAdapter(Context context, int resourceId, List<Board.Reply> items) {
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            Board.Reply inquiry = getItem(position);
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Only a fresh row is inflated and gets its holder and typefaces; a recycled
            // convertView reuses the holder stored in its tag.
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

            // isEmpty is called directly, so every item must have a non-null prflURL.
            if (!inquiry.prflURL.isEmpty()) {
                // Picasso is given the enclosing fragment's getActivity(), which this inner,
                // non-static adapter can reach.
                Picasso
                        .with(getActivity())
                        .load(inquiry.prflURL)
                        .into(holder.profileImageView);
            }

            // Text is set unconditionally, so a recycled row always shows the current item's
            // values.
            holder.nameTextView.setText(inquiry.name);
            holder.contentsTextView.setText(inquiry.contents);
            holder.editDtTextView.setText(inquiry.editDt);

            return convertView;
        }
    }

}
